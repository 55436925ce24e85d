package br.com.pelveria.crud.util;

import java.lang.reflect.Field;

import javax.persistence.Persistence;

public final class InitializeUtils {

    private InitializeUtils() {
    }

    /**
     * False only where the field holds a lazy relation that was never loaded.
     */
    public static boolean isObjectInitialize(final Object entity, final Field field) {
        return Persistence.getPersistenceUtil().isLoaded(entity, field.getName());
    }
}
