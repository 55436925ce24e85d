/*
 * CDI producer that opens one EntityManager per request from a single application-wide factory for
 * the unit "exemplo", and closes that manager through the disposer when the request scope ends.
 */
package exemplo;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The EntityManager of the persistence unit "exemplo", one per request.
 */
@ApplicationScoped
public class EntityManagerProducer {

    private final EntityManagerFactory factory = Persistence.createEntityManagerFactory("exemplo");

    @Produces
    @RequestScoped
    public EntityManager create() {
        return factory.createEntityManager();
    }

    /**
     * CDI calls this as the request context is destroyed.
     */
    public void close(@Disposes final EntityManager entityManager) {
        entityManager.close();
    }
}
