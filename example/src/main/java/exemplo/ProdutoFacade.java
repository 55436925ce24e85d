/*
 * Binds the generic insert and lookup facade to ProdutoEntity through its type argument.
 */
package exemplo;

import br.com.pelveria.crud.facade.CrudFacade;

public class ProdutoFacade extends CrudFacade<ProdutoEntity> {
}
