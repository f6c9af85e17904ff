/*
 * Shows a modal error box whose body is the message, a localized details label and a scrollable,
 * read-only copy of the throwable's stack trace.
 */
package net.ixtevo.client.gui.swing.dialog;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.ixtevo.client.controller.ResourceManager;

/**
 * Error message box: the message, then the details of the error.
 */
public class ErrorDialog {

    /**
     * Show the message box over the root container; returns when the user closes it.
     */
    public static void showDialog(Frame rootContainer, String message, String title, Throwable t, Locale locale) {
        // The trace is printed into a string so it can fill the text area.
        StringWriter stackTrace = new StringWriter();
        t.printStackTrace(new PrintWriter(stackTrace));
        // 8 rows by 50 columns; the scroll pane keeps a long trace from growing the box.
        JTextArea detailsArea = new JTextArea(stackTrace.toString(), 8, 50);
        detailsArea.setEditable(false);

        Object[] content = new Object[]{message, ResourceManager.getLabel("dialog.error.details", locale), new JScrollPane(detailsArea)};
        // JOptionPane lays out the array's elements top to bottom.
        JOptionPane.showMessageDialog(rootContainer, content, title, JOptionPane.ERROR_MESSAGE);
    }
}
