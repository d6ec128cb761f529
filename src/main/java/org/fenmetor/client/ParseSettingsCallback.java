package org.fenmetor.client;

import java.util.Hashtable;

/**
 * Applies the attributes of a closing "settings" tag to the public and private settings. It
 * returns null as the parsed result.
 */
class ParseSettingsCallback
extends XmlStreamParserCallback
{
    public Object handleEndTag(String tagName, String content, Hashtable attributes)
    {
        // Parse settings entry

        parseSettings(tagName, attributes);

        return null;
    }


	/** Parse a settings entry
	 * @param tagName the tag name of the entry
	 * @param attributes a table of attributes and their values
	 */
	protected void parseSettings(String tagName, Hashtable attributes)
	{
		// Attributes that are absent leave the current values unchanged. Each private setter saves
		// all private settings at once.
		if (tagName.equals("settings")) {

            // Search for login retries

            Object retries = attributes.get("loginRetries");
            if (retries != null) {
                // A non-numeric value throws a NumberFormatException, and the settings after it
                // are not applied.
                PublicSettings.getInstance().setLoginRetries(
                        Integer.parseInt((String)retries));
            }

            // Search for timeout seconds

            Object timeout = attributes.get("timeoutSeconds");
            if (timeout != null) {
                PublicSettings.getInstance().setTimeoutSeconds(
                        Integer.parseInt((String)timeout));
            }

            // Search for mail address

            Object mailAddress = attributes.get("mailAddress");
            if (mailAddress != null) {
                PrivateSettings.getInstance().setMailAddress((String)mailAddress);
            }

            // Search for data source id

            Object dataSourceID = attributes.get("dataSourceID");
            if (dataSourceID != null) {
                PrivateSettings.getInstance().setDataSourceID((String)dataSourceID);
            }
		}
	}
}
