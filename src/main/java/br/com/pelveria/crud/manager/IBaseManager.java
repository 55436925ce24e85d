package br.com.pelveria.crud.manager;

import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.model.IBaseEntity;

import java.util.List;

public interface IBaseManager<E extends IBaseEntity> {

    <T> List<T> searchAllFilter(Class<?> entityClass, MapParamValue mapParamValue);

    /**
     * The rows of entityClass whose attributes equal the filter's values; when not caseSensitive,
     * strings are compared ignoring case.
     */
    <T> List<T> searchAllFilter(Class<?> entityClass, MapParamValue mapParamValue, boolean caseSensitive);
}
