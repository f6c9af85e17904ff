/*
 * A modal dialog for adding a library: the user enters a library ID for a host and port that are
 * fixed when the dialog is built. On OK, a worker thread rejects the request if the ID is already
 * saved, if any saved library uses the same host and port, or if the ID is blank. Otherwise it
 * asks the server whether authentication is required. On success it stores a LibraryInfo in the
 * shared Context, disposes itself and shows either an AuthenticationRequiredDialog or a
 * DatabaseDialog. Escape, the close box and any unexpected error clear the context's library info
 * instead.
 */
package net.ixtevo.client.gui.applet;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.gui.swing.dialog.AuthenticationRequiredDialog;
import net.ixtevo.client.gui.swing.dialog.DatabaseDialog;
import net.ixtevo.client.gui.swing.dialog.ErrorDialog;
import net.ixtevo.client.gui.swing.dialog.filters.LibraryIdDocumentFilter;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * This dialog is used to set the host to the user's library.
 */
public class NewHostDialog extends JDialog implements PropertyChangeListener {

    /**
     * The dialog title.
     */
    protected String DIALOG_TITLE;

    /**
     * Library host.
     */
    protected String host;

    /**
     * Library port.
     */
    protected int port;

    /**
     * Application context.
     */
    protected Context context;

    /**
     * Default container.
     */
    protected Frame rootContainer;

    /**
     * Library ID field.
     */
    protected JTextField libraryIdField;

    /**
     * Library host.
     */
    protected JTextField hostField;

    /**
     * Library port.
     */
    protected JTextField portField;

    /**
     * OK button.
     */
    protected JButton okButton;

    /**
     * Request manager to send network commands.
     */
    protected IRequestManager requestManager;

    /**
     * Contructor.
     */
    public NewHostDialog(String host, int port, Context context, Frame rootContainer) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until the
        // dialog is hidden or disposed.
        super(rootContainer, true);
        this.host = host;
        this.port = port;
        // The title uses the context parameter, not the field, because this.context is only
        // assigned on the next line.
        this.DIALOG_TITLE = ResourceManager.getLabel("dialog.new.host.title", context.getConfig().getLocale());
        this.context = context;
        this.rootContainer = rootContainer;
        // The request manager is picked by the configured main protocol, and its compression flag
        // is set once here, not per request.
        this.requestManager = RequestManagerFactory.getMainRequestManagerInstance(context.getConfig().getMainProtocol());
        requestManager.setUseHttpCompressionWhenPossible(context.getConfig().isHttpCompressionEnabled());
        // Must run last because initialize reads host, port, DIALOG_TITLE, context and
        // requestManager.
        initialize();
    }

    /**
     * Initialize components.
     */
    protected void initialize() {
        // init dialog
        setTitle(DIALOG_TITLE);

        // The argument is a column count that sizes the preferred width; it does not cap the text
        // length.
        libraryIdField = new JTextField(15);
        Document libraryIdDoc = libraryIdField.getDocument();
        // The default document of a JTextField is a PlainDocument, which extends AbstractDocument,
        // so the filter is normally installed. The check only guards against a replaced document.
        if (libraryIdDoc instanceof AbstractDocument) {
            AbstractDocument adoc = (AbstractDocument) libraryIdDoc;
            adoc.setDocumentFilter(new LibraryIdDocumentFilter(libraryIdField));
        }
        // Selecting all text on focus lets a retyped ID replace the previous attempt after a
        // warning returns focus here.
        libraryIdField.addFocusListener(new FieldFocusListener());

        hostField = new JTextField(15);
        hostField.setText(host);
        // Host and port are shown for information only. The worker reads their text back, so
        // setHost and setPort change what is sent.
        hostField.setEnabled(false);

        portField = new JTextField(6);
        // Concatenating with an empty string turns the int into text, for example 3689 becomes
        // "3689". The worker parses it back with Integer.parseInt.
        portField.setText(port + "");
        portField.setEnabled(false);

        JLabel libraryIdLabel = new JLabel(ResourceManager.getLabel("dialog.new.host.id", context.getConfig().getLocale()));
        JLabel hostLabel = new JLabel(ResourceManager.getLabel("dialog.new.host.host", context.getConfig().getLocale()));
        JLabel portLabel = new JLabel(ResourceManager.getLabel("dialog.new.host.port", context.getConfig().getLocale()));

        okButton = new JButton(ResourceManager.getLabel("dialog.new.host.button.next", context.getConfig().getLocale()));
        okButton.addActionListener(new OKButtonActionListener(this));

        // position of the components
        int margin = 15;
        // Arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
        // insets, ipadx, ipady. Labels sit in column 0 anchored east and fields in column 1
        // anchored west, so each row's label lines up against its field. The 15-pixel margin is
        // applied only on the outer edges.
        GridBagConstraints libraryIdLabelGBC = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(margin, margin, 2, 5), 1, 1);
        GridBagConstraints libraryIdFieldGBC = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, 5, 2, margin), 1, 1);
        GridBagConstraints hostLabelGBC = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, margin, 2, 5), 1, 1);
        GridBagConstraints hostFieldGBC = new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, margin), 1, 1);
        GridBagConstraints portLabelGBC = new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, margin, 2, 5), 1, 0);
        GridBagConstraints portFieldGBC = new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, margin), 1, 0);
        // The button spans both columns (gridwidth 2) and is anchored east, so it ends up under
        // the right edge of the field column, 15 pixels below the port row.
        GridBagConstraints okButtonGBC = new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 5, margin, margin), 1, 1);

        // add components
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(libraryIdLabel, libraryIdLabelGBC);
        getContentPane().add(libraryIdField, libraryIdFieldGBC);
        getContentPane().add(hostLabel, hostLabelGBC);
        getContentPane().add(hostField, hostFieldGBC);
        getContentPane().add(portLabel, portLabelGBC);
        getContentPane().add(portField, portFieldGBC);
        getContentPane().add(okButton, okButtonGBC);

        // Makes Enter in the ID field trigger the same listener as clicking the button.
        getRootPane().setDefaultButton(okButton);

        // With this setting the close box does not hide the dialog. In this class, dispose is
        // called only on Escape and after a successful lookup.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Escape is watched on the two components that can take focus; the host and port fields
        // are disabled and so never receive keys.
        libraryIdField.addKeyListener(new EscapeKeyListener());
        okButton.addKeyListener(new EscapeKeyListener());

        addComponentListener(new ComponentAdapter() {

            // Runs every time the dialog becomes visible, not just the first time, so each showing
            // starts from a cleared context and a focused ID field.
            public void componentShown(ComponentEvent ce) {
                try {
                    // setUndecorated throws once the dialog is displayable, which it is by the
                    // time it is shown. The catch swallows that error so the remaining setup still
                    // runs.
                    NewHostDialog.this.setUndecorated(false);
                } catch (Throwable ignore) {
                }
                center();
                // Clears any library info left from a previous attempt; only a successful OK sets
                // it again.
                context.setLibraryInfo(null);
                getRootPane().setDefaultButton(okButton);
                libraryIdField.requestFocus();
            }
        });

        // Registers on the global UIManager so that look-and-feel switches reach propertyChange
        // below.
        UIManager.addPropertyChangeListener(this);
    }

    /**
     * Center the dialog over the root container.
     */
    protected void center() {
        // pack comes first so that getWidth and getHeight return the preferred size rather than a
        // stale or zero size.
        pack();
        Rectangle rcRect = rootContainer.getBounds();
        // Centers horizontally over the owner. For example, with the owner at x=100 and width 800
        // and the dialog 300 wide, x = 100 + 400 - 150 = 350.
        int x = rcRect.x + (rcRect.width / 2) - (getWidth() / 2);
        int y = rcRect.y + (rcRect.height / 2) - (getHeight() / 2);
        setBounds(x, y, getWidth(), getHeight());
        validate();
    }

    /**
     * Notify the component that a Look and Feel has changed.
     *
     * @param e the event
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Every other UIManager property change is ignored.
        if (e.getPropertyName().equals("lookAndFeel")) {
            // Re-applies the new look and feel to this dialog and all its child components.
            SwingUtilities.updateComponentTreeUI(this);
            return;
        }
    }

    /**
     * Enable or disable the dialog.
     */
    protected void enableDialog(boolean enable) {
        // The enable branch restores the plain title and the default cursor. The disable branch
        // only appends a wait notice to the title; it does not change the cursor.
        if (enable) {
            setTitle(DIALOG_TITLE);
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            setTitle(DIALOG_TITLE + " - " + ResourceManager.getLabel("dialog.new.host.wait", context.getConfig().getLocale()));
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        }
        // Disabling the ID field and the button together stops a second OK, by button or by Enter,
        // while a worker is still running.
        libraryIdField.setEnabled(enable);
        okButton.setEnabled(enable);
        if (enable) {
            libraryIdField.requestFocus();
        }
    }

    /**
     * Action listener for the OK button pressed event.
     */
    class OKButtonActionListener implements ActionListener {

        /**
         * The container of this listener
         */
        protected NewHostDialog dialog;

        /**
         * Contructor.
         */
        public OKButtonActionListener(NewHostDialog dialog) {
            // The outer dialog is passed in explicitly, so enableDialog and dispose are called on
            // it from the nested runnables.
            this.dialog = dialog;
        }

        /**
         * Called when the ok button is pressed.
         */
        public void actionPerformed(ActionEvent e) {
            // Lookups and network requests run on a new thread. Every exit path hands the dialog
            // back to the event dispatch thread, which re-enables it before showing its message.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        // First check: an ID that is already saved is refused, and the warning
                        // shows the ID exactly as typed.
                        if (LibraryManager.libraryExists(libraryIdField.getText())) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    dialog.enableDialog(true);

                                    JOptionPane.showMessageDialog(rootContainer, ResourceManager.getLabel("dialog.new.host.already.exists.message", context.getConfig().getLocale(), new String[]{libraryIdField.getText()}),
                                            ResourceManager.getLabel("dialog.new.host.already.exists.title", context.getConfig().getLocale()), JOptionPane.WARNING_MESSAGE);
                                }
                            });
                            // cancel add
                            return;
                        } else {
                            // check similar libraries
                            String[] librariesWithSameHostAndPort = LibraryManager.seachSavedLibraries(hostField.getText(), Integer.parseInt(portField.getText()));

                            // Any saved library on the same host and port blocks the add, even
                            // when it is saved under a different ID.
                            if (librariesWithSameHostAndPort.length > 0) {
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        dialog.enableDialog(true);

                                        JOptionPane.showMessageDialog(rootContainer, ResourceManager.getLabel("dialog.new.host.similar.already.exists.message", context.getConfig().getLocale()),
                                                ResourceManager.getLabel("dialog.new.host.similar.already.exists.title", context.getConfig().getLocale()), JOptionPane.WARNING_MESSAGE);
                                    }
                                });
                                // cancel add
                                return;
                            }
                        }
                        // This runs after both lookups, so a blank ID is still looked up first.
                        // Trimming makes an ID of only spaces count as empty.
                        if (libraryIdField.getText().trim().length() == 0) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    dialog.enableDialog(true);

                                    JOptionPane.showMessageDialog(rootContainer, ResourceManager.getLabel("dialog.new.host.empty.id.message", context.getConfig().getLocale()),
                                            ResourceManager.getLabel("dialog.new.host.empty.id.title", context.getConfig().getLocale()), JOptionPane.WARNING_MESSAGE);
                                }
                            });
                            // cancel add
                            return;
                        }

                        // check authentication
                        boolean authenticationRequired = false;
                        try {
                            // A non-numeric port text throws NumberFormatException here, which is
                            // not a FireflyClientException, so it reaches the outer Throwable
                            // catch.
                            authenticationRequired = requestManager.isAuthenticationRequired(hostField.getText(), Integer.parseInt(portField.getText()), context.getConfig().getProxyHost(), context.getConfig().getProxyPort());
                        } catch (final FireflyClientException ex) {
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    dialog.enableDialog(true);

                                    ErrorDialog.showDialog(rootContainer,
                                            ResourceManager.getLabel("dialog.new.host.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                            ResourceManager.getLabel("dialog.new.host.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                                }
                            });
                            // Nothing has been stored in the context yet on this path, so
                            // returning needs no cleanup.
                            return;
                        }
                        // show the next dialog
                        LibraryInfo libraryInfo = new LibraryInfo();
                        // The ID is stored trimmed, while the existence check above used the
                        // untrimmed text.
                        libraryInfo.setLibraryId(libraryIdField.getText().trim());
                        libraryInfo.setHost(hostField.getText());
                        libraryInfo.setPort(Integer.parseInt(portField.getText()));
                        libraryInfo.setAuthenticationNeeded(authenticationRequired);
                        // The library info must be in the context before getDatabase below,
                        // because that call reads host, port and password back from it.
                        context.setLibraryInfo(libraryInfo);
                        JDialog nextDialog = null;
                        if (authenticationRequired) {
                            // When the server requires authentication, no database request is made
                            // here.
                            nextDialog = new AuthenticationRequiredDialog(context, rootContainer);
                        } else {
                            // get database
                            Database database = null;
                            try {
                                // Uses the password held in the context's LibraryInfo, which this
                                // method has not set.
                                database = requestManager.getDatabase(context.getLibraryInfo().getHost(), context.getLibraryInfo().getPort(), context.getConfig().getProxyHost(), context.getConfig().getProxyPort(), context.getLibraryInfo().getPassword());
                            } catch (final FireflyClientException ex) {
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        dialog.enableDialog(true);

                                        ErrorDialog.showDialog(rootContainer, ResourceManager.getLabel("dialog.new.host.request.error.message", context.getConfig().getLocale(), new String[]{ex.getMessage()}),
                                                ResourceManager.getLabel("dialog.new.host.request.error.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
                                    }
                                });
                                return;
                            }

                            // set library name and song count
                            context.getLibraryInfo().setLibraryName(database.getDatabaseName());
                            // Name and item count come from the database response, so the next
                            // dialog opens with them already filled in.
                            context.getLibraryInfo().setSongCount(database.getDatabaseItemsCount());
                            // Both possible next dialogs are built on this worker thread and only
                            // shown later, on the event dispatch thread.
                            nextDialog = new DatabaseDialog(context, rootContainer);
                        }

                        // close the current dialog an open the next
                        final JDialog shownDialog = nextDialog;
                        // The final copy lets the anonymous runnable capture the dialog chosen
                        // above.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                dialog.enableDialog(true);
                                // This dialog is disposed before the next one is shown, so the two
                                // are never visible together.
                                dialog.dispose();
                                shownDialog.setVisible(true);
                            }
                        });
                    } catch (final Throwable t) {
                        // cancel add
                        context.setLibraryInfo(null);
                        // Unlike the handled-error paths, this path also clears the library info,
                        // because it may have failed after the info was stored.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                dialog.enableDialog(true);

                                // The message argument becomes " (text)." when the throwable has a
                                // message, and just "." when getMessage is null.
                                ErrorDialog.showDialog(rootContainer, ResourceManager.getLabel("dialog.new.host.unexpected.error.message", context.getConfig().getLocale(), new String[]{t.getMessage() != null ? " (" + t.getMessage() + ")." : "."}),
                                        ResourceManager.getLabel("dialog.new.host.unexpected.error.title", context.getConfig().getLocale()), t, context.getConfig().getLocale());
                            }
                        });
                    }
                }
            });
            // The dialog is disabled on the event dispatch thread before the worker starts, so the
            // lock is in place before any check runs.
            dialog.enableDialog(false);
            t.start();
        }
    }

    /**
     * Process the close window event.
     *
     * @param e the window event
     */
    public void processWindowEvent(WindowEvent e) {
        // Clears the pending library info on a close request. Default handling still follows, and
        // with DO_NOTHING_ON_CLOSE that leaves the dialog open.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            context.setLibraryInfo(null);
        }
        super.processWindowEvent(e);
    }

    /**
     * Listener for ESCAPE key release events.
     */
    class EscapeKeyListener extends KeyAdapter {

        /**
         * Override to catch ESCAPE key release event
         */
        public void keyReleased(KeyEvent e) {
            // Reacts on key release, so one Escape press triggers this once.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                context.setLibraryInfo(null);
                dispose();
            }
        }
    }

    /**
     * Focus listener to select the field content on focus gained.
     */
    class FieldFocusListener extends FocusAdapter {

        /**
         * Called when focus is gained.
         */
        public void focusGained(FocusEvent focusEvent) {
            // The cast holds because this listener is attached only to the library ID field.
            JTextField field = (JTextField) focusEvent.getSource();

            field.selectAll();
        }
    }

    /**
     * Set the host.
     */
    public void setHost(String host) {
        // Updates only the displayed text; the host field set by the constructor keeps its old
        // value.
        hostField.setText(host);
    }

    /**
     * Set the port.
     */
    public void setPort(int port) {
        // The text must stay numeric, because the worker parses it with Integer.parseInt.
        portField.setText(port + "");
    }
}
