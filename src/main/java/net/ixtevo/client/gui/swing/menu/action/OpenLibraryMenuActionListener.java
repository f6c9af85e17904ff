/*
 * Opens a saved library from a menu click by running the work on a new thread, so the click
 * handler returns at once. The thread resets the shared Context, locks the interface, loads the
 * saved library record, asks the host whether authentication is required and whether the stored
 * password is accepted. It then shows an authentication dialog, or fetches the database, records
 * its item count and server version, and shows the database dialog; any failure shows an error
 * dialog and ends the run.
 */
package net.ixtevo.client.gui.swing.menu.action;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.controller.request.RequestManagerFactory;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.gui.context.events.InterfaceLockEvent;
import net.ixtevo.client.gui.swing.dialog.AuthenticationRequiredDialog;
import net.ixtevo.client.gui.swing.dialog.DatabaseDialog;
import net.ixtevo.client.gui.swing.dialog.ErrorDialog;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.tools.FireflyClientException;

public class OpenLibraryMenuActionListener implements ActionListener {

   // Attributes
   protected Frame rootContainer;
   /**
    * Identifier used to load the saved library record; fixed for the lifetime of the listener.
    */
   protected String libraryId;
   protected Context context;
   protected IRequestManager requestManager;

   /**
    * Create a new OpenLibraryMenuActionListener instance.
    */
   public OpenLibraryMenuActionListener(Context context, String libraryId, Frame rootContainer) {
      this.libraryId = libraryId;
      this.context = context;
      this.rootContainer = rootContainer;
      // The request manager is resolved once, from the main protocol configured at construction
      // time, so a later protocol change does not reach this listener.
      this.requestManager = RequestManagerFactory.getMainRequestManagerInstance(context.getConfig().getMainProtocol());
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
	  // Launch the opening process in a new thread in order to avoid to block the User Interface
	  Thread t = new Thread(
	  	new Runnable() {
	  	   public void run() {
	  	  	  // STEP1 - Reset the context
	  	  	  context.reset();
	  	   
		  	  // STEP2 - Disable the user interface
		  	  context.fireInterfaceLockChange(new InterfaceLockEvent(true));
		  	  rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  	  
		  	  // STEP3 - Load the associated LibraryInfo object
		  	  LibraryInfo libraryInfo = null;
		  	  // This outer try covers steps 3 to 7 so that unchecked exceptions and errors also
		  	  // reach the unexpected-error dialog, and its finally unlocks the interface on every
		  	  // exit, including the early returns below.
		  	  try {
		  	  try {
		  		 // If the saved record cannot be loaded, the run ends here before any request is
		  		 // sent to a host.
		  		 libraryInfo = LibraryManager.loadSavedLibraryInfos(libraryId);
		  	  } catch (FireflyClientException ex) {
		  		 ErrorDialog.showDialog(rootContainer,
		  						 		ResourceManager.getLabel("dialog.open.library.opening.error.message", context.getConfig().getLocale(), //$NON-NLS-1$
		  														new String[] { ex.getMessage() }),
										ResourceManager.getLabel("dialog.open.library.opening.error.title", context.getConfig().getLocale()), //$NON-NLS-1$
										ex,
										context.getConfig().getLocale());
		  		 rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  		 return;
		  	  }
		  	   
		  	  // STEP4 - Check if an authentication is required
		  	  boolean authenticationNeeded = false;
		  	  try {
		  	 	 authenticationNeeded =  requestManager.isAuthenticationRequired(libraryInfo.getHost(),
		   																   	  libraryInfo.getPort(),
		   																   	  context.getConfig().getProxyHost(),
		   																   	  context.getConfig().getProxyPort());
		  	  } catch (FireflyClientException ex) {
		  		 ErrorDialog.showDialog(rootContainer,
						 		        ResourceManager.getLabel("dialog.open.library.opening.error.message", context.getConfig().getLocale(), //$NON-NLS-1$
						 		        		                new String[] { ex.getMessage() }),
										ResourceManager.getLabel("dialog.open.library.opening.error.title", context.getConfig().getLocale()), //$NON-NLS-1$
										ex,
										context.getConfig().getLocale());
		  		 rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		 		 return;
		  	  }
		  	  libraryInfo.setAuthenticationNeeded(authenticationNeeded);
		  	  // Captured before step 7 overwrites the song count with the server's item count, so
		  	  // both dialogs receive the count that was saved with the library.
		  	  int cachedSongCount = libraryInfo.getSongCount();
		  	   
		  	  // STEP5 - Set the current library
		  	  context.setLibraryInfo(libraryInfo);
		  	   
		  	  // STEP6 - Check if a password is needed
		  	  boolean usePassword = authenticationNeeded;
		  	  // usePassword ends true only when authentication is required and the server rejects
		  	  // the stored password: required plus checkAuthentication returning false gives true,
		  	  // required plus an accepted password gives false, and when not required the check is
		  	  // skipped and it stays false.
		  	  if(usePassword) {
		  		 try {
		  	  	 	// Check if the server rejects to open the library with the current password
		  			 usePassword = !requestManager.checkAuthentication(libraryInfo.getHost(),
					  							 					  libraryInfo.getPort(),
		   														 	  context.getConfig().getProxyHost(),
		   														 	  context.getConfig().getProxyPort(),
		   														 	  context.getLibraryInfo().getPassword());
		  	  	 } catch (FireflyClientException ex) {
		  	  		ErrorDialog.showDialog(rootContainer,
						 	     		    ResourceManager.getLabel("dialog.open.library.request.error.message", context.getConfig().getLocale(), //$NON-NLS-1$
						 	     		    														new String[] { ex.getMessage() }),
											ResourceManager.getLabel("dialog.open.library.request.error.title", context.getConfig().getLocale()), //$NON-NLS-1$
											ex,
											context.getConfig().getLocale());
		  	  		rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  			return;
		  	  	 }
		  	  }
		  	   
		  	  // STEP7 - According to the result, first display an authentication dialog or immediately open the database dialog.
		  	  JDialog nextDialog = null;
		  	  // This path returns right after showing the authentication dialog without fetching
		  	  // the database; the finally block still runs.
		  	  if(usePassword) {
		  		 // Show the authentication required dialog
		  		 nextDialog = new AuthenticationRequiredDialog(context, rootContainer, cachedSongCount);
		  		 nextDialog.setVisible(true);
		  		 return;
		  	  } else {
		  		 // Open the database
		  	   	 Database database = null;
		  	   	 try {
		  	   		database = requestManager.getDatabase(libraryInfo.getHost(),
		  													  			  libraryInfo.getPort(),
		  														  		  context.getConfig().getProxyHost(),
		  														  		  context.getConfig().getProxyPort(),
		  														  		  context.getLibraryInfo().getPassword());
		  	   		// The server's item count replaces the cached count on the record held by the
		  	   		// context.
		  	   		context.getLibraryInfo().setSongCount(database.getDatabaseItemsCount());
		  	   		context.setServerVersion(database.getServerVersion());
		  	   	 } catch(FireflyClientException ex) {
		  	   		ex.printStackTrace();
		  	   		ErrorDialog.showDialog(rootContainer,
		  	   							    ResourceManager.getLabel("dialog.open.library.request.error.message", context.getConfig().getLocale(), //$NON-NLS-1$
		  	   							    														new String[] { ex.getMessage() }),
											ResourceManager.getLabel("dialog.open.library.request.error.title", context.getConfig().getLocale()), //$NON-NLS-1$
											ex,
											context.getConfig().getLocale());
		  	   		rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  	   		return;
		  	   	 }
		  		 
		  		 // Show the database dialog
		  	   	 nextDialog = new DatabaseDialog(context, rootContainer, cachedSongCount);
		  	   	 nextDialog.setVisible(true);
		  	  }
	  	   } catch(Throwable t) {
	  		  // Display the error message
	  		  ErrorDialog.showDialog(rootContainer,
	  	   							   ResourceManager.getLabel("dialog.open.library.unexpected.error.message", context.getConfig().getLocale(), //$NON-NLS-1$
	  	   								  											   new String[] { (t.getMessage() != null) ? " (" + t.getMessage() + ")." : "." }), //$NON-NLS-1$ //$NON-NLS-2$
										ResourceManager.getLabel("dialog.open.library.unexpected.error.title", context.getConfig().getLocale()), //$NON-NLS-1$
										t,
										context.getConfig().getLocale());
	   	 	 // The message argument above is " (text)." when the Throwable has a message, for
	   	 	 // example " (timeout).", and only "." when it has none; returning here still runs the
	   	 	 // finally block.
	   	 	 return;
	  	   } finally {
	  		  // Enable back the user interface
	  		  context.fireInterfaceLockChange(new InterfaceLockEvent(false));
			  // Undoes the lock and wait cursor set in step 2 whichever way the try exits, then
			  // shows the frame and requests focus for it.
			  rootContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			  rootContainer.setVisible(true);
			  rootContainer.requestFocus();
	  	   }
	   }
	  });
      // Nothing waits for this thread, so actionPerformed finishes before the library is opened.
      t.start();
   }

}
