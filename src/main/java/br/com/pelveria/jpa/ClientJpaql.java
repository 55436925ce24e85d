package br.com.pelveria.jpa;

import java.util.List;

import javax.persistence.TypedQuery;

/**
 * A JPQL query over one entity type: collect() runs it and list() gives the rows.
 */
public class ClientJpaql<E> {

    private final TypedQuery<E> query;
    private List<E> list;

    public ClientJpaql(final TypedQuery<E> query) {
        this.query = query;
    }

    public ClientJpaql<E> setMaxResults(final int maxResults) {
        query.setMaxResults(maxResults);
        return this;
    }

    public ClientJpaql<E> collect() {
        list = query.getResultList();
        return this;
    }

    public List<E> list() {
        return list;
    }
}
