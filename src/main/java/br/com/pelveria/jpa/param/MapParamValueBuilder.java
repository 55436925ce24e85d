/*
 * Fluent builder for a MapParamValue; adding an attribute twice replaces its value but keeps its
 * first position, and build returns the same live map.
 */
package br.com.pelveria.jpa.param;

public final class MapParamValueBuilder {

    private final MapParamValue mapParamValue = new MapParamValue();

    private MapParamValueBuilder() {
    }

    public static MapParamValueBuilder newInstance() {
        return new MapParamValueBuilder();
    }

    public MapParamValueBuilder add(final String attribute, final Object value) {
        mapParamValue.put(attribute, value);
        return this;
    }

    public MapParamValue build() {
        return mapParamValue;
    }
}
