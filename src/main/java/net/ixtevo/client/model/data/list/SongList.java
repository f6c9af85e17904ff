/*
 * Holds songs in insertion order in a list and also in a map keyed by database id. Every method is
 * synchronized, so both structures change together under one lock.
 */
package net.ixtevo.client.model.data.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixtevo.client.model.data.Song;

/**
 * Ordered list of songs, also found by their database id.
 */
public class SongList {

    protected List songs = new ArrayList();

    protected Map songsByDatabaseId = new HashMap();

    /**
     * Two songs with the same id are both listed, but the map keeps only the later one.
     */
    public synchronized void add(Song song) {
        songs.add(song);
        songsByDatabaseId.put(Integer.valueOf(song.getDatabaseItemId()), song);
    }

    /**
     * @return the song with this database id, null if the list has none
     */
    public synchronized Song getSongByDatabaseId(int databaseId) {
        return (Song) songsByDatabaseId.get(Integer.valueOf(databaseId));
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to size() - 1.
     */
    public synchronized Song get(int index) {
        return (Song) songs.get(index);
    }

    public synchronized int size() {
        return songs.size();
    }
}
