/*
 * Finds a stored row that matches an entity on the attribute combination named by its class-level
 * @PelveRiaValidExclusives; CloneMigratedEntity falls back to it when the single-field check finds
 * nothing. validationMultipleFields returns null when the class has no such annotation. Otherwise
 * getMapFieldAndValue builds a filter from attribute names to values, and verifyExistsDataBase
 * runs that filter through the manager.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusives;
import br.com.pelveria.crud.manager.IBaseManager;
import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.jpa.param.MapParamValueBuilder;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.util.ReflectionUtils;

import java.util.Collection;

final class ExclusivesMigrated {

    private ExclusivesMigrated() {
    }

    public static <E extends IBaseEntity, M extends IBaseManager<?>> E validationMultipleFields(M manager, E entidade) {
        final PelveRiaValidExclusives exclusivos = entidade.getClass().getAnnotation(PelveRiaValidExclusives.class);
        if (exclusivos == null) {
            return null;
        }

        final MapParamValue mapParamValue = getMapFieldAndValue(entidade, exclusivos);
        return verifyExistsDataBase(manager, entidade, exclusivos, mapParamValue);
    }

    private static <E extends IBaseEntity> MapParamValue getMapFieldAndValue(E entidade, final PelveRiaValidExclusives exclusivos) {
        final MapParamValueBuilder mapParamValueBuilder = MapParamValueBuilder.newInstance();
        for (final String atributo : exclusivos.attributes()) {
            final Object value = ReflectionUtils.getValueByName(entidade, atributo);
            // A referenced entity without an id has no stored row to compare, so its attribute is
            // filtered by null. Example: with attributes name and parent, an unsaved parent gives
            // the filter name=value, parent=null.
            if (value instanceof IBaseEntity && ((IBaseEntity) value).getId() == null) {
                mapParamValueBuilder.add(atributo, null);

            } else {
                mapParamValueBuilder.add(atributo, value);
            }
        }
        return mapParamValueBuilder.build();
    }

    private static <E extends IBaseEntity, M extends IBaseManager<?>> E verifyExistsDataBase(M manager, E entidade, final PelveRiaValidExclusives exclusivos, final MapParamValue mapParamValue) {
        final Collection<IBaseEntity> lista = manager.searchAllFilter(entidade.getClass(), mapParamValue);
        for (final IBaseEntity entity : lista) {
            if (entity != null) {
                // As in ExclusiveMigrated, the first non-null result with a different id, or any
                // result when the entity's id is null, is taken as the existing row.
                if (entidade.getId() == null || entity.getId().longValue() != entidade.getId().longValue()) {
                    return (E) entity;
                }
            }
        }
        return null;
    }
}
