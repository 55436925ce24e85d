package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusives;
import br.com.pelveria.model.ICrudEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

@Entity
@PelveRiaValidExclusives(attributes = {"codigo", "fornecedor"})
public class ProdutoEntity implements ICrudEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;
    String codigo;
    @OneToOne
    ClienteEntity fornecedor;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
}
