/*
 * Holds the user's preferences in a Properties object loaded from config.properties in the
 * .ixtevo-client folder of the home directory. Its typed getters fall back to defaults, and its
 * setters change memory only until save writes the whole set back. The static helpers that locate
 * client files and read and write properties files also serve the saved libraries.
 */
package net.ixtevo.client.gui.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import net.ixtevo.client.tools.FireflyClientException;

/**
 * The user's preferences, kept in config.properties in the client's folder.
 */
public class Config {

    /**
     * The client's folder, in the user's home.
     */
    public static final String CLIENT_FOLDER_NAME = ".ixtevo-client";

    protected static final String CONFIG_FILE_NAME = "config.properties";

    /**
     * Every preference lives here as a string; the getters convert it and supply defaults.
     */
    protected Properties properties;

    /**
     * Load the preferences saved last, or the defaults when there are none or they can't be read.
     */
    public Config() {
        try {
            // A missing file loads as empty properties; only a read failure reaches the catch.
            properties = loadProperties(getClientFile(CONFIG_FILE_NAME));
        } catch (FireflyClientException e) {
            e.printStackTrace();
            // A read failure is printed and leaves empty preferences, so every getter gives its
            // default.
            properties = new Properties();
        }
    }

    /**
     * @return the file of this name in the client's folder
     */
    public static File getClientFile(String name) {
        // For the name "config.properties" and home /home/u, gives
        // /home/u/.ixtevo-client/config.properties; nothing is created on disk.
        return new File(new File(System.getProperty("user.home"), CLIENT_FOLDER_NAME), name);
    }

    /**
     * @return the properties of the file, empty when it does not exist
     */
    public static Properties loadProperties(File file) throws FireflyClientException {
        Properties p = new Properties();
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                // The finally closes the stream even when load fails, before the IOException is
                // wrapped.
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new FireflyClientException(e, "Cannot read " + file);
            }
        }
        return p;
    }

    /**
     * Write the properties to the file, making its folder when needed.
     */
    public static void storeProperties(Properties p, File file) throws FireflyClientException {
        try {
            // Creates the client folder, or the libraries folder, on first save; if they cannot be
            // made, opening the stream fails and is reported as a write error.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // A null comment means only the date line is written before the entries.
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FireflyClientException(e, "Cannot write " + file);
        }
    }

    /**
     * Save the preferences.
     */
    public void save() throws FireflyClientException {
        storeProperties(properties, getClientFile(CONFIG_FILE_NAME));
    }

    public Locale getLocale() {
        // Always the JVM default locale; no preference is read.
        return Locale.getDefault();
    }

    /**
     * @return the protocol spoken to the library servers
     */
    public String getMainProtocol() {
        // Always "rsp", the one name RequestManagerFactory accepts.
        return "rsp";
    }

    public boolean isHttpCompressionEnabled() {
        // Absent means true, so compression is on until turned off.
        return Boolean.valueOf(properties.getProperty("http.compression", "true")).booleanValue();
    }

    public void setHttpCompressionEnabled(boolean httpCompressionEnabled) {
        properties.setProperty("http.compression", String.valueOf(httpCompressionEnabled));
    }

    public String getProxyHost() {
        // A blank proxy host and port are the defaults, meaning a direct connection to the request
        // managers.
        return properties.getProperty("proxy.host", "");
    }

    public void setProxyHost(String proxyHost) {
        properties.setProperty("proxy.host", proxyHost);
    }

    public String getProxyPort() {
        return properties.getProperty("proxy.port", "");
    }

    public void setProxyPort(String proxyPort) {
        properties.setProperty("proxy.port", proxyPort);
    }

    public String getLastFmUsername() {
        return properties.getProperty("lastfm.username", "");
    }

    public void setLastFmUsername(String lastFmUsername) {
        properties.setProperty("lastfm.username", lastFmUsername);
    }

    public String getLastFmPassword() {
        return properties.getProperty("lastfm.password", "");
    }

    public void setLastFmPassword(String lastFmPassword) {
        properties.setProperty("lastfm.password", lastFmPassword);
    }
}
