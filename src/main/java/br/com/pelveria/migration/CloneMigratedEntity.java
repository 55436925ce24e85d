/*
 * Copies an entity graph into another tenant and persists each copy, reusing rows that already
 * exist there. The public clone starts a cache that maps each source object to its copy. A source
 * object met again through a shared or cyclic reference therefore returns the copy already made.
 * The private clone makes two passes over the source's fields. The first pass fills plain values
 * and references; then the copy is matched against stored rows by ExclusiveMigrated and
 * ExclusivesMigrated, or else inserted through the facade. The second pass fills collections,
 * using geraCloneColecao and getCampoRelacionamento to point children and one-to-one partners at
 * the copies.
 */
package br.com.pelveria.migration;

import br.com.pelveria.crud.facade.ICrudFacade;
import br.com.pelveria.crud.manager.ICrudManager;
import br.com.pelveria.crud.util.InitializeUtils;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.util.LogUtils;
import br.com.pelveria.util.ReflectionUtils;
import br.com.pelveria.util.cdi.CdiUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

public final class CloneMigratedEntity {

    private CloneMigratedEntity() {
    }

    public static <E extends ICrudEntity, F extends ICrudFacade<E>, M extends ICrudManager<E>> E clone(final Long idMultiTenant, final F facade, final M manager, E entity) {
        return clone(idMultiTenant, facade, manager, entity, new HashMap<>(), true);
    }

    private static <E extends ICrudEntity, F extends ICrudFacade<E>, M extends ICrudManager<E>> E clone(final Long idMultiTenant, final F facade, final M manager, E entity, final Map<Object, Object> entityCache, final boolean noCloneId) {
        final E cacheCopy = (E) entityCache.get(entity);
        if (cacheCopy != null) {
            return cacheCopy;
        }

        final E entityCopy = (E) ReflectionUtils.createInstance(entity.getClass());
        // The copy is cached before any field is visited, so a cycle leading back to this entity
        // gets the unfinished copy instead of recursing without end.
        entityCache.put(entity, entityCopy);
        final Field[] fields = ReflectionUtils.getArrayFields(entity, true, true);

        for (final Field entityField : fields) {
            // A field is handled only if it is not final, is not an @Id (noCloneId is true on
            // every call in this class) and InitializeUtils.isObjectInitialize accepts it for this
            // entity; other fields keep the copy's default value.
            if (!Modifier.isFinal(entityField.getModifiers()) && !(entityField.isAnnotationPresent(Id.class) && noCloneId) && InitializeUtils.isObjectInitialize(entity, entityField)) {
                try {
                    ReflectionUtils.setAttributesAcessible(entityField);

                    Object fieldValue = entityField.get(entity);
                    // An entity or embeddable value is replaced by its own clone, which is matched
                    // or inserted before this copy is saved. If the referenced object has a
                    // @OneToOne field whose type is exactly this copy's class, that link is set
                    // between the two copies.
                    if (isEntity(fieldValue)) {
                        final E fieldValueCopy = clone(idMultiTenant, facade, manager, (E) fieldValue, entityCache, true);
                        entityCache.put(fieldValue, fieldValueCopy);
                        final Field oneToOneBack = getCampoRelacionamento(entityCopy, fieldValue, OneToOne.class);
                        if (oneToOneBack != null) {
                            ReflectionUtils.setValue(oneToOneBack, fieldValueCopy, entityCopy);
                        }
                        fieldValue = fieldValueCopy;
                    }

                    // Collections wait for the second pass. multiTenantId is forced to the target
                    // tenant, and a field named id is never copied even without @Id.
                    if (!(fieldValue instanceof Collection)) {
                        if (entityField.getName().equals("multiTenantId")) {
                            entityField.set(entityCopy, idMultiTenant);

                        } else if (!entityField.getName().equals("id")) {
                            entityField.set(entityCopy, fieldValue);
                        }
                    }
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        try {
            // The single unique field is tried first, then the class-level attribute combination.
            // A match means the row already exists in the target, so the copy adopts its id and no
            // insert happens. Example: a copy whose unique field equals that of a stored row with
            // id 7 ends with id 7 and is not inserted.
            E entityValid = ExclusiveMigrated.validationUniqueField(manager, entityCopy);
            if (entityValid == null) {
                entityValid = ExclusivesMigrated.validationMultipleFields(manager, entityCopy);
            }
            if (entityValid != null) {
                entityCopy.setId(entityValid.getId());
            } else {
                facade.insert(entityCopy);
            }

            // Any exception from the lookup, the insert or this find is logged and thrown on, so
            // the restore stops and shows the error.
            final EntityManager entityManager = CdiUtils.getInstanceReference(EntityManager.class);
            entityManager.find(entityCopy.getClass(), entityCopy.getId());

        } catch (final Exception ex) {
            LogUtils.generate(ex);
            throw ex;
        }

        // Repeats the first pass and also clones collections. References cloned in the first pass
        // come back from the cache, so they are neither cloned nor inserted again, and plain
        // values are set again to the same values.
        for (final Field entityField : fields) {
            if (!Modifier.isFinal(entityField.getModifiers()) && !(entityField.isAnnotationPresent(Id.class) && noCloneId) && InitializeUtils.isObjectInitialize(entity, entityField)) {
                try {
                    ReflectionUtils.setAttributesAcessible(entityField);

                    Object fieldValue = entityField.get(entity);
                    if (isEntity(fieldValue)) {
                        final E fieldValueCopy = clone(idMultiTenant, facade, manager, (E) fieldValue, entityCache, true);
                        entityCache.put(fieldValue, fieldValueCopy);
                        final Field oneToOneBack = getCampoRelacionamento(entityCopy, fieldValue, OneToOne.class);
                        if (oneToOneBack != null) {
                            ReflectionUtils.setValue(oneToOneBack, fieldValueCopy, entityCopy);
                        }
                        fieldValue = fieldValueCopy;
                    } else if (fieldValue instanceof Collection) {
                        final boolean oneToMany = entityField.isAnnotationPresent(OneToMany.class);
                        fieldValue = geraCloneColecao(idMultiTenant, facade, manager, entityCopy, (Collection) fieldValue, oneToMany, entityCache, true);
                    }
                    if (entityField.getName().equals("multiTenantId")) {
                        entityField.set(entityCopy, idMultiTenant);

                    } else if (!entityField.getName().equals("id")) {
                        entityField.set(entityCopy, fieldValue);
                    }
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return entityCopy;
    }

    private static <E extends ICrudEntity, F extends ICrudFacade<E>, M extends ICrudManager<E>> Collection<E> geraCloneColecao(final Long idMultiTenant, final F facade, final M manager, Object entityCopy, final Collection collection, final boolean oneToMany, final Map<Object, Object> entityCache, final boolean limpaId) throws IllegalArgumentException, IllegalAccessException {
        final Collection collectionCopy = ReflectionUtils.createInstance(collection.getClass());
        if (oneToMany) {
            //Depois clonar a entidade para a lista e setar o bidirecional.
            for (Object item : collection) {
                if (isEntity(item)) {
                    item = clone(idMultiTenant, facade, manager, (E) item, entityCache, limpaId);
                    Field campoRelacionamento = getCampoRelacionamento(entityCopy, item, ManyToOne.class);
                    if (campoRelacionamento == null) {
                        campoRelacionamento = getCampoRelacionamento(entityCopy, item, OneToOne.class);
                    }

                    if (campoRelacionamento != null) {
                        ReflectionUtils.setAttributesAcessible(campoRelacionamento);
                        campoRelacionamento.set(item, entityCopy);
                    }
                    collectionCopy.add(item);
                }
            }
        } else {
            // Other collections receive the very element objects of the source, not clones.
            collectionCopy.addAll(collection);
        }
        return collectionCopy;
    }

    /**
     * Returns the first field of entity that carries the annotation and whose declared type is
     * exactly entityCopy's class; a field typed as a superclass or interface does not match, and
     * null means none.
     */
    private static Field getCampoRelacionamento(final Object entityCopy, final Object entity, final Class<? extends Annotation> annotation) {
        final Field[] fields = ReflectionUtils.getArrayFields(entity, true, true);
        for (final Field field : fields) {
            if (field.isAnnotationPresent(annotation) && entityCopy.getClass().equals(field.getType())) {
                return field;
            }
        }
        return null;
    }

    private static boolean isEntity(final Object bean) {
        // Embeddables count as entities here, so they too go through clone.
        return bean != null && (bean.getClass().isAnnotationPresent(Entity.class) || bean.getClass().isAnnotationPresent(Embeddable.class));
    }
}
