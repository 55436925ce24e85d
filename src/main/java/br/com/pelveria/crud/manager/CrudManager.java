/*
 * Generic query helper that turns a MapParamValue into a JPQL select over the entity named by the
 * metamodel, adding one equality test per entry in the map's insertion order. Values are bound as
 * numbered parameters; null values become IS NULL tests and take no parameter.
 */
package br.com.pelveria.crud.manager;

import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.model.ICrudEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Base of the application's manager of each entity, as in ClienteManager extends
 * CrudManager&lt;ClienteEntity&gt;.
 */
public abstract class CrudManager<E extends ICrudEntity> implements ICrudManager<E>, Serializable {

    @Inject
    private EntityManager entityManager;

    @Override
    public <T> List<T> searchAllFilter(final Class<?> entityClass, final MapParamValue mapParamValue) {
        // Defaults to exact, case-sensitive matching.
        return searchAllFilter(entityClass, mapParamValue, true);
    }

    @Override
    public <T> List<T> searchAllFilter(final Class<?> entityClass, final MapParamValue mapParamValue, final boolean caseSensitive) {
        // WHERE 1 = 1 lets every condition start with AND, and an empty map leaves the query
        // unfiltered.
        final StringBuilder jpql = new StringBuilder("SELECT e FROM ").append(entityManager.getMetamodel().entity(entityClass).getName()).append(" e WHERE 1 = 1");
        final List<Object> values = new ArrayList<>();
        for (final Map.Entry<String, Object> entry : mapParamValue.entrySet()) {
            final String attribute = "e." + entry.getKey();
            if (entry.getValue() == null) {
                jpql.append(" AND ").append(attribute).append(" IS NULL");
                continue;
            }
            values.add(entry.getValue());
            // Example: {documento="abc", nome=null} with caseSensitive false yields "AND
            // UPPER(e.documento) = UPPER(?1) AND e.nome IS NULL".
            if (!caseSensitive && entry.getValue() instanceof String) {
                jpql.append(" AND UPPER(").append(attribute).append(") = UPPER(?").append(values.size()).append(')');
            } else {
                jpql.append(" AND ").append(attribute).append(" = ?").append(values.size());
            }
        }
        final Query query = entityManager.createQuery(jpql.toString());
        for (int i = 0; i < values.size(); i++) {
            // Positions start at 1 and equal values.size() at the moment each placeholder was
            // appended.
            query.setParameter(i + 1, values.get(i));
        }
        return query.getResultList();
    }
}
