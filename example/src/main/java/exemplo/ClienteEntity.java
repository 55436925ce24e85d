/*
 * Example customer row whose documento is marked unique for PelveRia and whose telefones list is
 * the inverse side of TelefoneEntity.cliente.
 */
package exemplo;

import br.com.pelveria.annotation.PelveRiaValidExclusive;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
public class ClienteEntity extends BaseEntity {

    @PelveRiaValidExclusive
    private String documento;
    private String nome;
    @OneToMany(mappedBy = "cliente")
    private List<TelefoneEntity> telefones;

    @Override
    public String toString() {
        return super.toString() + ": " + documento + " " + nome;
    }
}
