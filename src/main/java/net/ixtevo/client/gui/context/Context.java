/*
 * Shares the state of an open library between the interface parts: the config, the library info,
 * the server version and the playlists shown. Playlist changes are announced to
 * PropertyChangeListeners with a fresh copy of the list, and interface lock changes are announced
 * to InterfaceLockListeners. The playlist list is guarded by this object's lock and handed out
 * only as copies, so readers on other threads never see it change under them.
 */
package net.ixtevo.client.gui.context;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.gui.context.events.InterfaceLockEvent;
import net.ixtevo.client.gui.context.listeners.InterfaceLockListener;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.model.playlist.Playlist;

/**
 * Application context: the applet, the config, the opened library and its playlists.
 */
public class Context {

    /**
     * Name of the property change fired when the playlists change.
     */
    public static final String PLAYLISTS_PROPERTY = "playlists";

    protected Applet applet;

    protected Config config;

    protected LibraryInfo libraryInfo;

    protected String serverVersion;

    /**
     * The playlists shown, IPlaylist objects; the first is the library's when one is opened.
     */
    protected List playlists = new ArrayList();

    /**
     * Counts the static playlists made since the context was created; reset does not zero it, so
     * numbering continues.
     */
    protected int staticPlaylistCount = 0;

    protected EventListenerList listenerList = new EventListenerList();

    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public Context(Applet applet, Config config) {
        this.applet = applet;
        this.config = config;
    }

    public Applet getAppletObject() {
        return applet;
    }

    public Config getConfig() {
        return config;
    }

    public LibraryInfo getLibraryInfo() {
        return libraryInfo;
    }

    public void setLibraryInfo(LibraryInfo libraryInfo) {
        this.libraryInfo = libraryInfo;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * Close the library: no library info, no playlists.
     */
    public void reset() {
        libraryInfo = null;
        serverVersion = null;
        // Goes through setPlaylists so that listeners hear of the now empty list.
        setPlaylists(new ArrayList());
    }

    public synchronized List getPlaylists() {
        return new ArrayList(playlists);
    }

    public void setPlaylists(List playlists) {
        synchronized (this) {
            // Copied on the way in as well, so the caller's list can change later without
            // affecting the context.
            this.playlists = new ArrayList(playlists);
        }
        // Fired outside the lock, with a null old value so that PropertyChangeSupport never skips
        // the event as unchanged.
        propertyChangeSupport.firePropertyChange(PLAYLISTS_PROPERTY, null, getPlaylists());
    }

    /**
     * Add an empty static playlist, numbered after the ones added before.
     */
    public void createStaticPlaylist() {
        synchronized (this) {
            staticPlaylistCount++;
            // The name comes from the label with the count as {0}, so the third playlist made gets
            // 3.
            playlists.add(new Playlist(Playlist.STATIC_PLAYLIST_ID, ResourceManager.getLabel("playlist.static.name", config.getLocale(), new String[]{String.valueOf(staticPlaylistCount)})));
        }
        propertyChangeSupport.firePropertyChange(PLAYLISTS_PROPERTY, null, getPlaylists());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addInterfaceLockListener(InterfaceLockListener listener) {
        listenerList.add(InterfaceLockListener.class, listener);
    }

    public void fireInterfaceLockChange(InterfaceLockEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList keeps class and listener pairs side by side, hence the step of two:
        // even slots hold the class and the next slot holds its listener.
        for (int i = 0; i < listeners.length; i = i + 2) {
            if (listeners[i] == InterfaceLockListener.class) {
                ((InterfaceLockListener) listeners[i + 1]).onInterfaceLockChange(e);
            }
        }
    }
}
