/*
 * Callback the scrobbler calls with each credentials-loaded event, once the listener is registered
 * on it.
 */
package net.ixtevo.client.plugins.lastfm.listeners;

import java.util.EventListener;

import net.ixtevo.client.plugins.lastfm.events.LastFmCredentialsLoadedEvent;

/**
 * Listener of the Last.fm credentials load.
 */
public interface LastFmCredentialsLoadedEventListener extends EventListener {

    public void onLastFmCredentialsLoad(LastFmCredentialsLoadedEvent e);
}
