package br.com.pelveria.model;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;

/**
 * The tenant of the signed-in user. Sign-in sets it; the rows written in this session belong to it.
 */
@SessionScoped
public class MultiTenant implements Serializable {

    private Long id;

    public Long get() {
        return id;
    }

    public void set(final Long id) {
        this.id = id;
    }
}
