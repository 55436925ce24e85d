/*
 * Generic persistence facade in which subclasses fix the entity type as a type argument, which
 * getEntityClass reads back by reflection to build queries and lookups. insert wraps persist in
 * its own resource-local transaction, clientJpaql starts a select-all query, and the id lookup
 * forces every collection field to load.
 */
package br.com.pelveria.crud.facade;

import br.com.pelveria.jpa.ClientJpaql;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.util.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Base of the application's facade of each entity, as in ClienteFacade extends
 * CrudFacade&lt;ClienteEntity&gt;.
 */
public abstract class CrudFacade<E extends ICrudEntity> implements ICrudFacade<E>, Serializable {

    @Inject
    private EntityManager entityManager;

    @Override
    public void insert(final E entity) {
        final EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        try {
            entityManager.persist(entity);
            transaction.commit();
        } catch (final RuntimeException ex) {
            // Rolls back only if the transaction is still active, then rethrows so the caller sees
            // the original failure.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            throw ex;
        }
    }

    @Override
    public ClientJpaql<E> clientJpaql() {
        final Class<E> entityClass = getEntityClass();
        // Uses the metamodel's entity name, which differs from the class name when @Entity sets a
        // name.
        return new ClientJpaql<>(entityManager.createQuery("SELECT e FROM " + entityManager.getMetamodel().entity(entityClass).getName() + " e", entityClass));
    }

    @Override
    public E searchUniqueFilterIdAndInitializeCollections(final Long id) {
        final E entity = entityManager.find(getEntityClass(), id);
        for (final Field field : ReflectionUtils.getArrayFields(entity, true, true)) {
            final Object value = ReflectionUtils.getValueByField(entity, field);
            // Calling size() makes the provider fetch a lazy collection while the entity is still
            // managed.
            if (value instanceof Collection) {
                ((Collection) value).size();
            }
        }
        return entity;
    }

    private Class<E> getEntityClass() {
        // Requires getClass()'s direct superclass to be CrudFacade<E>, as in ClienteFacade; with
        // deeper subclassing the cast to ParameterizedType fails.
        return (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
