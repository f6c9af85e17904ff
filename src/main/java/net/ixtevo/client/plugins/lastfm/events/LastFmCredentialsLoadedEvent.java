/*
 * Carries the Last.fm username and password the scrobbler loaded, so that listeners can show the
 * username.
 */
package net.ixtevo.client.plugins.lastfm.events;

/**
 * Tells that the scrobbler has loaded the Last.fm credentials from the config.
 */
public class LastFmCredentialsLoadedEvent {

    protected String username;

    protected String password;

    public LastFmCredentialsLoadedEvent(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }
}
