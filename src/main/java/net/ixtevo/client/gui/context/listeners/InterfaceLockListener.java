/*
 * Callback that Context calls for every interface lock change, in the order the listeners were
 * added.
 */
package net.ixtevo.client.gui.context.listeners;

import java.util.EventListener;

import net.ixtevo.client.gui.context.events.InterfaceLockEvent;

/**
 * Listener of the user interface lock.
 */
public interface InterfaceLockListener extends EventListener {

    public void onInterfaceLockChange(InterfaceLockEvent e);
}
