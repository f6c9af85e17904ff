/*
 * Checked exception for the client's failures, built from a message alone or from a message and
 * its cause.
 */
package net.ixtevo.client.tools;

/**
 * Exception raised by the client when a request, a file or a value fails.
 */
public class FireflyClientException extends Exception {

    public FireflyClientException(String message) {
        super(message);
    }

    /**
     * The arguments come cause first, the reverse of Exception's own order.
     */
    public FireflyClientException(Throwable cause, String message) {
        super(message, cause);
    }
}
