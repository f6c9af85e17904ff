/*
 * Holds, as plain fields with getters and setters, what the client keeps about one library: the id
 * it is saved under, the server's host and port, the password and the song count. Nothing is
 * checked or derived here. Callers fill the object and save or load it as a whole.
 */
package net.ixtevo.client.model.library;

/**
 * A library the user added: its server, its password and what was last read of it.
 */
public class LibraryInfo {

    /**
     * The key the library is saved and loaded under. It is also the text of its item in the
     * open-library menu.
     */
    protected String libraryId;

    protected String libraryName;

    protected String host;

    protected int port;

    protected String password;

    protected boolean authenticationNeeded;

    protected int songCount;

    public String getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAuthenticationNeeded() {
        return authenticationNeeded;
    }

    public void setAuthenticationNeeded(boolean authenticationNeeded) {
        this.authenticationNeeded = authenticationNeeded;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
