/*
 * Holds one track's metadata for scrobbling. Its getters turn null strings into empty strings, so
 * request bodies never contain "null". The scrobble time is in seconds since the epoch and
 * defaults to the moment of construction; passing -1 keeps that default. The source is fixed to
 * "P", and the track number, rating and MusicBrainz id are always empty.
 */
package net.ixtevo.client.plugins.lastfm.scrobbling;

import java.util.Date;

public class LastFmTrack {

    private String artist;
    private String trackTitle;
    private String album = "";
    private String trackDuration;
    /**
     * Seconds, captured at construction. Example: 1200000000500 ms becomes 1200000000.
     */
    private long scrobbleTime = System.currentTimeMillis() / 1000;
    private String source = "P";

    public LastFmTrack(String artist, String trackTitle, String album, String trackDuration, long scrobbleTime) {
        this.artist = artist;
        this.trackTitle = trackTitle;
        if (album != null) {
            this.album = album;
        }
        this.trackDuration = trackDuration;
        // -1 means "use construction time"; the four-argument constructor passes it.
        if (scrobbleTime != -1) {
            this.scrobbleTime = scrobbleTime;
        }
    }

    public LastFmTrack(String artist, String trackTitle, String album, String trackDuration) {
        this(artist, trackTitle, album, trackDuration, -1);
    }

    public String getArtist() {
        if (artist != null) {
            return artist;
        }
        return "";
    }

    public String getTrackTitle() {
        if (trackTitle != null) {
            return trackTitle;
        }
        return "";
    }

    public String getAlbum() {
        if (album != null) {
            return album;
        }
        return "";
    }

    public String getTrackDuration() {
        if (trackDuration != null) {
            return trackDuration;
        }
        return "";
    }

    public long getScrobbleTime() {
        if (scrobbleTime != -1) {
            return scrobbleTime;
        }
        return -1;
    }

    public String getTrackNumber() {
        // TODO implement track number read
        return "";
    }

    public String getSource() {
        return source;
    }

    public String getRating() {
        // TODO implement rating read
        return "";
    }

    public String getMusicBrainzTrackId() {
        // TODO implement musicbrainz id read
        return "";
    }
    
    /**
     * The scrobble time is multiplied by 1000 because Date takes milliseconds. Fields are printed
     * raw here, so a null shows as null, unlike in the getters.
     */
    public String toString() {
    	return "" +
    		"[LastFmTrack] " +
    		"Artist: " + artist +
    		" - Album: " + album +
    		" - Title: " + trackTitle +
    		" - Duration: " + trackDuration + " s." +
    		" - Scrobble time: " + new Date(scrobbleTime * 1000).toString();
    }
}
