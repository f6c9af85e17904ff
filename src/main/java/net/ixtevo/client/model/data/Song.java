/*
 * A mutable holder for one song's fields. Its database item id is the key SongList finds it by.
 */
package net.ixtevo.client.model.data;

/**
 * A song of the server's library.
 */
public class Song {

    /**
     * The key of SongList's id map; changing it after the song is added leaves the map holding it
     * under the old id.
     */
    protected int databaseItemId;

    protected String title;

    protected String artist;

    /**
     * The artist the album is listed under: "Various Artists" for a compilation.
     */
    protected String artistAlbum;

    protected String album;

    protected String genre;

    /**
     * Year, disc and track are held as text, so no numeric order or range is applied to them.
     */
    protected String year;

    protected String discNumber;

    protected String trackNumber;

    /**
     * Stored as given, with no unit applied here.
     */
    protected long size;

    /**
     * Length in milliseconds.
     */
    protected long time;

    protected String type;

    /**
     * A flag of its own; nothing here ties it to artistAlbum.
     */
    protected boolean partOfACompilation;

    public int getDatabaseItemId() {
        return databaseItemId;
    }

    public void setDatabaseItemId(int databaseItemId) {
        this.databaseItemId = databaseItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistAlbum() {
        return artistAlbum;
    }

    public void setArtistAlbum(String artistAlbum) {
        this.artistAlbum = artistAlbum;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDiscNumber(String discNumber) {
        this.discNumber = discNumber;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPartOfACompilation() {
        return partOfACompilation;
    }

    public void setPartOfACompilation(boolean partOfACompilation) {
        this.partOfACompilation = partOfACompilation;
    }
}
