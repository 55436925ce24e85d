/*
 * Unchecked exception that carries only a message, with no cause.
 */
package br.com.pelveria.exception;

public class ValidationException extends RuntimeException {

    public ValidationException(final String message) {
        super(message);
    }
}
