/*
 * Menu action handler that shows a preferences dialog supplied through the constructor, so each
 * click reopens the same dialog instance together with whatever state it already holds.
 */
package net.ixtevo.client.gui.swing.menu.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.ixtevo.client.gui.swing.dialog.PreferencesDialog;

public class PreferencesMenuActionListener implements ActionListener {

   // Attributes
   protected Frame rootContainer;
   protected PreferencesDialog preferencesDialog;

   /**
    * Create a new PreferencesMenuActionListener instance.
    */
   public PreferencesMenuActionListener(PreferencesDialog preferencesDialog, Frame rootContainer) {
      this.preferencesDialog = preferencesDialog;
      this.rootContainer = rootContainer;
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
      // The event is ignored; the dialog must be non-null when the listener fires, since it is
      // called without a check.
      this.preferencesDialog.setVisible(true);
   }

}
