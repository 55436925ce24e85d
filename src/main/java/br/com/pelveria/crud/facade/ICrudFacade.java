package br.com.pelveria.crud.facade;

import br.com.pelveria.jpa.ClientJpaql;
import br.com.pelveria.model.ICrudEntity;

public interface ICrudFacade<E extends ICrudEntity> {

    void insert(E entity);

    ClientJpaql<E> clientJpaql();

    /**
     * The row with that id, each of its collections loaded.
     */
    E searchUniqueFilterIdAndInitializeCollections(Long id);
}
