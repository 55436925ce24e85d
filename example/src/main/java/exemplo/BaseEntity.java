/*
 * Mapped superclass for the example's entities: a database-generated id plus a tenant number, with
 * equality, hash code and text all derived from the concrete class and the id.
 */
package exemplo;

import br.com.pelveria.model.ICrudEntity;

import java.util.Objects;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Id and tenant of the example's rows; a row equals another of its class with the same id.
 */
@MappedSuperclass
public abstract class BaseEntity implements ICrudEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long multiTenantId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(final Object other) {
        // Classes must match exactly, so a subclass with the same id is not equal; two unsaved
        // rows, both with null ids, do compare equal.
        return other != null && other.getClass() == getClass() && Objects.equals(id, ((BaseEntity) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // For a ClienteEntity with id 5 in tenant 1 this gives "Cliente 5 (tenant 1)".
        return getClass().getSimpleName().replace("Entity", "") + " " + id + " (tenant " + multiTenantId + ")";
    }
}
