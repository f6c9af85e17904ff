/*
 * Keeps a fixed id and name, and one song list that starts empty and is filled in place.
 */
package net.ixtevo.client.model.playlist;

import net.ixtevo.client.model.data.list.SongList;

/**
 * A playlist and its songs.
 */
public class Playlist implements IPlaylist {

    /**
     * Id of a playlist that the server does not hold.
     */
    public static final int STATIC_PLAYLIST_ID = -1;

    protected int id;

    protected String name;

    /**
     * getSongList hands out this same object, so songs added through it show up in the playlist.
     */
    protected SongList songList = new SongList();

    public Playlist(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SongList getSongList() {
        return songList;
    }

    /**
     * The name, as lists show it.
     */
    public String toString() {
        return name;
    }
}
