/*
 * Adds global FacesMessages to the current FacesContext: a success text from the bundle, or an
 * error from a string or an exception, the exception being logged first.
 */
package br.com.pelveria.util;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Messages for the page that made the request.
 */
public final class JavaScriptUtils {

    private JavaScriptUtils() {
    }

    public static void showMessageBodySuccessNoRedirect() {
        showMessage(FacesMessage.SEVERITY_INFO, BundleUtils.messageBundle("message.operacaoRealizadaComSucesso"));
    }

    public static void showMessageHeaderError(final Exception ex) {
        LogUtils.generate(ex);
        showMessageHeaderError(ex.getMessage());
    }

    public static void showMessageHeaderError(final String message) {
        showMessage(FacesMessage.SEVERITY_ERROR, message);
    }

    private static void showMessage(final FacesMessage.Severity severity, final String message) {
        // A null client id makes the message global rather than tied to one component; only the
        // summary is set.
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, message, null));
    }
}
