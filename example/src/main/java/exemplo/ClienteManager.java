/*
 * Binds CrudManager's filtered search to ClienteEntity through its type argument.
 */
package exemplo;

import br.com.pelveria.crud.manager.CrudManager;

public class ClienteManager extends CrudManager<ClienteEntity> {
}
