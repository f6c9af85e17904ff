/*
 * Gives the id, name and song list that callers read from any playlist, whether it came from the
 * server or the user made it.
 */
package net.ixtevo.client.model.playlist;

import net.ixtevo.client.model.data.list.SongList;

/**
 * A playlist: the server's library, one of its playlists, or a static playlist of the user's.
 */
public interface IPlaylist {

    /**
     * @return the server's id of the playlist
     */
    public int getId();

    public String getName();

    public SongList getSongList();
}
