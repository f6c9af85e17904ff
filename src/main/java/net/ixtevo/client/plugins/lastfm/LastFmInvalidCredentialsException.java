/*
 * Checked exception that carries only a message, thrown when the server refuses the Last.fm
 * credentials or none are set.
 */
package net.ixtevo.client.plugins.lastfm;

import net.ixtevo.client.tools.FireflyClientException;

/**
 * Raised when the Last.fm credentials are missing or refused.
 */
public class LastFmInvalidCredentialsException extends FireflyClientException {

    public LastFmInvalidCredentialsException(String message) {
        super(message);
    }
}
