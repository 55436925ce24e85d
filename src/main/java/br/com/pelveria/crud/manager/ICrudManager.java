/*
 * Narrows IBaseManager to entities that also allow the id to be set.
 */
package br.com.pelveria.crud.manager;

import br.com.pelveria.model.ICrudEntity;

public interface ICrudManager<E extends ICrudEntity> extends IBaseManager<E> {
}
