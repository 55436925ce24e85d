package br.com.pelveria.jpa.param;

import java.util.LinkedHashMap;

/**
 * A query filter: each attribute must equal its value, a null value meaning "is null".
 */
public class MapParamValue extends LinkedHashMap<String, Object> {
}
