package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaValidExclusive;
import br.com.pelveria.model.ICrudEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class ClienteEntity implements ICrudEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;
    @PelveRiaValidExclusive(caseSensitive = false)
    String documento;
    Long multiTenantId;
    @OneToMany(mappedBy = "cliente")
    List<TelefoneEntity> telefones = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
}
