/*
 * Tells whether an artist value counts as unknown.
 */
package net.ixtevo.client.model.data;

/**
 * Artist of a song.
 */
public class Artist {

    /**
     * @return true when the server gives no artist: null or blank
     */
    public static boolean isUnknownArtist(String artist) {
        // For example, "  " counts as unknown, as null does.
        return artist == null || artist.trim().length() == 0;
    }
}
