/*
 * Callback that receives SongListLoadProgressEvent objects; it extends EventListener so it can be
 * kept in listener lists.
 */
package net.ixtevo.client.controller.listeners;

import java.util.EventListener;

import net.ixtevo.client.controller.events.SongListLoadProgressEvent;

/**
 * Listener of song list load progress.
 */
public interface SongListLoadProgressListener extends EventListener {

    public void onProgressChange(SongListLoadProgressEvent e);
}
