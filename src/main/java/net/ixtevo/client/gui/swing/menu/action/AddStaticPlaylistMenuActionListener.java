/*
 * Menu action handler that forwards each click to the shared Context, which is stored at
 * construction together with the owning frame.
 */
package net.ixtevo.client.gui.swing.menu.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.ixtevo.client.gui.context.Context;

public class AddStaticPlaylistMenuActionListener implements ActionListener {

   // Attributes
   protected Frame rootContainer;
   protected Context context;

   /**
    * Create a new AddStaticPlaylistMenuActionListener instance.
    */
   public AddStaticPlaylistMenuActionListener(Context context, Frame rootContainer) {
      this.context = context;
      this.rootContainer = rootContainer;
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
      // The event is not inspected, so every firing of this listener makes one
      // createStaticPlaylist call.
      this.context.createStaticPlaylist();
   }

}
