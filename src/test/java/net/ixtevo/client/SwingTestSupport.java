/*
 * Drives the Swing interface from the test thread. It queues clicks on the event thread, polls for
 * windows, playlists and message boxes until a timeout, and finds components by type and by
 * position in the layout. Because clicks are queued and not awaited, a modal dialog that a click
 * opens never blocks the test, which then waits for the dialog with waitForWindow.
 */
package net.ixtevo.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.ixtevo.client.gui.context.Context;

/**
 * What the Swing tests do as a user would: click, wait for a window, read a message box.
 */
public class SwingTestSupport {

    /**
     * Milliseconds each wait keeps polling before it fails with an AssertionError: 15000 gives 15
     * seconds.
     */
    private static final long TIMEOUT = 15000;

    /**
     * Point user.home at a new temporary folder, so that the client's folder starts empty.
     */
    public static void newUserHome() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Click as the user does, on the event thread, without waiting for what the click opens.
     */
    public static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Click the item of that text in the menu, once the menu has been opened.
     */
    public static void clickMenuItem(final JMenu menu, String text) throws Exception {
        // Selecting and then deselecting the menu on the event thread fires its menu listeners, so
        // items built when the menu opens exist before the search. invokeAndWait holds the loop
        // back until that is done.
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                menu.setSelected(true);
                menu.setSelected(false);
            }
        });
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // getItem gives null for separators, hence the null check. The first item whose text
            // matches is clicked.
            if (item != null && text.equals(item.getText())) {
                click(item);
                return;
            }
        }
        throw new AssertionError("No menu item " + text);
    }

    /**
     * @return the first window shown of that type, holding a component of the other type when one
     *         is given
     */
    public static Window waitForWindow(Class type, Class componentType) throws Exception {
        // The first check runs at once. The sleep only comes between rounds, every 50 ms.
        for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (type.isInstance(windows[i]) && windows[i].isShowing() && (componentType == null || find(windows[i], componentType, 0) != null)) {
                    return windows[i];
                }
            }
        }
        throw new AssertionError("No " + type.getName() + " shown");
    }

    /**
     * Wait for a message box, close it and give its message.
     */
    public static Object closeMessage() throws Exception {
        Window dialog = waitForWindow(Window.class, JOptionPane.class);
        Object message = ((JOptionPane) find(dialog, JOptionPane.class, 0)).getMessage();
        // Disposing ends the dialog's modal wait without pressing a button, so the code that
        // showed it carries on.
        dialog.dispose();
        return message;
    }

    public static void waitForPlaylists(Context context, int count) throws Exception {
        // The count must match exactly: more playlists than asked for also keep the wait going
        // until the timeout.
        for (long end = System.currentTimeMillis() + TIMEOUT; context.getPlaylists().size() != count; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(context.getPlaylists().size() + " playlists, not " + count);
            }
        }
    }

    /**
     * @return the component of that type at that index, in the order they are laid out
     */
    public static Component find(Container container, Class type, int index) {
        List found = new ArrayList();
        collect(container, type, found);
        // An index past the last match gives null, not an exception.
        return index < found.size() ? (Component) found.get(index) : null;
    }

    private static void collect(Container container, Class type, List found) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            // A match that is itself a container is still searched, so nested matches follow their
            // parent in depth-first order.
            if (type.isInstance(components[i])) {
                found.add(components[i]);
            }
            if (components[i] instanceof Container) {
                collect((Container) components[i], type, found);
            }
        }
    }

    /**
     * Close every window, those a failed test left open too.
     */
    public static void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                // Window.getWindows lists the application's windows, shown or hidden, so leftovers
                // of earlier tests are closed as well.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }
}
