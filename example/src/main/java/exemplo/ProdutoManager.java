/*
 * Binds CrudManager's filtered search to ProdutoEntity through its type argument.
 */
package exemplo;

import br.com.pelveria.crud.manager.CrudManager;

public class ProdutoManager extends CrudManager<ProdutoEntity> {
}
