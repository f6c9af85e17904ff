/*
 * Modal dialog that asks for the password of the library already set in the context. OK, or Enter
 * as the default button, starts a worker thread that checks the password with the server. When the
 * password is accepted, the thread stores it, reads the database to fill in the name, song count
 * and server version, and then opens the database dialog in place of this one. Every change to the
 * dialogs is posted back to the event dispatch thread. Closing through the window button or Escape
 * clears the library info from the context.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Asks the password of the context's library. A right password goes on to the database dialog; a
 * wrong one is said and the dialog stays. Closing it leaves no library.
 */
public class AuthenticationRequiredDialog extends JDialog {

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

    protected JPasswordField passwordField;

    protected JButton okButton;

    /**
     * Request manager to send network commands.
     */
    protected IRequestManager requestManager;

    public AuthenticationRequiredDialog(Context context, Frame rootContainer) {
        // The -1 song count marks a library with no saved count.
        this(context, rootContainer, -1);
    }

    public AuthenticationRequiredDialog(Context context, Frame rootContainer, int cachedSongCount) {
        // Modal, owned by the main frame, with a title in the config's locale.
        super(rootContainer, ResourceManager.getLabel("dialog.authentication.title", context.getConfig().getLocale()), true);
        this.context = context;
        this.rootContainer = rootContainer;
        this.cachedSongCount = cachedSongCount;
        // Gets the shared request manager for the protocol; for "rsp" that is the single
        // RSPRequestManager instance.
        this.requestManager = RequestManagerFactory.getMainRequestManagerInstance(context.getConfig().getMainProtocol());
        initialize();
    }

    /**
     * Initialize components.
     */
    protected void initialize() {
        // The context must already hold the library info, since its ID, host and port are read for
        // the message.
        LibraryInfo libraryInfo = context.getLibraryInfo();
        passwordField = new JPasswordField(15);
        okButton = new JButton(ResourceManager.getLabel("dialog.authentication.button.ok", context.getConfig().getLocale()));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkPassword();
            }
        });

        JPanel fieldsPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        // {0} gets the library ID and {1} gets the host and port joined by a colon.
        fieldsPanel.add(new JLabel(ResourceManager.getLabel("dialog.authentication.message", context.getConfig().getLocale(),
                new String[]{libraryInfo.getLibraryId(), libraryInfo.getHost() + ":" + libraryInfo.getPort()})));
        fieldsPanel.add(passwordField);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);

        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPanel.add(fieldsPanel, BorderLayout.CENTER);
        contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);
        // Pressing Enter in the field presses OK.
        getRootPane().setDefaultButton(okButton);

        // Escape closes the dialog as its close button does
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getRootPane().registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Sending WINDOW_CLOSING runs processWindowEvent, which clears the library info
                // and then applies the dispose set above, so Escape and the close button behave
                // the same.
                dispatchEvent(new WindowEvent(AuthenticationRequiredDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        setLocationRelativeTo(rootContainer);
    }

    /**
     * Enable or disable the dialog while the password is checked.
     */
    protected void enableDialog(boolean enable) {
        passwordField.setEnabled(enable);
        okButton.setEnabled(enable);
        // The wait cursor shows while the worker thread runs.
        setCursor(Cursor.getPredefinedCursor(enable ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /**
     * Check the password on a new thread; when the server takes it, read the database and show
     * the database dialog. The dialogs are changed on the event dispatch thread only.
     */
    protected void checkPassword() {
        // Disabled before the thread starts so that a second OK cannot start a second check; each
        // failure path enables it again.
        enableDialog(false);
        Thread t = new Thread(new Runnable() {

            public void run() {
                LibraryInfo libraryInfo = context.getLibraryInfo();
                // The password is read from the field on the worker thread; the field is disabled,
                // so the user cannot edit it meanwhile.
                String password = new String(passwordField.getPassword());
                try {
                    // The proxy host and port come from the config and are blank for a direct
                    // connection.
                    if (!requestManager.checkAuthentication(libraryInfo.getHost(), libraryInfo.getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort(), password)) {
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                enableDialog(true);
                                JOptionPane.showMessageDialog(AuthenticationRequiredDialog.this, ResourceManager.getLabel("dialog.authentication.wrong.password.message", context.getConfig().getLocale()),
                                        ResourceManager.getLabel("dialog.authentication.wrong.password.title", context.getConfig().getLocale()), JOptionPane.WARNING_MESSAGE);
                            }
                        });
                        // A refused password ends the thread here with the dialog still open, so
                        // the user can try again.
                        return;
                    }
                    // Stored only after the server accepts it, and before the database is read.
                    libraryInfo.setPassword(password);

                    Database database = requestManager.getDatabase(libraryInfo.getHost(), libraryInfo.getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort(), password);
                    // The library info shared through the context is filled in from the database
                    // before the next dialog reads it.
                    libraryInfo.setLibraryName(database.getDatabaseName());
                    libraryInfo.setSongCount(database.getDatabaseItemsCount());
                    context.setServerVersion(database.getServerVersion());
                } catch (final FireflyClientException ex) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            enableDialog(true);
                            ErrorDialog.showDialog(rootContainer, ResourceManager.getLabel("dialog.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                    ResourceManager.getLabel("dialog.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                        }
                    });
                    // The dialog stays open after an error, as it does after a wrong password.
                    return;
                }
                // close this dialog and open the next, on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        dispose();
                        // The next dialog gets the same context and the saved song count, which is
                        // -1 for a new library.
                        new DatabaseDialog(context, rootContainer, cachedSongCount).setVisible(true);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Process the close window event: no library is opened.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Clearing the library info means no library is opened; the event then goes on to the
            // default handling, which disposes the dialog.
            context.setLibraryInfo(null);
        }
        super.processWindowEvent(e);
    }
}
