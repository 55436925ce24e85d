/*
 * Mapped superclass giving the test entities a database-generated Long id through the ICrudEntity
 * accessors.
 */
package br.com.pelveria.migration;

import br.com.pelveria.model.ICrudEntity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class TesteEntity implements ICrudEntity {

    /**
     * With IDENTITY, id stays null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;
    Long multiTenantId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
}
