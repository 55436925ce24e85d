package br.com.pelveria.model;

import java.io.Serializable;

/**
 * Every persistent row of the framework. Rows are serialized whole by the migration backup.
 */
public interface IBaseEntity extends Serializable {

    Long getId();
}
