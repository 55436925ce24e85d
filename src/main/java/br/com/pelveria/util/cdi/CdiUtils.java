/*
 * Fetches a bean of the given type from the current CDI container, for code that cannot use
 * injection.
 */
package br.com.pelveria.util.cdi;

import javax.enterprise.inject.spi.CDI;

public final class CdiUtils {

    private CdiUtils() {
    }

    public static <T> T getInstanceReference(final Class<T> clazz) {
        return CDI.current().select(clazz).get();
    }
}
