/*
 * Example phone row; its cliente field is the owning side of ClienteEntity's telefones relation.
 */
package exemplo;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class TelefoneEntity extends BaseEntity {

    private String numero;
    @ManyToOne
    private ClienteEntity cliente;

    @Override
    public String toString() {
        return super.toString() + ": " + numero;
    }
}
