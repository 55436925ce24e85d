/*
 * JPA test entity with a unique codigo column and a one-to-one fornecedor client link.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusives;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
@PelveRiaValidExclusives(attributes = {"codigo", "fornecedor"})
public class ProdutoEntity extends TesteEntity {

    @Column(unique = true)
    String codigo;
    @OneToOne
    ClienteEntity fornecedor;
}
