/*
 * Builds the main window when the applet initializes and shows it when the applet starts. A shared
 * Context links the parts: its playlist change events refill the playlist list, and selecting a
 * playlist puts its song list into the song table. Its interface lock events disable the library
 * and playlist menus. The menu actions are listener classes given the context and the main frame,
 * and the open library submenu is rebuilt from the saved libraries every time it opens.
 */
package net.ixtevo.client.gui.applet;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.AbstractTableModel;

import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.gui.context.events.InterfaceLockEvent;
import net.ixtevo.client.gui.context.listeners.InterfaceLockListener;
import net.ixtevo.client.gui.swing.dialog.PreferencesDialog;
import net.ixtevo.client.gui.swing.menu.action.AddStaticPlaylistMenuActionListener;
import net.ixtevo.client.gui.swing.menu.action.NewLibraryMenuActionListener;
import net.ixtevo.client.gui.swing.menu.action.OpenLibraryMenuActionListener;
import net.ixtevo.client.gui.swing.menu.action.PreferencesMenuActionListener;
import net.ixtevo.client.model.data.Song;
import net.ixtevo.client.model.data.list.SongList;
import net.ixtevo.client.model.playlist.IPlaylist;

/**
 * The applet: opens the main window, with the library and playlist menus, the playlists of the
 * opened library and the songs of the selected one.
 */
public class ClientApplet extends JApplet {

    /**
     * Application context.
     */
    protected Context context;

    /**
     * The main window, root container of every dialog.
     */
    protected JFrame mainFrame;

    protected JMenu libraryMenu;

    protected JMenu openLibraryMenu;

    protected JMenu playlistMenu;

    protected JList playlistList = new JList();

    /**
     * The song table's model; the playlist selection listener swaps its song list.
     */
    protected SongTableModel songTableModel = new SongTableModel();

    public void init() {
        // The context must exist before any label call, since label reads the locale from its
        // config.
        context = new Context(this, new Config());
        mainFrame = new JFrame(label("main.window.title"));

        // the library host and port, found as the reload action finds them
        URL documentBase = getDocumentBase();
        // The host and port default to those of the page that loaded the applet; URL.getPort gives
        // -1 when the page URL names no port.
        String host = documentBase.getHost();
        int port = documentBase.getPort();
        // A blank or absent host parameter keeps the page's host.
        if (getParameter("host") != null && getParameter("host").trim().length() > 0) {
            host = getParameter("host");
        }
        try {
            // A missing or non-numeric port parameter makes parseInt throw, and the catch keeps
            // the page's port.
            port = Integer.parseInt(getParameter("port"));
        } catch (Exception ex) {
            // no port parameter: the document base's port
        }

        libraryMenu = new JMenu(label("menu.library"));
        // The new library dialog is built here, before any menu is used, with the host and port
        // found above.
        addMenuItem(libraryMenu, "menu.library.new", new NewLibraryMenuActionListener(new NewHostDialog(host, port, context, mainFrame), mainFrame));
        openLibraryMenu = new JMenu(label("menu.library.open"));
        // The submenu starts empty; its listener fills it on each opening.
        openLibraryMenu.addMenuListener(new OpenLibraryMenuListener());
        libraryMenu.add(openLibraryMenu);
        addMenuItem(libraryMenu, "menu.library.reload", new ReloadLibraryMenuActionListener(context, mainFrame));
        libraryMenu.addSeparator();
        addMenuItem(libraryMenu, "menu.library.preferences", new PreferencesMenuActionListener(new PreferencesDialog(context, mainFrame), mainFrame));
        playlistMenu = new JMenu(label("menu.playlist"));
        addMenuItem(playlistMenu, "menu.playlist.new.static", new AddStaticPlaylistMenuActionListener(context, mainFrame));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(libraryMenu);
        menuBar.add(playlistMenu);
        mainFrame.setJMenuBar(menuBar);

        // the playlists beside the songs of the selected one
        playlistList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                IPlaylist playlist = (IPlaylist) playlistList.getSelectedValue();
                // Clearing the selection gives a null song list, which empties the table.
                songTableModel.setSongList(playlist != null ? playlist.getSongList() : null);
            }
        });
        context.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent e) {
                // Property changes fire on whichever thread set the playlists, so the list is
                // refilled on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        Object selected = playlistList.getSelectedValue();
                        // Refilling the list drops the selection. It is restored by equality with
                        // the old value, and when that playlist is gone it falls back to the first
                        // entry.
                        playlistList.setListData(context.getPlaylists().toArray());
                        playlistList.setSelectedValue(selected, true);
                        if (playlistList.getSelectedIndex() < 0 && playlistList.getModel().getSize() > 0) {
                            playlistList.setSelectedIndex(0);
                        }
                    }
                });
            }
        });
        context.addInterfaceLockListener(new InterfaceLockListener() {

            public void onInterfaceLockChange(final InterfaceLockEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // Both menus follow the lock: locked disables them, unlocked enables them
                        // again.
                        libraryMenu.setEnabled(!e.isLocked());
                        playlistMenu.setEnabled(!e.isLocked());
                    }
                });
            }
        });
        // Playlists on the left, songs on the right, with the divider 200 pixels from the left.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(playlistList), new JScrollPane(new JTable(songTableModel)));
        splitPane.setDividerLocation(200);
        mainFrame.getContentPane().add(splitPane);
        mainFrame.setSize(900, 500);
        // Closing disposes the frame rather than exiting the JVM.
        mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public void start() {
        // The applet container may call start again; it only shows the frame built in init.
        mainFrame.setVisible(true);
    }

    protected String label(String key) {
        // Labels follow the config's locale, which is always the JVM default.
        return ResourceManager.getLabel(key, context.getConfig().getLocale());
    }

    protected void addMenuItem(JMenu menu, String labelKey, ActionListener listener) {
        JMenuItem item = new JMenuItem(label(labelKey));
        item.addActionListener(listener);
        menu.add(item);
    }

    /**
     * Fills the open library menu with the saved libraries each time it opens.
     */
    class OpenLibraryMenuListener implements MenuListener {

        public void menuSelected(MenuEvent e) {
            // Cleared first so items from the previous opening are not repeated.
            openLibraryMenu.removeAll();
            String[] libraryIds = LibraryManager.getSavedLibraryIds();
            for (int i = 0; i < libraryIds.length; i++) {
                JMenuItem item = new JMenuItem(libraryIds[i]);
                // Each item carries its own library ID to open.
                item.addActionListener(new OpenLibraryMenuActionListener(context, libraryIds[i], mainFrame));
                openLibraryMenu.add(item);
            }
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * The songs of a song list: title, artist, album, genre, year, track and time.
     */
    class SongTableModel extends AbstractTableModel {

        /**
         * Label keys of the seven columns, in the order that getValueAt's switch uses.
         */
        protected final String[] COLUMN_KEYS = new String[]{"table.song.title", "table.song.artist", "table.song.album", "table.song.genre", "table.song.year", "table.song.track", "table.song.time"};

        protected SongList songList;

        public void setSongList(SongList songList) {
            this.songList = songList;
            // fireTableDataChanged makes the JTable re-read the row count and every cell.
            fireTableDataChanged();
        }

        public int getRowCount() {
            // With no song list the table is empty rather than failing.
            return songList != null ? songList.size() : 0;
        }

        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }

        public String getColumnName(int column) {
            return label(COLUMN_KEYS[column]);
        }

        public Object getValueAt(int row, int column) {
            // Only called for rows below getRowCount, so songList is set here.
            Song song = songList.get(row);
            switch (column) {
                case 0:
                    return song.getTitle();
                case 1:
                    return song.getArtist();
                case 2:
                    return song.getAlbum();
                case 3:
                    return song.getGenre();
                case 4:
                    return song.getYear();
                case 5:
                    return song.getTrackNumber();
                default:
                    // The time is in milliseconds and is shown as minutes and zero-padded seconds:
                    // 185000 gives 185 seconds, shown as 3:05.
                    long seconds = song.getTime() / 1000;
                    return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
            }
        }
    }
}
