/*
 * Maps a protocol name to its request manager.
 */
package net.ixtevo.client.controller.request;

import net.ixtevo.client.http.protocol.rsp.RSPRequestManager;

/**
 * Gives the request manager of a protocol, one shared by all its users.
 */
public class RequestManagerFactory {

    /**
     * Created once when the class loads and returned to every caller, so a compression setting
     * made by one user applies to all.
     */
    protected static IRequestManager rspRequestManager = new RSPRequestManager();

    /**
     * @param protocol "rsp", the only protocol spoken
     */
    public static IRequestManager getMainRequestManagerInstance(String protocol) {
        // Any other name, null included, throws IllegalArgumentException.
        if ("rsp".equals(protocol)) {
            return rspRequestManager;
        }
        throw new IllegalArgumentException("Unknown protocol: " + protocol);
    }
}
