package exemplo;

import br.com.pelveria.model.MultiTenant;

import javax.enterprise.context.Initialized;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for sign-in, which the example does not rebuild: each new session takes the tenant
 * named by the context parameter multiTenantId of web.xml.
 */
public class SignInStandIn {

    public void signIn(@Observes @Initialized(SessionScoped.class) final HttpSession session, final MultiTenant multiTenant) {
        multiTenant.set(Long.valueOf(session.getServletContext().getInitParameter("multiTenantId")));
    }
}
