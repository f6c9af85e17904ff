/*
 * Menu action handler that shows a host dialog supplied through the constructor, so the same
 * dialog instance is reopened on every click instead of a new one being built.
 */
package net.ixtevo.client.gui.swing.menu.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.ixtevo.client.gui.applet.NewHostDialog;

public class NewLibraryMenuActionListener implements ActionListener {

   // Attributes
   protected Frame rootContainer;
   protected NewHostDialog newHostDialog;

   /**
    * Create a new NewLibraryMenuActionListener instance.
    */
   public NewLibraryMenuActionListener(NewHostDialog newHostDialog, Frame rootContainer) {
      // The dialog must be non-null by the time the menu fires, because actionPerformed calls it
      // without a check.
      this.newHostDialog = newHostDialog;
      this.rootContainer = rootContainer;
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
      // Display the 'connect' dialog
      this.newHostDialog.setVisible(true);
   }

}
