/*
 * Binds the generic insert and lookup facade to ClienteEntity through its type argument.
 */
package exemplo;

import br.com.pelveria.crud.facade.CrudFacade;

public class ClienteFacade extends CrudFacade<ClienteEntity> {
}
