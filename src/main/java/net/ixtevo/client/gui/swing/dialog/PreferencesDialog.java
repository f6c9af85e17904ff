/*
 * A modal dialog edits the proxy, compression and Last.fm settings with one labelled field per
 * setting in a two-column grid. setVisible refills the fields from the config every time the
 * dialog opens, so edits dropped by Cancel or Escape are gone on the next opening. OK writes the
 * fields back into the config, passes the compression flag to the main request manager and saves
 * the config. The dialog closes only when that save succeeds; otherwise an error box is shown over
 * it and the edits stay in place.
 */
package net.ixtevo.client.gui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Edits the config: proxy, HTTP compression and Last.fm account. OK stores and saves the values;
 * Cancel and Escape change nothing.
 */
public class PreferencesDialog extends JDialog {

    /**
     * Application context.
     */
    protected Context context;

    /**
     * Default container.
     */
    protected Frame rootContainer;

    protected JTextField proxyHostField = new JTextField(15);

    protected JTextField proxyPortField = new JTextField(6);

    protected JCheckBox httpCompressionCheckBox = new JCheckBox();

    protected JTextField lastFmUsernameField = new JTextField(15);

    /**
     * Read with getPassword, which returns a char array.
     */
    protected JPasswordField lastFmPasswordField = new JPasswordField(15);

    protected JButton okButton;

    protected JButton cancelButton;

    /**
     * initialize builds the components but leaves them empty; setVisible fills them.
     */
    public PreferencesDialog(Context context, Frame rootContainer) {
        super(rootContainer, ResourceManager.getLabel("dialog.preferences.title", context.getConfig().getLocale()), true);
        this.context = context;
        this.rootContainer = rootContainer;
        initialize();
    }

    /**
     * Initialize components.
     */
    protected void initialize() {
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 10, 5));
        // Rows appear in the order they are added.
        addField(fieldsPanel, "dialog.preferences.proxy.host", proxyHostField);
        addField(fieldsPanel, "dialog.preferences.proxy.port", proxyPortField);
        addField(fieldsPanel, "dialog.preferences.http.compression", httpCompressionCheckBox);
        addField(fieldsPanel, "dialog.preferences.lastfm.username", lastFmUsernameField);
        addField(fieldsPanel, "dialog.preferences.lastfm.password", lastFmPasswordField);

        okButton = new JButton(ResourceManager.getLabel("dialog.preferences.button.ok", context.getConfig().getLocale()));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        cancelButton = new JButton(ResourceManager.getLabel("dialog.preferences.button.cancel", context.getConfig().getLocale()));
        // One listener serves both Cancel and Escape, so both close without touching the config.
        ActionListener closeListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        cancelButton.addActionListener(closeListener);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        JPanel contentPanel = new JPanel(new BorderLayout(5, 15));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPanel.add(fieldsPanel, BorderLayout.CENTER);
        contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);
        // Enter presses OK, which saves.
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getRootPane().registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Not placed here: setVisible centres it over the root container on every opening.
        pack();
    }

    /**
     * A label and its field make one row of the two-column grid.
     */
    protected void addField(JPanel panel, String labelKey, JComponent field) {
        panel.add(new JLabel(ResourceManager.getLabel(labelKey, context.getConfig().getLocale())));
        panel.add(field);
    }

    /**
     * Show the dialog with the config's current values.
     */
    public void setVisible(boolean visible) {
        // Fields are reset only on showing; hiding leaves them as they are.
        if (visible) {
            Config config = context.getConfig();
            proxyHostField.setText(config.getProxyHost());
            proxyPortField.setText(config.getProxyPort());
            httpCompressionCheckBox.setSelected(config.isHttpCompressionEnabled());
            lastFmUsernameField.setText(config.getLastFmUsername());
            lastFmPasswordField.setText(config.getLastFmPassword());
            setLocationRelativeTo(rootContainer);
        }
        super.setVisible(visible);
    }

    /**
     * Store the values in the config and save it.
     */
    protected void save() {
        Config config = context.getConfig();
        // Host, port and username are trimmed; the password is kept as typed, spaces included.
        config.setProxyHost(proxyHostField.getText().trim());
        config.setProxyPort(proxyPortField.getText().trim());
        config.setHttpCompressionEnabled(httpCompressionCheckBox.isSelected());
        config.setLastFmUsername(lastFmUsernameField.getText().trim());
        config.setLastFmPassword(new String(lastFmPasswordField.getPassword()));
        // The main request manager keeps its own copy of the flag, so it is set here as well as in
        // the config.
        RequestManagerFactory.getMainRequestManagerInstance(config.getMainProtocol()).setUseHttpCompressionWhenPossible(config.isHttpCompressionEnabled());
        try {
            // The config keeps the new values even when saving fails; the dialog then stays open
            // behind the error box.
            config.save();
            dispose();
        } catch (FireflyClientException ex) {
            // The exception's message is shown as is, under the dialog's own title.
            ErrorDialog.showDialog(rootContainer, ex.getMessage(), ResourceManager.getLabel("dialog.preferences.title", context.getConfig().getLocale()), ex, context.getConfig().getLocale());
        }
    }
}
