package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaIgnoreMigrate;
import br.com.pelveria.model.ICrudEntity;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
@PelveRiaIgnoreMigrate
public class IgnoradoEntity implements ICrudEntity {

    @Id
    Long id;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
}
