/*
 * Tells whether an album value counts as unknown.
 */
package net.ixtevo.client.model.data;

/**
 * Album of a song.
 */
public class Album {

    /**
     * @return true when the server gives no album: null or blank
     */
    public static boolean isUnknownAlbum(String album) {
        // For example, "  " counts as unknown, as null does.
        return album == null || album.trim().length() == 0;
    }
}
