/*
 * STAND-IN: not part of the client. It plays the browser's part for the applet: it makes the
 * applet, hands it a document base and parameters, then starts it.
 */
package stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.ixtevo.client.gui.applet.ClientApplet;

/**
 * Usage: AppletViewer DOCUMENT_BASE [name=value ...], for instance
 * AppletViewer http://localhost:3689/ port=3690
 */
public class AppletViewer implements AppletStub {

    protected URL documentBase;

    protected Map parameters = new HashMap();

    public static void main(String[] args) throws Exception {
        start(args);
    }

    /**
     * Make, init and start the applet.
     */
    public static ClientApplet start(String[] args) throws Exception {
        AppletViewer viewer = new AppletViewer();
        viewer.documentBase = new URL(args[0]);
        for (int i = 1; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            viewer.parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        ClientApplet applet = new ClientApplet();
        applet.setStub(viewer);
        applet.init();
        applet.start();
        return applet;
    }

    public boolean isActive() {
        // Always true here, even before start; a browser reports an applet active only from just
        // before start.
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        // Null here, where a browser hands the applet a context.
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
