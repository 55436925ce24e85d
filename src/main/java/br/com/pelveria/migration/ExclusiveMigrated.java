/*
 * Finds a stored row that already matches an entity on its field marked @PelveRiaValidExclusive;
 * CloneMigratedEntity uses it before inserting. validationUniqueField scans only the fields
 * declared by the entity's own class and stops at the first annotated one, so later or inherited
 * annotated fields are never checked. validExistsDataBase queries the manager by that field's name
 * and value, with the annotation's case sensitivity.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusive;
import br.com.pelveria.crud.manager.IBaseManager;
import br.com.pelveria.exception.ExclusiveException;
import br.com.pelveria.jpa.param.MapParamValueBuilder;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.Collection;

final class ExclusiveMigrated {

    private ExclusiveMigrated() {
    }

    public static <E extends IBaseEntity, M extends IBaseManager<?>> E validationUniqueField(M manager, final E entity) {
        try {
            for (final Field field : entity.getClass().getDeclaredFields()) {
                final PelveRiaValidExclusive annotation = field.getAnnotation(PelveRiaValidExclusive.class);
                if (annotation != null) {
                    final Object conteudoAtributo = ReflectionUtils.getValueByField(entity, field);
                    return validExistsDataBase(manager, entity, field, annotation, conteudoAtributo);
                }
            }
        } catch (final SecurityException ex) {
            throw new ExclusiveException("ERRO VALIDAÇÃO CAMPO: " + ex.getMessage());

        }
        return null;
    }

    private static <E extends IBaseEntity, M extends IBaseManager<?>> E validExistsDataBase(M manager, E entity, final Field field, final PelveRiaValidExclusive annotation, final Object conteudoAtributo) {
        final Collection<?> lista = manager.searchAllFilter(entity.getClass(), MapParamValueBuilder.newInstance().add(field.getName(), conteudoAtributo).build(), annotation.caseSensitive());
        for (final Object item : lista) {
            final Long id = (Long) ReflectionUtils.getValueByName(item, "id");
            // The first result whose id differs from the entity's is returned. With a null entity
            // id, as on a fresh copy, the first result is returned. If no result qualifies, null
            // is returned.
            if (item != null && (entity.getId() == null || id.longValue() != entity.getId().longValue())) {
                return (E) item;
            }
        }
        return null;
    }
}
