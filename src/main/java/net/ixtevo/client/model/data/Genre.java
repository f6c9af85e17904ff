/*
 * Tells whether a genre value counts as unknown.
 */
package net.ixtevo.client.model.data;

/**
 * Genre of a song.
 */
public class Genre {

    /**
     * @return true when the server gives no genre: null or blank
     */
    public static boolean isUnknownGenre(String genre) {
        // For example, "  " counts as unknown, as null does.
        return genre == null || genre.trim().length() == 0;
    }
}
