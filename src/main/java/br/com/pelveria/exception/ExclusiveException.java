/*
 * Unchecked exception that carries only a message, with no cause.
 */
package br.com.pelveria.exception;

public class ExclusiveException extends RuntimeException {

    public ExclusiveException(final String message) {
        super(message);
    }
}
