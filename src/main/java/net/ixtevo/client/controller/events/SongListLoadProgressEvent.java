/*
 * Carries a song list load's count of songs loaded so far and, when known, the total.
 */
package net.ixtevo.client.controller.events;

/**
 * Progress of a song list load: the songs loaded so far and, once the server has said it, how
 * many there are in all.
 */
public class SongListLoadProgressEvent {

    protected int loaded;

    /**
     * Total of songs, -1 while it is not known.
     */
    protected int total = -1;

    /**
     * Used before the total is known, so total stays -1.
     */
    public SongListLoadProgressEvent(int loaded) {
        this.loaded = loaded;
    }

    public SongListLoadProgressEvent(int loaded, int total) {
        // Sets loaded first, then replaces the -1 total.
        this(loaded);
        this.total = total;
    }

    public int getLoaded() {
        return loaded;
    }

    public int getTotal() {
        return total;
    }
}
