/*
 * File storage for the client under a data directory taken from Resources, with fixed subfolders
 * for mails, attachments, contacts, appointments, tasks and temp files. A lazily built singleton
 * creates the folder tree once. Text and byte streams are saved and loaded by folder type plus
 * relative name, in chunks that can pass through a shared Triple-DES cipher keyed from the login
 * password. The password must be set through isPasswordOk or setLogin before any encrypted call,
 * because getKey reads it. Failures are logged and swallowed rather than thrown.
 */
package org.fenmetor.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class DataAccess {

	private static DataAccess instance;

	private BufferedBlockCipher cipher = null;

	private static final int KEY_LENGTH = 24;
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Chunk size used when reading stored files back. It equals BUFFER_SIZE until initCrypto sets
	 * it to the cipher's output size for one full BUFFER_SIZE chunk.
	 */
	private static int ENCRYPTED_BUFFER_SIZE = BUFFER_SIZE;

	private static String baseDir;

	private static String mailBaseDir;

	private static String inboxDir;
	private static String sentDir;
	private static String draftsDir;

	private static String attachmentDir;

	private static String tempDir;

	private static String contactsDir;

	private static String appointmentDir;

	private static String taskDir;

	private LogScreen logger = LogScreen.getInstance();

	private String userName;
	private String password;

	private boolean cryptoInitialized = false;

	/**
	 * While true, every read and write bypasses the cipher whatever the encrypt flag says, so
	 * files hold plain bytes.
	 */
	private boolean debug = true;

	public final static int BASE			= 0;
	public final static int ATTACHMENT		= 1;
	public final static int MAIL			= 2;
	public final static int CONTACT			= 6;
	public final static int APPOINTMENT		= 7;
	public final static int TASK			= 8;
	public final static int TEMP			= 9;

	public static final String FILE_USER_NAME = "user";
	public static final String FILE_LOGIN = "login";

	/**
	 * A cipher output array is sized by getOutputSize, which can exceed the bytes really produced,
	 * so the valid length travels with it. For example, decrypting a 2056-byte chunk allocates
	 * 2056 but yields 2048.
	 */
	private class CryptoResult {
		private byte[] data;
		private int len;

		public CryptoResult( byte[] data, int len ) {
			this.data = data;
			this.len = len;
		}

		public byte[] getData() {
			return data;
		}

		public int getLength() {
			return len;
		}
	}

	private DataAccess() {
		initDirectories();
	}

	public static DataAccess getInstance() {
		if ( instance == null ) {
			instance = new DataAccess();
		}
		return instance;
	}

	public String loadText( int dirType, String fileName ) {
		return loadText( dirType, fileName, true );
	}

	public String loadText( int dirType, String fileName, boolean encrypt ) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		loadData( dirType, fileName, data, encrypt );

		byte[] bytes = data.toByteArray();
		// Uses the platform default encoding, matching saveText's getBytes, so text round-trips on
		// the same device. A missing file writes nothing and gives "".
		return new String( bytes );
	}

	public void saveText( int dirType, String fileName, String text ) {
		saveText( dirType, fileName, text, true );
	}

	public void saveText( int dirType, String fileName, String text, boolean encrypt ) {
		saveData( dirType, fileName, new ByteArrayInputStream( text.getBytes() ), encrypt );
	}

	public void loadData( int dirType, String fileName, OutputStream output ) {
		loadData( dirType, fileName, output, true );
	}

	public void loadData( int dirType, String fileName, OutputStream output, boolean encrypt ) {
		loadData( getDir( dirType ) + fileName, output, encrypt );
	}

	private void loadData( String path, OutputStream output, boolean encrypt ) {
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + path, Connector.READ );
			if ( fc.exists() ) {
				DataInputStream dis = fc.openDataInputStream();

				byte[] buffer = new byte[ENCRYPTED_BUFFER_SIZE];
				int len;
				// Each pass handles one chunk, which should be the size of one chunk written by
				// saveData, because each chunk is decrypted on its own.
				while( ( len = dis.read( buffer ) ) != -1 ) {

					// We don't know if buffer run fulls
					if ( len < ENCRYPTED_BUFFER_SIZE ) {
						// A single extra read tries to fill the chunk when the stream returned
						// fewer bytes than asked.
						int len2 = dis.read( buffer, len, ENCRYPTED_BUFFER_SIZE - len );
						if ( len2 != -1 ) {
							len += len2;
						}
					}

					if ( encrypt && !debug ) {
						CryptoResult result = performDecrypt( getKey(), buffer, len );
						output.write( result.getData(), 0, result.getLength() );
					} else {
						output.write( buffer, 0, len );
					}
				}

				dis.close();
			}
			fc.close();
		} catch( Exception exc ) {
			log( "loadData", exc.toString() );
		}
	}

	public void saveData( int dirType, String fileName, InputStream input ) {
		saveData( dirType, fileName, input, true );
	}

	public void saveData( int dirType, String fileName, InputStream input, boolean encrypt ) {
		saveData( getDir( dirType ) + fileName, input, encrypt );
	}

	private void saveData( String path, InputStream input, boolean encrypt ) {
		try {
			// Create missing directories
			initPath( path );
			
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + path, Connector.READ_WRITE );
			if ( !fc.exists() ) {
				fc.create();
			}

			// Clears an existing file so a shorter save leaves no old bytes at the end.
			fc.truncate( 0 );
			OutputStream os = fc.openOutputStream();

			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// Each 2048-byte plain chunk is encrypted and padded separately, which is why loading
			// reads encrypted-sized chunks.
			while( ( len = input.read( buffer, 0, BUFFER_SIZE ) ) != -1 ) {
				if ( encrypt && !debug ) {
					CryptoResult result = performEncrypt( getKey(), buffer, len );
					os.write( result.getData(), 0, result.getLength() );
				} else {
					os.write( buffer, 0, len );
				}
			}

			os.close();
			fc.close();

		} catch( IOException exc ) {
			log( "saveData", exc.toString() );
			log( "saveData", "file:///" + path );
		}
	}

	public boolean createFolder( int dirType, String name ) {
		try {
			initDirectory( getDir( dirType ) + name );
			return true;
		} catch( IOException exc ) {
			log( "createFolder", exc.toString() );
			return false;
		}
	}

	public boolean renameFolder( int dirType, String name, String newName ) {
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + name );
			// FileConnection.rename takes a bare name and renames within the same parent
			// directory.
			fc.rename( newName );
			fc.close();
			return true;
		} catch( IOException exc ) {
			log( "renameFolder", exc.toString() );
			return false;
		}
	}

	/**
	 * Writes a plain copy of a stored file into the temp folder under the same relative name. The
	 * source is read in the same chunk sizes as loadData.
	 */
	public void decodeFile(int dirType, String fileName ) {
		try {
			// Create missing directories
			initPath( getDir( TEMP ) + fileName );
			
			FileConnection fcSource = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + fileName, Connector.READ );
			FileConnection fcDest = ( FileConnection ) Connector.open( "file:///" + getDir( TEMP ) + fileName, Connector.READ_WRITE );
			if ( fcDest.exists() == false ) {
				fcDest.create();
			}
			fcDest.truncate( 0 );

			DataInputStream input = fcSource.openDataInputStream();
			OutputStream output = fcDest.openOutputStream();

			byte[] buffer = new byte[ENCRYPTED_BUFFER_SIZE];
			int len;
			while( ( len = input.read( buffer ) ) != -1 ) {

				// We don't know if buffer run fulls
				if ( len < ENCRYPTED_BUFFER_SIZE ) {
					int len2 = input.read( buffer, len, ENCRYPTED_BUFFER_SIZE - len );
					if ( len2 != -1 ) {
						len += len2;
					}
				}

				// Files are kept plain while debug is on, as loadData reads them.
				if ( !debug ) {
					CryptoResult result = performDecrypt( getKey(), buffer, len );
					output.write( result.getData(), 0, result.getLength() );
				} else {
					output.write( buffer, 0, len );
				}
			}

			input.close();
			output.close();
			fcSource.close();
			fcDest.close();
			
		} catch (Exception e) {
			log( "decodeFile", e.toString() );			
		}
	}

	public boolean deleteFolder( int dirType, String name ) {
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + name, Connector.READ_WRITE );
			// A folder that is already gone counts as deleted.
			if ( !fc.exists() ) {
				fc.close();
				return true;
			}
			// The folder's own index files stay behind when its last item is gone; empty files
			// don't count.
			for ( Enumeration e = fc.list(); e.hasMoreElements(); ) {
				FileConnection child = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + name + "/" + e.nextElement() );
				boolean empty = !child.isDirectory() && child.fileSize() == 0;
				child.close();
				if ( !empty ) {
					fc.close();
					return false;
				}
			}
			fc.close();
			// The folder holds only empty files here, so deleting them first lets the folder
			// itself be removed; recursion is off because no subfolder can remain.
			deleteDirectory( getDir( dirType ) + name + "/", false, true, false );
			return true;
		} catch( IOException exc ) {
			log( "deleteFolder", exc.toString() );
		}
		return false;
	}

	/**
	 * recursive descends into subfolders, self deletes dirName after its contents, and dirs
	 * becomes both flags for the subfolders so they are removed too. Files are deleted before
	 * their directory because FileConnection only deletes empty directories. Subfolder names from
	 * list() end in '/', so they join straight onto dirName.
	 */
	private void deleteDirectory( String dirName, boolean recursive, boolean self, boolean dirs ) {
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + dirName, Connector.READ_WRITE );
			if ( fc.exists() ) {
				for ( Enumeration e = fc.list(); e.hasMoreElements(); ) {
					String fileName = ( String ) e.nextElement();
					FileConnection fcChild = ( FileConnection ) Connector.open( "file:///" + dirName + fileName, Connector.READ_WRITE );
					if ( fcChild.isDirectory() ) {
						if (recursive) {
							deleteDirectory( dirName + fileName, true, dirs, dirs  );
						}
					} else {
						fcChild.delete();
					}
					fcChild.close();
				}
				if (self) {
					fc.delete();
				}
			}
			fc.close();
		} catch( IOException exc ) {
			log( "deleteDirectory", exc.toString() );
		}
	}

	public void deleteFile( int dirType, String fileName ) {
		try {
			if ( dirType == MAIL ) {
				// A mail's attachments live in a folder of the same relative name under the
				// attachment directory, removed completely with the mail.
				deleteDirectory( getDir( ATTACHMENT ) + fileName + "/", true, true, true );
			}
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + fileName, Connector.READ_WRITE );
			if ( fc.exists() ) {
				fc.delete();
			}
			fc.close();
		} catch( IOException exc ) {
			log( "deleteFile", exc.toString() );
		}
	}

	public boolean fileExists( int dirType, String fileName ) {
		boolean result = false;
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) + fileName, Connector.READ_WRITE );
			result = fc.exists();
			fc.close();
		} catch( IOException exc ) {
			log( "fileExists", exc.toString() );
		}
		return result;
	}

	public void deleteAll() {
		// Mail is emptied recursively but its Inbox, Sent and Drafts folders are kept. Attachment
		// and temp subfolders are removed whole, and only files directly under the base folder,
		// such as user and login, are deleted there.
		deleteDirectory( getDir( MAIL ), true, false, false );
		deleteDirectory( getDir( APPOINTMENT ), false, false, false );
		deleteDirectory( getDir( TASK ), false, false, false );
		deleteDirectory( getDir( CONTACT ), false, false, false );
		deleteDirectory( getDir( ATTACHMENT ), true, false, true );
		deleteDirectory( getDir( BASE ), false, false, false );
		deleteTempDir();
	}

	public void deleteTempDir() {
		deleteDirectory( getDir( TEMP ), true, false, true );
	}

	private void initDirectories() {

		String dir = Resources.get( Resources.DATA_DIRECTORY );

		try {
			// Initialize
			baseDir			= dir + "SyncClient/";
			// Every path ends in '/', so callers append file names directly.
			mailBaseDir		= baseDir + getDirName( MAIL );

			inboxDir		= mailBaseDir + "Inbox" + "/";
			sentDir			= mailBaseDir + "Sent" + "/";
			draftsDir		= mailBaseDir + "Drafts" + "/";
			attachmentDir	= baseDir + getDirName( ATTACHMENT );
			tempDir			= baseDir + getDirName( TEMP );
			contactsDir		= baseDir + getDirName( CONTACT );
			appointmentDir	= baseDir + getDirName( APPOINTMENT );
			taskDir			= baseDir + getDirName( TASK );

			// Create data directories
			initDirectory( baseDir );
			initDirectory( mailBaseDir );
			initDirectory( inboxDir );
			initDirectory( sentDir );
			initDirectory( draftsDir );
			initDirectory( attachmentDir );
			initDirectory( appointmentDir );
			initDirectory( taskDir );
			initDirectory( contactsDir );
			initDirectory( tempDir );
		} catch( IOException exc ) {
			log( "initDirectory", exc.toString() );
		} catch( Exception exc ) {
			log( "initDirectory", exc.toString() );
		}
	}

	/**
	 * With no mode given, Connector.open uses READ_WRITE, which mkdir requires.
	 */
	private void initDirectory( String path ) throws IOException {
		FileConnection fc = ( FileConnection ) Connector.open( "file:///" + path );
		if ( !fc.exists() ) {
			fc.mkdir();
		}
		fc.close();
	}

	private void initPath( String path ) throws IOException {
		// The search starts at index 1 so a leading slash is not treated as an empty directory.
		// For "a/b/c.txt" it creates "a/" and then "a/b/", and the last segment is left for the
		// file itself.
		int index = path.indexOf( '/', 1 );
		while ( index != -1 ) {
			initDirectory( path.substring( 0, index + 1 ) );
			index = path.indexOf( '/', index + 1 );
		}
	}

	public Enumeration listDirectory( int dirType ) {
		Enumeration list = null;
		try {
			FileConnection fc = ( FileConnection ) Connector.open( "file:///" + getDir( dirType ) );

			if ( fc.exists() ) {
				// The enumeration is taken before close. The result stays null when the folder is
				// missing or opening fails, and subfolder names end in '/'.
				list = fc.list();
			}
			fc.close();
		} catch( IOException exc ) {
			log( "loadList", exc.toString() );
		} catch( Exception exc ) {
			log( "loadList", exc.toString() );
		}
		return list;
	}

	/**
	 * Returns names relative to the base folder, and "" for BASE or an unknown type; getDir
	 * returns the full paths built at startup.
	 */
	public static String getDirName( int dirType ) {
		switch ( dirType ) {
			case ATTACHMENT:
				return "Attachments/";
			case MAIL:
				return "Mails/";
			case CONTACT:
				return "Contacts/";
			case APPOINTMENT:
				return "Appointments/";
			case TASK:
				return "Tasks/";
			case TEMP:
				return "Temp/";
		}
		return "";
	}

	private String getDir( int dirType ) {
		switch ( dirType ) {
			case BASE:
				return baseDir;
			case ATTACHMENT:
				return attachmentDir;
			case MAIL:
				return mailBaseDir;
			case CONTACT:
				return contactsDir;
			case APPOINTMENT:
				return appointmentDir;
			case TASK:
				return taskDir;
			case TEMP:
				return tempDir;
		}
		return "";
	}

	public String getStoredUserName() {
		// The user name is stored unencrypted so it can be read before any password is known.
		return loadText( BASE, FILE_USER_NAME, false );
	}

	public boolean isPasswordOk( String userName, String password ) {
		// Set before loading because the login marker is read with encryption, and getKey reads
		// this field. A missing login file loads as "" and fails the check.
		this.password = password;

		String loginStatus = loadText( BASE, FILE_LOGIN );
		boolean result = loginStatus.equals( "ok" );
		
		if ( result ) {
			setLogin( userName, password );
		} else {
			this.password = "";
		}
		
		return result;
	}

	public void setLogin( String userName, String password ) {

		this.userName = userName;
		this.password = password;
		
		// Username
		saveText( BASE, FILE_USER_NAME, userName, false );
		
		// Login status
		saveText( BASE, FILE_LOGIN, "ok" );
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	//- Crypto

	private BufferedBlockCipher getCipher() {

		if ( cipher == null ) {
			BlockCipher engine = new DESedeEngine();

			// One padded CBC Triple-DES instance is shared by encryption and decryption, so each
			// use must call init again in its own direction.
			cipher = new PaddedBufferedBlockCipher( new CBCBlockCipher( engine ) );
			cipher.getUnderlyingCipher().getAlgorithmName();
		}

		return cipher;
	}

	private void initCrypto() {

		if ( !cryptoInitialized ) {
			cipher = getCipher();
			cipher.init( true, new KeyParameter( getKey() ) );

			// With 8-byte blocks and padding, a full 2048-byte chunk always gets one extra block,
			// so this becomes 2056.
			ENCRYPTED_BUFFER_SIZE = cipher.getOutputSize( BUFFER_SIZE );

			cryptoInitialized = true;
		}
	}

	private final CryptoResult performEncrypt( byte[] key, byte[] input, int len ) {

		initCrypto();
		
		cipher = getCipher();
		// init resets the shared cipher, so each chunk is processed on its own with no state
		// carried over from the previous chunk.
		cipher.init( true, new KeyParameter( key ) );

		byte[] output = new byte[cipher.getOutputSize( len )];
		int outputLen = cipher.processBytes( input, 0, len, output, 0 );

		try {
			// If doFinal fails, for example on bad padding, the error is logged and only the bytes
			// already processed are returned.
			outputLen += cipher.doFinal( output, outputLen );
		} catch( CryptoException e ) {
			log( "performEncrypt", e.toString() );
		}

		return new CryptoResult( output, outputLen );
	}

	private final CryptoResult performDecrypt( byte[] key, byte[] input, int len ) {

		initCrypto();
		
		cipher = getCipher();
		cipher.init( false, new KeyParameter( key ) );

		byte[] output = new byte[cipher.getOutputSize( len )];
		int outputLen = cipher.processBytes( input, 0, len, output, 0 );

		try {
			outputLen += cipher.doFinal( output, outputLen );
		} catch( CryptoException e ) {
			log( "performDecrypt", e.toString() );
		}

		return new CryptoResult( output, outputLen );
	}

	private byte[] getKey() {

		if ( password == null || password.length() == 0 ) {
			throw new Error( "No password" );
		}

		// The key is always 24 bytes. A 10-byte password fills bytes 0 to 9 and the rest are zero,
		// while a password longer than 24 bytes is cut off.
		byte[] pw = password.getBytes();
		byte[] keyBytes = new byte[KEY_LENGTH];

		int len = Math.min( KEY_LENGTH, pw.length );
		for ( int index = 0; index < len; index++ ) {
			keyBytes[index] = pw[index];
		}
		for ( int index = len; index < KEY_LENGTH; index++ ) {
			keyBytes[index] = 0;
		}

		return keyBytes;
	}

	// Log

	private void log( String position, String exception ) {
		// LogScreen.getInstance may have supplied no logger, and then the message is dropped.
		if ( logger != null ) {
			logger.log( position, exception );
		}
	}
}
