/*
 * A settings form for the server connection: host, port, server instance and an SSL checkbox. It
 * is filled from the PublicSettings singleton when built. OK writes the fields back and Cancel
 * discards them, and both return to the screen it was opened from. Every command also resets the
 * session timer first.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ConnectionSettingsScreen extends Form implements CommandListener, HierarchyScreen {

	/**
	 * The screen that OK and Cancel return to, also reported through getParentScreen.
	 */
	private Displayable parentScreen;

	private TextFieldExt hostField;
	private TextFieldExt portField;
	private TextFieldExt serverInstanceField;
	private ChoiceGroup sslField;

	protected final static int HOST_MAX_LENGTH = 50;
	/**
	 * Five digits are enough for any TCP port up to 65535.
	 */
	protected final static int PORT_MAX_LENGTH = 5;
	protected final static int SERVER_INSTANCE_MAX_LENGTH = 50;

	public ConnectionSettingsScreen( Displayable parentScreen ) {
		super( Resources.get( Resources.CONNECTION_SETTINGS ) );

		this.parentScreen = parentScreen;

		// Add commands
		addCommand( Commands.getOkCommand() );
		// commandAction tells these apart by identity, so Commands must hand back the same
		// instances on each call.
		addCommand( Commands.getCancelCommand() );
		setCommandListener( this );

		// Host
		hostField = new TextFieldExt( Resources.get( Resources.HOST ), HOST_MAX_LENGTH, TextField.URL );
		append( hostField );

		// Port
		portField = new TextFieldExt( Resources.get( Resources.PORT ), PORT_MAX_LENGTH, TextField.NUMERIC );
		append( portField );

		// Server instance
		serverInstanceField = new TextFieldExt( Resources.get( Resources.SERVER_INSTANCE ), SERVER_INSTANCE_MAX_LENGTH, TextField.URL );
		append( serverInstanceField );

		// SSL
		sslField = new ChoiceGroup( null, ChoiceGroup.MULTIPLE );
		sslField.append( "SSL", null );
		append( sslField );

		// Runs after all fields are appended, because load writes into them.
		load();
	}

	private void load() {

		// Host
		String host = PublicSettings.getInstance().getHost();
		// A null host leaves the field empty instead of showing text.
		if ( host != null ) {
			hostField.setString( host );
		}

		// Port
		int port = PublicSettings.getInstance().getPort();
		// The port has no null case and is always shown, even when it is 0.
		portField.setString( Integer.toString( port ) );

		// Server instance
		String serverInstance = PublicSettings.getInstance().getServerInstance();
		if ( serverInstance != null ) {
			serverInstanceField.setString( serverInstance );
		}

		// SSL
		boolean ssl = PublicSettings.getInstance().getSsl();
		sslField.setSelectedIndex( 0, ssl );
	}

	private void save() {

		// Host
		String hostText = hostField.getString();
		// Clearing a field keeps the stored value rather than storing an empty one; the server
		// instance below works the same way.
		if ( hostText.length() > 0 ) {
			PublicSettings.getInstance().setHost( hostText );
		}

		// Port
		String portText = portField.getString();
		// The -1 sentinel survives a failed parse, so an empty or malformed field stores nothing.
		// For example, "" stays -1 and is skipped, "8080" is stored, and "-3" parses but fails the
		// check.
		int port = -1;
		try {
			port = Integer.parseInt( portText );
		} catch ( NumberFormatException e ) {}
		if ( port >= 0 ) {
			PublicSettings.getInstance().setPort( port );
		}

		// Server instance
		String serverInstanceText = serverInstanceField.getString();
		if ( serverInstanceText.length() > 0 ) {
			PublicSettings.getInstance().setServerInstance( serverInstanceText );
		}

		// SSL
		boolean ssl = sslField.isSelected( 0 );
		PublicSettings.getInstance().setSsl( ssl );
	}

	// HierarchyScreen

	public Displayable getParentScreen() {
		return parentScreen;
	}

	// CommandListener

	public void commandAction( Command c, Displayable d ) {
		SessionTimer.reset();

		// Ok
		if ( c == Commands.getOkCommand() ) {
			save();
			DisplayController.setCurrentScreen( parentScreen );
		// Cancel
		} else if ( c == Commands.getCancelCommand() ) {
			DisplayController.setCurrentScreen( parentScreen );
		}
	}
}
