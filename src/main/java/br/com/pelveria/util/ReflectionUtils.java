/*
 * Reflection helpers that create objects and read or write fields regardless of access modifiers.
 * Field lookup walks the class chain, and the getters and setters make each field accessible
 * before use and turn checked reflection errors into IllegalStateException.
 */
package br.com.pelveria.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static <T> T createInstance(final Class<T> clazz) {
        try {
            // Needs a no-argument constructor; a missing or throwing constructor becomes
            // IllegalStateException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The fields of the object's class and, with superclasses, of the classes it extends; with
     * ignoreStatic, instance fields only.
     */
    public static Field[] getArrayFields(final Object object, final boolean superclasses, final boolean ignoreStatic) {
        final List<Field> fields = new ArrayList<>();
        // When superclasses is false, the step sets clazz to null and stops after one class;
        // otherwise the loop climbs to Object, whose superclass is null.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = superclasses ? clazz.getSuperclass() : null) {
            for (final Field field : clazz.getDeclaredFields()) {
                if (!(ignoreStatic && Modifier.isStatic(field.getModifiers()))) {
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }

    public static void setAttributesAcessible(final Field field) {
        field.setAccessible(true);
    }

    public static void setValue(final Field field, final Object target, final Object value) {
        try {
            setAttributesAcessible(field);
            field.set(target, value);
        } catch (final IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Object getValueByField(final Object object, final Field field) {
        try {
            setAttributesAcessible(field);
            return field.get(object);
        } catch (final IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Object getValueByName(final Object object, final String name) {
        for (final Field field : getArrayFields(object, true, true)) {
            // Subclass fields come first, so a name shadowed in a subclass resolves to the
            // subclass's field.
            if (field.getName().equals(name)) {
                return getValueByField(object, field);
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no field " + name);
    }
}
