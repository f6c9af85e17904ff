/*
 * Stores each saved library's connection details as a properties file under the libraries folder
 * of the client's folder, named after the library ID, and reads them back. IDs are recovered from
 * the file names, so listing, lookup, loading and saving all go through getLibraryFile. The search
 * by host and port loads every saved file in turn.
 */
package net.ixtevo.client.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Saves and finds the user's libraries: one properties file a library, in the client's folder.
 */
public class LibraryManager {

    protected static final String LIBRARIES_FOLDER_NAME = "libraries";

    protected static final String LIBRARY_FILE_SUFFIX = ".properties";

    /**
     * The library ID becomes the file name, so the ID "home" maps to libraries/home.properties in
     * the client's folder.
     */
    protected static File getLibraryFile(String libraryId) {
        return new File(Config.getClientFile(LIBRARIES_FOLDER_NAME), libraryId + LIBRARY_FILE_SUFFIX);
    }

    public static boolean libraryExists(String libraryId) {
        return getLibraryFile(libraryId).exists();
    }

    /**
     * @return the IDs of the saved libraries, sorted
     */
    public static String[] getSavedLibraryIds() {
        // File.list gives null when the folder does not exist yet, and the loop condition treats
        // that as no libraries.
        String[] fileNames = Config.getClientFile(LIBRARIES_FOLDER_NAME).list();
        List ids = new ArrayList();
        for (int i = 0; fileNames != null && i < fileNames.length; i++) {
            if (fileNames[i].endsWith(LIBRARY_FILE_SUFFIX)) {
                // Strips the suffix, so "home.properties" gives "home"; files without the suffix
                // are skipped.
                ids.add(fileNames[i].substring(0, fileNames[i].length() - LIBRARY_FILE_SUFFIX.length()));
            }
        }
        String[] result = (String[]) ids.toArray(new String[ids.size()]);
        Arrays.sort(result);
        return result;
    }

    /**
     * @return the IDs of the saved libraries on this host and port
     */
    public static String[] seachSavedLibraries(String host, int port) throws FireflyClientException {
        String[] ids = getSavedLibraryIds();
        List found = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            // An unreadable or malformed file throws here and ends the whole search, not just this
            // entry.
            LibraryInfo libraryInfo = loadSavedLibraryInfos(ids[i]);
            // The host was read with an empty-string default, so a file without a host only
            // matches an empty host.
            if (libraryInfo.getHost().equals(host) && libraryInfo.getPort() == port) {
                found.add(ids[i]);
            }
        }
        return (String[]) found.toArray(new String[found.size()]);
    }

    public static LibraryInfo loadSavedLibraryInfos(String libraryId) throws FireflyClientException {
        File file = getLibraryFile(libraryId);
        if (!file.exists()) {
            throw new FireflyClientException("No saved library " + libraryId);
        }
        Properties p = Config.loadProperties(file);
        LibraryInfo libraryInfo = new LibraryInfo();
        libraryInfo.setLibraryId(libraryId);
        libraryInfo.setLibraryName(p.getProperty("name"));
        libraryInfo.setHost(p.getProperty("host", ""));
        libraryInfo.setPassword(p.getProperty("password"));
        // An absent value, or any value other than "true" ignoring case, reads as false.
        libraryInfo.setAuthenticationNeeded(Boolean.valueOf(p.getProperty("authentication.needed")).booleanValue());
        try {
            // A missing port gives parseInt(null), which throws NumberFormatException just as a
            // malformed one does; a missing song count falls back to 0.
            libraryInfo.setPort(Integer.parseInt(p.getProperty("port")));
            libraryInfo.setSongCount(Integer.parseInt(p.getProperty("song.count", "0")));
        } catch (NumberFormatException e) {
            throw new FireflyClientException(e, "Bad saved library " + libraryId);
        }
        return libraryInfo;
    }

    public static void saveLibraryInfos(LibraryInfo libraryInfo) throws FireflyClientException {
        Properties p = new Properties();
        if (libraryInfo.getLibraryName() != null) {
            p.setProperty("name", libraryInfo.getLibraryName());
        }
        // The host is always written, so a null host makes Properties.setProperty throw
        // NullPointerException; the name and password are written only when set.
        p.setProperty("host", libraryInfo.getHost());
        p.setProperty("port", String.valueOf(libraryInfo.getPort()));
        if (libraryInfo.getPassword() != null) {
            p.setProperty("password", libraryInfo.getPassword());
        }
        p.setProperty("authentication.needed", String.valueOf(libraryInfo.isAuthenticationNeeded()));
        p.setProperty("song.count", String.valueOf(libraryInfo.getSongCount()));
        Config.storeProperties(p, getLibraryFile(libraryInfo.getLibraryId()));
    }
}
