package org.fenmetor.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.fenmetor.client.calendar.DateFormatter;

/**
 * Synchronizes the items of a {@link Syncable} module with the server.
 * 
 * HttpConnection opened in this class is closed in finally
 */
public class Synchronizer extends RemoteConnection
{

	private Syncable syncModule;

	/** regular synchronization */
	private static final String TYPE_SYNC = "sync";
	/** recovery */
	private static final String TYPE_RECOVERY = "recovery";
	/** download only (one way) */
	private static final String TYPE_DOWNLOAD = "receive";
	/** upload only (one way) */
	private static final String TYPE_UPLOAD = "send";

	public Synchronizer(Syncable syncModule)
	{
		this.syncModule = syncModule;
	}

	/**
	 * Check for added, updated and deleted data and send these data to the server.
	 * 
	 * If the synchronization was successful, the index of the module is reset.
	 * 
	 * @param recovery run a recovery instead of a regular synchronization
	 * @return success
	 */
	public boolean syncItems(boolean recovery)
	{
		boolean success = false;

		// A null date means the request failed. Nothing is sent and the result is false.
		Date lastSync = requestSync(recovery);

		if (lastSync != null)
		{
			success = executeSync(lastSync, recovery ? TYPE_RECOVERY : TYPE_SYNC);
		}
		
		if (success)
		{
			// The index is reset only on success, so after a failure the same changes are sent
			// again next time.
			syncModule.resetIndex();
		}
		
		return success;
	}

	/**
	 * Download all data from the server to the device.
	 * @return success
	 */
	public boolean downloadItems()
	{
		checkDataSourceID();
		
		// null is safe because a receive never asks for changed items.
		return executeSync(null, TYPE_DOWNLOAD);
	}

	/**
	 * Send all data from the device to the server
	 * @return success
	 */
	public boolean uploadItems()
	{
		checkDataSourceID();
		
		// Date(0) is the epoch, so every item counts as changed and is sent.
		return executeSync(new Date(0), TYPE_UPLOAD);
	}

	/**
	 * Request a sync if the datasource ID is not set yet
	 */
	private void checkDataSourceID()
	{
		PrivateSettings settings = PrivateSettings.getInstance();
		String dataSourceID = settings.getDataSourceID();

		// Make sure datasource ID is set
		if (dataSourceID == null || dataSourceID.length() == 0)
		{
			// The returned date is ignored. Only the side effects of parsing the response are
			// wanted, and on failure the caller continues anyway.
			requestSync(false);
		}
	}
	
	
	/**
	 * Open a connection to the server and send type of synchronization
	 * Receive and parse the response
	 * @param recover request a recovery instead of a regular synchronization
	 * @return last sync date from the server, null on failure
	 */
	private Date requestSync(boolean recover)
	{
		HttpConnection connection = null;
		OutputStream os = null;
		InputStream is = null;
		Date lastSync = null;

		try
		{
			
			// Same servlet path as executeSync, chosen by the module type.
			String servlet = "/" + serverInstance + "/servlet/" + getTypeString();

			connection = createConnection(servlet, HttpConnection.POST);
			os = connection.openOutputStream();

			String syncType = recover ? TYPE_RECOVERY : TYPE_SYNC;
			
			// Writes <request type="sync"> or type="recovery". getBytes uses the platform default
			// encoding.
			os.write("<request type=\"".getBytes());
			os.write(syncType.getBytes());
			os.write("\">".getBytes());

			os.write("</request>".getBytes());
			
			os.flush();

			// Everything must be written before this point, since reading the response code
			// completes the request.
			int responseCode = connection.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK)
			{

				is = connection.openInputStream();

				// The callback yields a Date only for the request end tag and null for every other
				// tag.
				lastSync = (Date) XmlStreamParser.parseStream(is, new ParseSettingsCallback()
				{
					public Object handleEndTag(String tag, String content, Hashtable attributes)
					{
						parseSettings(tag, attributes);
						
						Date value = null;
						
						if (tag.equals("request"))
						{
							String strlastSync = (String) attributes.get("lastsync");
							
							if (strlastSync != null)
							{
								value = DateFormatter.iCalToDate(strlastSync);
							}
						}
						
						return value;
					}
				});
				
			}
			else
			{

				// Thrown inside the try so a non-200 status is logged and null is returned.
				throw new IOException("HTTP response code: " + responseCode);
			}

		}
		catch (IOException e)
		{
			logScreen.log("requestSync", e.toString());
			lastSync = null;
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception f)
			{
				// ignore
			}
		}
		
		return lastSync;
	}

	/**
	 * Run the synchronization with the given modification time as cutoff date for items being uploaded
	 * @param lastSync send all items changed after this time to server
	 * @param syncType type of synchronization
	 * @return success
	 */
	private boolean executeSync(Date lastSync, String syncType)
	{
		boolean success = false;
		HttpConnection connection = null;
		OutputStream os = null;
		InputStream is = null;

		String servlet = "/" + serverInstance + "/servlet/" + getTypeString();

		try
		{
			connection = createConnection(servlet, HttpConnection.POST);

			os = connection.openOutputStream();
			os.write("<sync type=\"".getBytes());
			os.write(syncType.getBytes());
			os.write("\">".getBytes());

			// Deletions and moves go only with a regular sync. Recovery and receive send an empty
			// sync element.
			if (syncType.equals(TYPE_SYNC))
			{
				Vector deletedIds = syncModule.getDeletedIds();
				
				for (int i = 0; i < deletedIds.size(); i++)
				{
					os.write("<deleted id=\"".getBytes());
					os.write(((String) deletedIds.elementAt(i)).getBytes());
					os.write("\"></deleted>".getBytes());
				}
	
				Hashtable movedItems = syncModule.getMovedItems();
	
				for (Enumeration enumeration = movedItems.keys(); enumeration.hasMoreElements();)
				{
					String id = (String) enumeration.nextElement();
					String newFolder = (String) movedItems.get(id);
	
					os.write("<moved id=\"".getBytes());
					os.write(id.getBytes());
					os.write("\" to=\"".getBytes());
					os.write(newFolder.getBytes());
					os.write("\"></moved>".getBytes());
				}
			}

			// Items go with sync and send, so lastSync is never null here.
			if (syncType.equals(TYPE_SYNC) || syncType.equals(TYPE_UPLOAD))
			{
				Vector ids = syncModule.getChangedItemIds(lastSync);
				String folder = syncModule.getFolder();

				for (int i = 0; i < ids.size(); i++)
				{
					String id = ids.elementAt(i).toString();

					os.write("<item id=\"".getBytes());
					os.write(id.getBytes());

					// The folder attribute is written only when the folder is non-empty.
					if (folder.length() > 0)
					{
						os.write("\" folder=\"".getBytes());
						os.write(folder.getBytes());
					}

					os.write("\">".getBytes());

					// The stored item content is streamed from storage straight into the request
					// body.
					dataAccess.loadData(syncModule.getType(), id, os);

			   		os.write("</item>".getBytes());
				}
			}

			os.write("</sync>".getBytes());
			os.flush();

			int responseCode = connection.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK)
			{
				// Local items are removed only after the server answered 200, so a failed request
				// keeps the device data.
				if (syncType.equals(TYPE_RECOVERY))
				{
					syncModule.removeAll();
				}

				is = connection.openInputStream();

				XmlStreamParserCallback callback = new XmlStreamParserCallback()
				{

					public Object handleEndTag(String tag, String content, Hashtable attributes)
					{
						if (tag.equals("item"))
						{
							// Save all received items to disk

							String id = (String) attributes.get("id");
							IndexEntry item = syncModule.attributesToIndexEntry(attributes);

							if (item != null)
							{
								// The content file is written before the index entry is set.
								dataAccess.saveText(syncModule.getType(), id, content);
								syncModule.setItem(item);
							}
						}
						else if (tag.equals("deleted"))
						{
							String id = (String) attributes.get("id");

							if (id != null)
							{
								dataAccess.deleteFile(syncModule.getType(), id);
								syncModule.deleteItem(id);
							}
						}
						else if (tag.equals("moved"))
						{
							String id = (String) attributes.get("id");
							String to = (String) attributes.get("to");

							if (id != null && to != null)
							{
								syncModule.moveItem(id, to);
							}
						}

						return null;
					}
				};

				// An upload's response body is never parsed.
				if (!syncType.equals(TYPE_UPLOAD))
				{
					XmlStreamParser.parseStream(is, callback);
				}
			}
			else
			{
				throw new IOException("HTTP response code: " + responseCode);
			}

			// Reached only with status 200 and no IOException.
			success = true;
		}
		catch (IOException e)
		{
			logScreen.log("executeSync", e.toString());
		}
		finally
		{
			try
			{
				// Streams are closed before the connection, and any failure while closing is
				// ignored.
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception f)
			{
				// ignore
			}

		}

		return success;
	}
	
	/**
	 * Convert the type of the sync module to the string used in the servlet path
	 * (which is "appointment", "task", "contact" or "mail/" + the URL-encoded folder)
	 * 
	 * @return the type-string used in the servlet path for posting and getting data
	 */
	private String getTypeString()
	{
		String ret = "";
		
		// An unknown type leaves ret empty, giving a path ending in "/servlet/".
		switch (syncModule.getType())
		{
			case DataAccess.APPOINTMENT :
				ret = "appointment";
				break;
				
			case DataAccess.TASK :
				ret = "task";
				break;
				
			case DataAccess.CONTACT :
				ret = "contact";
				break;
			
			case DataAccess.MAIL :
				ret = "mail/" + DataItem.encode(syncModule.getFolder());
				break;
				
			default:
		}
		
		return ret;
	}

}
