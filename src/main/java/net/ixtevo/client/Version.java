/*
 * Holds the client version and builds the User-Agent string from it.
 */
package net.ixtevo.client;

/**
 * Version of the client, as sent to the servers.
 */
public class Version {

    /**
     * The client version.
     */
    public static final String VERSION = "0.1";

    /**
     * @return the User-Agent string of the HTTP requests
     */
    public static String getUserAgentId() {
        // Gives "ixtevo-client/0.1" while VERSION is "0.1".
        return "ixtevo-client/" + VERSION;
    }
}
