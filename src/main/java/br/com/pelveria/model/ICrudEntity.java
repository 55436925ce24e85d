/*
 * Extends IBaseEntity's read-only id with a setter.
 */
package br.com.pelveria.model;

public interface ICrudEntity extends IBaseEntity {

    void setId(Long id);
}
