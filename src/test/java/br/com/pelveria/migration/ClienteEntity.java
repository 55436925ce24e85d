/*
 * Test customer row whose documento is unique ignoring case, with a mapped telefones list created
 * empty so seeding can add to it, and an anotacoes list that is not stored.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusive;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@Entity
public class ClienteEntity extends TesteEntity {

    @PelveRiaValidExclusive(caseSensitive = false)
    String documento;
    @OneToMany(mappedBy = "cliente")
    List<TelefoneEntity> telefones = new ArrayList<>();
    @Transient
    List<?> anotacoes;
}
