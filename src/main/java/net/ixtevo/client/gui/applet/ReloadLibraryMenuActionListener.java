/*
 * Reopens, on a background thread, the saved library that matches the applet's host and port, then
 * shows the dialog for loading it. The host and port come from the applet's document base, and
 * non-blank "host" or "port" applet parameters replace them. The first saved ID for that pair is
 * loaded, and the server is asked whether authentication is needed and, if so, whether the stored
 * password passes. Then either an authentication dialog opens, or the database is fetched and a
 * database dialog opens, each given the song count saved before the reload. The context is reset
 * and the interface locked for the duration.
 */
package net.ixtevo.client.gui.applet;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JDialog;

import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.gui.context.events.InterfaceLockEvent;
import net.ixtevo.client.gui.swing.dialog.AuthenticationRequiredDialog;
import net.ixtevo.client.gui.swing.dialog.DatabaseDialog;
import net.ixtevo.client.gui.swing.dialog.ErrorDialog;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Listener for the "reload library from server" menu pressed event.
 */
public class ReloadLibraryMenuActionListener implements ActionListener {

    /**
     * Default container.
     */
    protected Frame rootContainer;

    /**
     * Application context.
     */
    protected Context context;

    /**
     * Request manager to send network commands.
     */
    protected IRequestManager requestManager;

    /**
     * Contructor.
     *
     * @param context       the context
     * @param rootContainer the root container
     */
    public ReloadLibraryMenuActionListener(Context context, Frame rootContainer) {
        this.context = context;
        this.rootContainer = rootContainer;
        // The request manager is chosen once, by the configured main protocol, and reused for
        // every reload.
        this.requestManager = RequestManagerFactory.getMainRequestManagerInstance(context.getConfig().getMainProtocol());
    }

    /**
     * Called when the source is activated.
     */
    public void actionPerformed(ActionEvent e) {
        // All lookups and network calls run off the event dispatch thread; error and next dialogs
        // are shown directly from this thread.
        Thread t = new Thread(new Runnable() {

            public void run() {
                // Resets the context before locking the interface, so the old library's state is
                // gone before the lock event fires.
                context.reset();
                context.fireInterfaceLockChange(new InterfaceLockEvent(true));
                rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    // get current library information
                    URL documentBase = context.getAppletObject().getDocumentBase();
                    String host = documentBase.getHost();
                    // URL.getPort returns -1 when the document URL has no explicit port. That -1
                    // is kept unless a "port" parameter overrides it.
                    int port = documentBase.getPort();

                    // A parameter containing only spaces is ignored. A non-blank one is used
                    // untrimmed.
                    if (context.getAppletObject().getParameter("host") != null && context.getAppletObject().getParameter("host").trim().length() > 0) {
                        host = context.getAppletObject().getParameter("host");
                    }
                    if (context.getAppletObject().getParameter("port") != null && context.getAppletObject().getParameter("port").trim().length() > 0) {
                        try {
                            // An unparsable value such as "abc" is dropped, and the port from the
                            // document base stays in effect.
                            port = Integer.parseInt(context.getAppletObject().getParameter("port"));
                        } catch (Exception ex) {
                            // ignore errors
                        }
                    }

                    // find the saved library for this host and port
                    String[] libraryIds = LibraryManager.seachSavedLibraries(host, port);
                    LibraryInfo libraryInfo = null;
                    boolean authenticationRequired = false;
                    // If no saved library matches, libraryIds is empty and libraryIds[0] throws
                    // ArrayIndexOutOfBoundsException. The outer Throwable catch reports that as an
                    // unexpected error.
                    try {
                        // load library infos
                        libraryInfo = LibraryManager.loadSavedLibraryInfos(libraryIds[0]);

                        authenticationRequired = false;
                    } catch (FireflyClientException ex) {
                        ErrorDialog.showDialog(rootContainer,
                                ResourceManager.getLabel("dialog.open.library.opening.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                ResourceManager.getLabel("dialog.open.library.opening.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                        // Returning here still runs the finally block, which unlocks the interface
                        // and restores the cursor again.
                        rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    // check authentication
                    try {
                        // Authentication is checked against the saved host and port, not the
                        // values read from the applet.
                        authenticationRequired = requestManager.isAuthenticationRequired(libraryInfo.getHost(), libraryInfo.getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort());
                    } catch (FireflyClientException ex) {
                        ErrorDialog.showDialog(rootContainer,
                                ResourceManager.getLabel("dialog.open.library.opening.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                ResourceManager.getLabel("dialog.open.library.opening.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                        rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    libraryInfo.setAuthenticationNeeded(authenticationRequired);

                    // open the library
                    // save the current song count
                    int cachedSongCount = libraryInfo.getSongCount();
                    // The info goes into the context first, because checkAuthentication and
                    // getDatabase read the password back from it.
                    context.setLibraryInfo(libraryInfo);
                    boolean needToCheckPassword = authenticationRequired;
                    if (needToCheckPassword) {
                        try {
                            // needToCheckPassword stays true only when the server requires
                            // authentication and rejects the stored password. For example,
                            // required=true with an accepted password gives false, so the database
                            // is fetched directly.
                            needToCheckPassword = !requestManager.checkAuthentication(libraryInfo.getHost(), libraryInfo.getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort(), context.getLibraryInfo().getPassword());
                        } catch (FireflyClientException ex) {
                            ErrorDialog.showDialog(rootContainer,
                                    ResourceManager.getLabel("dialog.open.library.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                    ResourceManager.getLabel("dialog.open.library.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                            rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            return;
                        }
                    }

                    JDialog nextDialog = null;
                    if (needToCheckPassword) {
                        // The count saved from the stored info is passed on, because it is read
                        // before any server data can change it.
                        nextDialog = new AuthenticationRequiredDialog(context, rootContainer, cachedSongCount);
                        nextDialog.setVisible(true);
                    } else {
                        // get database
                        Database database = null;
                        try {
                            database = requestManager.getDatabase(libraryInfo.getHost(), libraryInfo.getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort(), context.getLibraryInfo().getPassword());
                            // Overwrites the stored song count with the server's current count;
                            // cachedSongCount still holds the earlier value.
                            context.getLibraryInfo().setSongCount(database.getDatabaseItemsCount());
                            context.setServerVersion(database.getServerVersion());
                        } catch (FireflyClientException ex) {
                            ex.printStackTrace();
                            ErrorDialog.showDialog(rootContainer,
                                    ResourceManager.getLabel("dialog.open.library.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                    ResourceManager.getLabel("dialog.open.library.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                            rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            return;
                        }

                        nextDialog = new DatabaseDialog(context, rootContainer, cachedSongCount);
                        nextDialog.setVisible(true);
                    }
                } catch (Throwable t) {
                    // Catches anything not handled above, including a failed lookup or a null
                    // library info, and reports it using the same message suffix rule: " (text)."
                    // or ".".
                    ErrorDialog.showDialog(rootContainer, ResourceManager.getLabel("dialog.open.library.unexpected.error.message", context.getConfig().getLocale(), new String[]{t.getMessage() != null ? " (" + t.getMessage() + ")." : "."}),
                            ResourceManager.getLabel("dialog.open.library.unexpected.error.title", context.getConfig().getLocale()), t, context.getConfig().getLocale());
                } finally {
                    // Runs on every path, including the early returns, so the interface is always
                    // unlocked.
                    context.fireInterfaceLockChange(new InterfaceLockEvent(false));
                    rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    // give the focus to the main application
                    rootContainer.setVisible(true);
                    rootContainer.requestFocus();
                }
            }
        });
        t.start();
    }
}
