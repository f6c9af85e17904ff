/*
 * A modal dialog shows the context's library (id, name, host:port and song count) and, when Load
 * is pressed, fetches its playlists and songs through the main protocol's request manager on a
 * worker thread. The dialog is itself the progress listener handed to each song load, so events
 * raised on the worker come back to onProgressChange, which moves the bar on the event dispatch
 * thread. On success the library info is saved, the playlists go into the context and the dialog
 * disposes. On a FireflyClientException the button and cursor are restored and an error box is
 * shown.
 */
package net.ixtevo.client.gui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.events.SongListLoadProgressEvent;
import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.model.playlist.IPlaylist;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Shows the context's library and loads its playlists and songs, then saves the library and hands
 * the playlists to the context.
 */
public class DatabaseDialog extends JDialog implements SongListLoadProgressListener {

    /**
     * Application context.
     */
    protected Context context;

    /**
     * Default container.
     */
    protected Frame rootContainer;

    /**
     * Song count saved last time, -1 for a new library.
     */
    protected int cachedSongCount;

    /**
     * Driven only by onProgressChange; its maximum is reset from every event that carries a total.
     */
    protected JProgressBar progressBar;

    /**
     * Disabled while a load runs so a second press can't start another worker; it is enabled again
     * only on failure, since success disposes the dialog.
     */
    protected JButton loadButton;

    /**
     * Request manager to send network commands.
     */
    protected IRequestManager requestManager;

    /**
     * No saved count, so the song count is shown as a bare number.
     */
    public DatabaseDialog(Context context, Frame rootContainer) {
        this(context, rootContainer, -1);
    }

    /**
     * The request manager is picked once, from the config's main protocol; initialize runs last
     * because it reads context and cachedSongCount.
     */
    public DatabaseDialog(Context context, Frame rootContainer, int cachedSongCount) {
        super(rootContainer, ResourceManager.getLabel("dialog.database.title", context.getConfig().getLocale()), true);
        this.context = context;
        this.rootContainer = rootContainer;
        this.cachedSongCount = cachedSongCount;
        this.requestManager = RequestManagerFactory.getMainRequestManagerInstance(context.getConfig().getMainProtocol());
        initialize();
    }

    /**
     * Initialize components.
     */
    protected void initialize() {
        LibraryInfo libraryInfo = context.getLibraryInfo();
        String songCount = String.valueOf(libraryInfo.getSongCount());
        // With a saved count that differs from the current one, the cached label gets both as
        // arguments, e.g. 1200 now and 1150 saved; -1 or an equal count keeps the bare number.
        if (cachedSongCount >= 0 && cachedSongCount != libraryInfo.getSongCount()) {
            songCount = ResourceManager.getLabel("dialog.database.songs.cached", context.getConfig().getLocale(), new String[]{songCount, String.valueOf(cachedSongCount)});
        }

        // Zero rows means as many as needed, in two columns: each label is followed by its value.
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 10, 5));
        fieldsPanel.add(new JLabel(ResourceManager.getLabel("dialog.database.id", context.getConfig().getLocale())));
        fieldsPanel.add(new JLabel(libraryInfo.getLibraryId()));
        fieldsPanel.add(new JLabel(ResourceManager.getLabel("dialog.database.name", context.getConfig().getLocale())));
        fieldsPanel.add(new JLabel(libraryInfo.getLibraryName()));
        fieldsPanel.add(new JLabel(ResourceManager.getLabel("dialog.database.host", context.getConfig().getLocale())));
        fieldsPanel.add(new JLabel(libraryInfo.getHost() + ":" + libraryInfo.getPort()));
        fieldsPanel.add(new JLabel(ResourceManager.getLabel("dialog.database.songs", context.getConfig().getLocale())));
        fieldsPanel.add(new JLabel(songCount));

        progressBar = new JProgressBar();
        // The bar shows its filled fraction as text as well.
        progressBar.setStringPainted(true);
        loadButton = new JButton(ResourceManager.getLabel("dialog.database.button.load", context.getConfig().getLocale()));
        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(progressBar);
        buttonsPanel.add(loadButton);

        JPanel contentPanel = new JPanel(new BorderLayout(5, 15));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPanel.add(fieldsPanel, BorderLayout.CENTER);
        contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);
        // Enter anywhere in the dialog presses Load.
        getRootPane().setDefaultButton(loadButton);

        // Escape closes the dialog as its close button does
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getRootPane().registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Sending WINDOW_CLOSING instead of calling dispose goes through the default close
                // operation, as the title bar's button does.
                dispatchEvent(new WindowEvent(DatabaseDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Sized and centred over the parent once, since the contents don't change afterwards.
        pack();
        setLocationRelativeTo(rootContainer);
    }

    /**
     * Load the playlists and their songs on a new thread: the library's full song list first, then
     * the other playlists' songs from it. The dialog is changed on the event dispatch thread only.
     */
    protected void load() {
        // Both are undone only on failure; on success the dialog goes away.
        loadButton.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Thread t = new Thread(new Runnable() {

            public void run() {
                // Host, port, proxy and password are read once and passed to every request of this
                // load.
                LibraryInfo libraryInfo = context.getLibraryInfo();
                String proxyHost = context.getConfig().getProxyHost();
                String proxyPort = context.getConfig().getProxyPort();
                try {
                    List playlists = requestManager.getPlaylists(libraryInfo.getHost(), libraryInfo.getPort(), proxyHost, proxyPort, libraryInfo.getPassword());
                    // The first playlist in the server's order is taken as the library, the one
                    // holding every song.
                    IPlaylist library = (IPlaylist) playlists.get(0);
                    // Fills the library's song list with full song data; progress comes back to
                    // this dialog.
                    requestManager.loadLibrarySongs(libraryInfo.getHost(), libraryInfo.getPort(), proxyHost, proxyPort, libraryInfo.getPassword(), library, DatabaseDialog.this);
                    // Starts at 1 to skip the library; each later playlist asks only for ids and
                    // is given the library's song list, which is already filled by this point.
                    for (int i = 1; i < playlists.size(); i++) {
                        requestManager.loadPlaylistSongs(libraryInfo.getHost(), libraryInfo.getPort(), proxyHost, proxyPort, libraryInfo.getPassword(),
                                library.getSongList(), (IPlaylist) playlists.get(i), DatabaseDialog.this);
                    }

                    // Reached only after every list has loaded, so a failure part way leaves the
                    // context's playlists and saved infos as they were.
                    LibraryManager.saveLibraryInfos(libraryInfo);
                    context.setPlaylists(playlists);
                    // dispose touches Swing, so it is queued on the event dispatch thread rather
                    // than called from the worker.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            dispose();
                        }
                    });
                } catch (final FireflyClientException ex) {
                    // ex is final so this queued runnable can read it; the button and cursor are
                    // restored so the user can try again.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            loadButton.setEnabled(true);
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            ErrorDialog.showDialog(rootContainer, ResourceManager.getLabel("dialog.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                    ResourceManager.getLabel("dialog.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                        }
                    });
                }
            }
        });
        // load returns at once, and the dialog stays responsive while the worker runs.
        t.start();
    }

    /**
     * Show the progress of the song list being loaded.
     */
    public void onProgressChange(final SongListLoadProgressEvent e) {
        // Called on the loading thread; e is final so the queued runnable can read it, and the bar
        // is changed only on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // A negative total leaves the maximum alone, so only the value moves: total -1
                // with loaded 40 just sets 40.
                if (e.getTotal() >= 0) {
                    progressBar.setMaximum(e.getTotal());
                }
                progressBar.setValue(e.getLoaded());
            }
        });
    }
}
