/*
 * Event that reports whether the user interface is locked (true) or unlocked (false).
 */
package net.ixtevo.client.gui.context.events;

/**
 * Tells that the user interface is locked while a library opens, or unlocked again.
 */
public class InterfaceLockEvent {

    protected boolean locked;

    public InterfaceLockEvent(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
