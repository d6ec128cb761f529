/*
 * Builds a single static lookup table from numbered text keys to display strings in one of two
 * languages. Class loading first gives each Integer constant the next value of a shared counter,
 * in the order the constants are written. The static block then fills the table with one string
 * per key, and get reads it afterwards. Callers pass one of the constants to get and receive its
 * text, or a "??" placeholder when the key has no entry. Nothing changes the table after the
 * static block, so every get sees the same mapping.
 */
package org.fenmetor.client;

import java.util.Hashtable;

/**
 * All members are static. Java runs the field initializers and the static block in textual order
 * on first use of the class, so the table and every key exist before get can be called.
 */
public class Resources
{
	/**
	 * Filled only by the static block below, with Integer keys and String values. It is declared
	 * above the constants and the static block, so it is already constructed when the first put
	 * runs. Hashtable uses equals and hashCode, so any Integer with the same value as a constant
	 * finds the same entry, not only the constant object itself.
	 */
	private static Hashtable resources = new Hashtable();
	/**
	 * Shared numbering source for the constants. It has to stay declared above them, because
	 * reading a static field by its simple name in an initializer written before its declaration
	 * is an illegal forward reference. After the last constant it holds 157, the number of keys.
	 */
	private static int counter = 0;
	
	/**
	 * Each constant takes the current counter value and then advances it, so values follow textual
	 * order from 0: SYNCHRONIZE is 0, RECOVER 1, EXIT 2, and INVALID_PASSWORD 15. Putting a new
	 * constant between two others renumbers every constant after it. Lookups by constant still
	 * match, because the static block fills the table through the same fields.
	 */
	public static final Integer SYNCHRONIZE = new Integer(counter++);
	public static final Integer RECOVER = new Integer(counter++);
	public static final Integer EXIT = new Integer(counter++);
	public static final Integer ADD = new Integer(counter++);
	public static final Integer DELETE = new Integer(counter++);
	public static final Integer SHOW_LIST = new Integer(counter++);
	public static final Integer SHOW_ITEM = new Integer(counter++);
	public static final Integer EDIT = new Integer(counter++);
	public static final Integer OK = new Integer(counter++);
	public static final Integer CANCEL = new Integer(counter++);
	public static final Integer BACK = new Integer(counter++);
	public static final Integer CALL = new Integer(counter++);
	public static final Integer SHOW_LOG = new Integer(counter++);
	public static final Integer CLEAR_LOG = new Integer(counter++);
	public static final Integer MAIL = new Integer(counter++);
	public static final Integer INVALID_PASSWORD = new Integer(counter++);
	
	/**
	 * The numbering does not restart at blank lines. ERASE_MESSAGE continues straight from
	 * INVALID_PASSWORD and gets 16.
	 */
	public static final Integer ERASE_MESSAGE = new Integer(counter++);
	public static final Integer DATA_DIRECTORY = new Integer(counter++);
	public static final Integer PO_BOX = new Integer(counter++);
	public static final Integer EXTENSION = new Integer(counter++);
	public static final Integer STREET = new Integer(counter++);
	public static final Integer ZIP = new Integer(counter++);
	public static final Integer CITY = new Integer(counter++);
	public static final Integer STATE = new Integer(counter++);
	public static final Integer COUNTRY = new Integer(counter++);
	public static final Integer ADD_ADDRESS = new Integer(counter++);
	public static final Integer ADD_APPOINTMENT = new Integer(counter++);
	public static final Integer NAME = new Integer(counter++);
	public static final Integer ADD_DETAIL = new Integer(counter++);
	public static final Integer ADD_CONTACT = new Integer(counter++);
	public static final Integer CALENDAR = new Integer(counter++);
	public static final Integer CONTACT = new Integer(counter++);
	public static final Integer CONTACTS = new Integer(counter++);
	public static final Integer NEW_CONTACT = new Integer(counter++);
	public static final Integer LAST_NAME = new Integer(counter++);
	public static final Integer FIRST_NAME = new Integer(counter++);
	public static final Integer MIDDLE_NAME = new Integer(counter++);
	public static final Integer TITLE = new Integer(counter++);
	public static final Integer SUFFIX = new Integer(counter++);
	public static final Integer NICKNAME = new Integer(counter++);
	public static final Integer COMPANY = new Integer(counter++);
	public static final Integer DEPARTMENT = new Integer(counter++);
	public static final Integer JOB_TITLE = new Integer(counter++);
	public static final Integer HOME = new Integer(counter++);
	public static final Integer WORK = new Integer(counter++);
	public static final Integer PHONE = new Integer(counter++);
	public static final Integer MOBILE = new Integer(counter++);
	public static final Integer FAX = new Integer(counter++);
	public static final Integer WEBPAGE = new Integer(counter++);
	public static final Integer ADDRESS = new Integer(counter++);
	public static final Integer LOGIN = new Integer(counter++);
	public static final Integer USERNAME = new Integer(counter++);
	public static final Integer PASSWORD = new Integer(counter++);
	public static final Integer NEW_MAIL = new Integer(counter++);
	public static final Integer SETTINGS = new Integer(counter++);
	public static final Integer CONNECTION_SETTINGS = new Integer(counter++);
	public static final Integer HOST = new Integer(counter++);
	public static final Integer PORT = new Integer(counter++);
	public static final Integer SERVER_INSTANCE = new Integer(counter++);
	public static final Integer GO_TO_TODAY = new Integer(counter++);
	public static final Integer APPOINTMENT = new Integer(counter++);
	public static final Integer LOCATION = new Integer(counter++);
	public static final Integer FIND = new Integer(counter++);
	/**
	 * The twelve month keys are consecutive, from JANUARY = 63 to DECEMBER = 74. Their order here
	 * matches calendar order, but only the constants themselves are used as keys in this class.
	 */
	public static final Integer JANUARY = new Integer(counter++);
	public static final Integer FEBRUARY = new Integer(counter++);
	public static final Integer MARCH = new Integer(counter++);
	public static final Integer APRIL = new Integer(counter++);
	public static final Integer MAY = new Integer(counter++);
	public static final Integer JUNE = new Integer(counter++);
	public static final Integer JULY = new Integer(counter++);
	public static final Integer AUGUST = new Integer(counter++);
	public static final Integer SEPTEMBER = new Integer(counter++);
	public static final Integer OCTOBER = new Integer(counter++);
	public static final Integer NOVEMBER = new Integer(counter++);
	public static final Integer DECEMBER = new Integer(counter++);
	/**
	 * The weekday keys run from MONDAY = 75 to SUNDAY = 81, Monday first.
	 */
	public static final Integer MONDAY = new Integer(counter++);
	public static final Integer TUESDAY = new Integer(counter++);
	public static final Integer WEDNESDAY = new Integer(counter++);
	public static final Integer THURSDAY = new Integer(counter++);
	public static final Integer FRIDAY = new Integer(counter++);
	public static final Integer SATURDAY = new Integer(counter++);
	public static final Integer SUNDAY = new Integer(counter++);
	
	/**
	 * This group continues at SUBJECT = 82 and ends at UNKNOWN_FILE_TYPE = 105.
	 */
	public static final Integer SUBJECT = new Integer(counter++);
	public static final Integer SUBJECT_MISSING = new Integer(counter++);
	public static final Integer FROM = new Integer(counter++);
	public static final Integer TO = new Integer(counter++);
	public static final Integer TO_MISSING = new Integer(counter++);
	public static final Integer SEND = new Integer(counter++);
	public static final Integer REPLY = new Integer(counter++);
	public static final Integer INBOX = new Integer(counter++);
	public static final Integer OUTBOX = new Integer(counter++);
	public static final Integer SENT = new Integer(counter++);
	public static final Integer DRAFTS = new Integer(counter++);
	public static final Integer CREATE_FOLDER = new Integer(counter++);
	public static final Integer RENAME_FOLDER = new Integer(counter++);
	public static final Integer DELETE_FOLDER = new Integer(counter++);
	public static final Integer COULD_NOT_CREATE_FOLDER = new Integer(counter++);
	public static final Integer COULD_NOT_RENAME_FOLDER = new Integer(counter++);
	public static final Integer CANT_RENAME_DEFAULT_FOLDER = new Integer(counter++);
	public static final Integer CANT_DELETE_DEFAULT_FOLDER = new Integer(counter++);
	public static final Integer FOLDER_NOT_EMPTY = new Integer(counter++);
	public static final Integer SAVE = new Integer(counter++);
	public static final Integer ADD_CC = new Integer(counter++);
	public static final Integer ADD_BCC = new Integer(counter++);
	public static final Integer RECEIVE = new Integer(counter++);
	public static final Integer UNKNOWN_FILE_TYPE = new Integer(counter++);

	/**
	 * The recurrence and alarm keys run from DAILY = 106 to DELETE_RECURRENCE = 128. Singular and
	 * plural units such as MINUTE and MINUTES are separate keys with separate texts, so choosing
	 * between them is left to the caller.
	 */
	public static final Integer DAILY = new Integer(counter++);
	public static final Integer WEEKLY = new Integer(counter++);
	public static final Integer MONTHLY = new Integer(counter++);
	public static final Integer YEARLY = new Integer(counter++);
	public static final Integer REPEAT_UNTIL = new Integer(counter++);
	public static final Integer NO_RECURRENCE = new Integer(counter++);
	public static final Integer SET_RECURRENCE = new Integer(counter++);
	public static final Integer SET_ALARM = new Integer(counter++);
	public static final Integer END_BEFORE_START = new Integer(counter++);
	public static final Integer MULTIDAY_RECURRENCE = new Integer(counter++);
	public static final Integer OFF = new Integer(counter++);
	public static final Integer MINUTE = new Integer(counter++);
	public static final Integer MINUTES = new Integer(counter++);
	public static final Integer HOUR = new Integer(counter++);
	public static final Integer HOURS = new Integer(counter++);
	public static final Integer DAY = new Integer(counter++);
	public static final Integer DAYS = new Integer(counter++);
	public static final Integer WEEK = new Integer(counter++);
	public static final Integer ALARM_PAST = new Integer(counter++);
	public static final Integer ALL_RECURRENCES = new Integer(counter++);
	public static final Integer SINGLE_ENTRY = new Integer(counter++);
	public static final Integer EDIT_RECURRENCE = new Integer(counter++);
	public static final Integer DELETE_RECURRENCE = new Integer(counter++);

	/**
	 * CHANGE_USER is 129. This group ends at LOADING = 139.
	 */
	public static final Integer CHANGE_USER = new Integer(counter++);
	public static final Integer REALLY_CHANGE_USER = new Integer(counter++);
	public static final Integer CLOSE = new Integer(counter++);
	public static final Integer REALLY_CLOSE = new Integer(counter++);
	public static final Integer MOVE = new Integer(counter++);
	public static final Integer MOVE_TO_FOLDER = new Integer(counter++);
	public static final Integer CHOOSE_SORT = new Integer(counter++);
	public static final Integer DATE = new Integer(counter++);
	public static final Integer ASCENDING = new Integer(counter++);
	public static final Integer DESCENDING = new Integer(counter++);
	public static final Integer LOADING = new Integer(counter++);

	/**
	 * The task keys run from TASK = 140 to SET_STATUS = 152.
	 */
	public static final Integer TASK = new Integer(counter++);
	public static final Integer TASKS = new Integer(counter++);
	public static final Integer NEEDS_ACTION = new Integer(counter++);
	public static final Integer COMPLETED = new Integer(counter++);
	public static final Integer IN_PROCESS = new Integer(counter++);
	public static final Integer CANCELLED = new Integer(counter++);
	public static final Integer PRIORITY = new Integer(counter++);
	public static final Integer PRIORITY_HIGH = new Integer(counter++);
	public static final Integer PRIORITY_MEDIUM = new Integer(counter++);
	public static final Integer PRIORITY_LOW = new Integer(counter++);
	public static final Integer STATUS = new Integer(counter++);
	public static final Integer PERCENT_COMPLETED = new Integer(counter++);
	public static final Integer SET_STATUS = new Integer(counter++);

	/**
	 * SET_FILTER is 153. The last key, TIME_WITHOUT_DUE_DATE, is 156, which leaves counter at 157.
	 */
	public static final Integer SET_FILTER = new Integer(counter++);
	public static final Integer UNDEFINED = new Integer(counter++);
	public static final Integer ALARM_WITHOUT_DUE_DATE = new Integer(counter++);
	public static final Integer TIME_WITHOUT_DUE_DATE = new Integer(counter++);
	
	/**
	 * This block runs once, after all the constants above have their values, because it follows
	 * them in the source. Each branch assigns one string per key.
	 */
	static
	{
		// "microedition.locale" is the standard Java ME system property for the device locale.
		// System.getProperty returns null when a property is not defined.
		String language = System.getProperty("microedition.locale");
		// German texts are used regardless of the device locale
		language = "de";
		// A prefix test accepts both a bare language code and one with a region part. For example,
		// "de" and "de-CH" both start with "de".
		if (language.startsWith("de"))
		{
			// Every key gets exactly one put in this branch, so get never falls back to "??" for a
			// declared constant. A new constant needs its own put here as well, or its text will
			// come out as "??".
			resources.put(SYNCHRONIZE, "Synchronisieren");
			resources.put(RECOVER, "Wiederherstellen");
			resources.put(EXIT, "Schliessen");
			resources.put(ADD, "Hinzuf\u00fcgen");
			resources.put(DELETE, "L\u00f6schen");
			// SHOW_LIST and SHOW_ITEM map to the same text. Several other pairs do too: EXIT and
			// CLOSE, and CITY and LOCATION. A text therefore does not identify its key, and the
			// table can only be read from key to text.
			resources.put(SHOW_LIST, "\u00d6ffnen");
			resources.put(SHOW_ITEM, "\u00d6ffnen");
			resources.put(EDIT, "Bearbeiten");
			resources.put(OK, "OK");
			resources.put(CANCEL, "Abbruch");
			resources.put(BACK, "Zur\u00fcck");
			resources.put(CALL, "Anrufen");
			resources.put(SHOW_LOG, "Log anzeigen");
			resources.put(CLEAR_LOG, "Log l\u00f6schen");
			resources.put(MAIL, "E-Mail");
			resources.put(INVALID_PASSWORD, "Passwort ung\u00fcltig!");
			// The message starts and breaks with "\n", so the newlines are part of the returned
			// string. Any layout of this text depends on the component that displays it.
			resources.put(ERASE_MESSAGE, "\nDie Daten auf Ihrem Ger\u00e4t wurden aus Sicherheitsgr\u00fcnden gel\u00f6scht.\nNachdem Sie sich mit Ihrem korrekten Passwort angemeldet haben, m\u00fcssen Sie Ihre Daten durch Synchronisation wiederherstellen.");
			// Unlike the other entries, this value is a directory path with a trailing "/". Code
			// that joins it with a file name can append the name directly.
			resources.put(DATA_DIRECTORY, "Telefonspeicher/Dokumente/");
			resources.put(PO_BOX, "Postfach");
			resources.put(EXTENSION, "Zusatz");
			resources.put(STREET, "Strasse");
			resources.put(ZIP, "PLZ");
			resources.put(CITY, "Ort");
			resources.put(STATE, "Kanton");
			resources.put(COUNTRY, "Land");
			resources.put(ADD_ADDRESS, "Adresse hinzuf\u00fcgen");
			resources.put(ADD_APPOINTMENT, "Termin hinzuf\u00fcgen");
			resources.put(NAME, "Name");
			resources.put(ADD_DETAIL, "Detail hinzuf\u00fcgen");
			resources.put(ADD_CONTACT, "Kontakt hinzuf\u00fcgen");
			resources.put(CALENDAR, "Kalender");
			resources.put(CONTACT, "Kontakt");
			resources.put(CONTACTS, "Kontakte");
			resources.put(NEW_CONTACT, "Neuer Kontakt");
			resources.put(LAST_NAME, "Nachname");
			resources.put(FIRST_NAME, "Vorname");
			resources.put(MIDDLE_NAME, "Zweiter Vorname");
			resources.put(TITLE, "Titel");
			resources.put(SUFFIX, "Namenszusatz");
			resources.put(NICKNAME, "Aliasname");
			resources.put(COMPANY, "Firma");
			resources.put(DEPARTMENT, "Abteilung");
			resources.put(JOB_TITLE, "Position");
			// HOME and WORK are lower-case short labels, such as "privat" and "gesch.". Their case
			// and the abbreviation with a period come from these strings, not from any formatting
			// in this class.
			resources.put(HOME, "privat");
			resources.put(WORK, "gesch.");
			resources.put(PHONE, "Telefon");
			resources.put(MOBILE, "Mobiltel.");
			resources.put(FAX, "Fax");
			resources.put(WEBPAGE, "Web-Adresse");
			resources.put(ADDRESS, "Adresse");
			resources.put(LOGIN, "Anmeldung");
			resources.put(USERNAME, "Benutzername");
			resources.put(PASSWORD, "Passwort");
			resources.put(NEW_MAIL, "Neue E-Mail");
			resources.put(SETTINGS, "Einstellungen");
			resources.put(CONNECTION_SETTINGS, "Verbindungseinstellungen");
			resources.put(HOST, "Host");
			resources.put(PORT, "Port");
			resources.put(SERVER_INSTANCE, "Serverinstanz");
			resources.put(GO_TO_TODAY, "Gehe zu heute");
			resources.put(APPOINTMENT, "Termin");
			resources.put(LOCATION, "Ort");
			resources.put(FIND, "Suche");
			resources.put(JANUARY, "Januar");
			resources.put(FEBRUARY, "Februar");
			resources.put(MARCH, "M\u00e4rz");
			resources.put(APRIL, "April");
			resources.put(MAY, "Mai");
			resources.put(JUNE, "Juni");
			resources.put(JULY, "Juli");
			resources.put(AUGUST, "August");
			resources.put(SEPTEMBER, "September");
			resources.put(OCTOBER, "Oktober");
			resources.put(NOVEMBER, "November");
			resources.put(DECEMBER, "Dezember");
			resources.put(MONDAY, "Montag");
			resources.put(TUESDAY, "Dienstag");
			resources.put(WEDNESDAY, "Mittwoch");
			resources.put(THURSDAY, "Donnerstag");
			resources.put(FRIDAY, "Freitag");
			resources.put(SATURDAY, "Samstag");
			resources.put(SUNDAY, "Sonntag");
			// The *_MISSING texts and the folder-error texts below are whole sentences. Plain
			// labels such as SUBJECT and SEND are single words.
			resources.put(SUBJECT, "Betreff");
			resources.put(SUBJECT_MISSING, "Es wurde kein Betreff angegeben.");
			resources.put(FROM, "Von");
			resources.put(TO, "An");
			resources.put(TO_MISSING, "Es wurde keine Empf\u00e4ngeradresse angegeben.");
			resources.put(SEND, "Senden");
			resources.put(REPLY, "Antworten");
			resources.put(INBOX, "Eingang");
			resources.put(OUTBOX, "Ausgang");
			resources.put(SENT, "Gesendet");
			resources.put(DRAFTS, "Entw\u00fcrfe");
			resources.put(CREATE_FOLDER, "Ordner erstellen");
			resources.put(RENAME_FOLDER, "Ordner umbenennen");
			resources.put(DELETE_FOLDER, "Ordner l\u00f6schen");
			resources.put(COULD_NOT_CREATE_FOLDER, "Ordner konnte nicht erstellt werden");
			resources.put(COULD_NOT_RENAME_FOLDER, "Ordner konnte nicht umbenannt werden");
			resources.put(CANT_RENAME_DEFAULT_FOLDER, "Nur selbst erstellte Ordner k\u00f6nnen umbenannt werden");
			resources.put(CANT_DELETE_DEFAULT_FOLDER, "Nur selbst erstellte Ordner k\u00f6nnen gel\u00f6scht werden");
			resources.put(FOLDER_NOT_EMPTY, "Nur leere Ordner k\u00f6nnen gel\u00f6scht werden");
			resources.put(SAVE, "Speichern");
			resources.put(ADD_CC, "Cc hinzuf\u00fcgen");
			resources.put(ADD_BCC, "Bcc hinzuf\u00fcgen");
			resources.put(RECEIVE, "Empfangen");
			resources.put(UNKNOWN_FILE_TYPE, "Unbekannter Dateityp");
			resources.put(DAILY, "T\u00e4glich");
			resources.put(WEEKLY, "W\u00f6chentlich");
			resources.put(MONTHLY, "Monatlich");
			resources.put(YEARLY, "J\u00e4hrlich");
			resources.put(REPEAT_UNTIL, "Wiederholen bis");
			resources.put(NO_RECURRENCE, "Keine Wiederholung");
			resources.put(SET_RECURRENCE, "Wiederholung w\u00e4hlen");
			resources.put(SET_ALARM, "Erinnerung einrichten");
			resources.put(END_BEFORE_START, "Enddatum darf nicht vor Startdatum liegen.");
			// This is the longest validation text in the group. Like END_BEFORE_START and
			// ALARM_PAST, it ends with a period.
			resources.put(MULTIDAY_RECURRENCE, "Wiederholungen sind nur erlaubt, wenn Termin am selben Tag startet und endet.");
			resources.put(OFF, "Aus");
			resources.put(MINUTE, "Minute");
			resources.put(MINUTES, "Minuten");
			resources.put(HOUR, "Stunde");
			resources.put(HOURS, "Stunden");
			resources.put(DAY, "Tag");
			resources.put(DAYS, "Tage");
			resources.put(WEEK, "Woche");
			resources.put(ALARM_PAST, "Der Alarm liegt in der Vergangenheit.");
			resources.put(ALL_RECURRENCES, "Alle Wiederholungen");
			resources.put(SINGLE_ENTRY, "Nur dieser Eintrag");
			resources.put(EDIT_RECURRENCE, "Wiederholung bearbeiten");
			resources.put(DELETE_RECURRENCE, "Wiederholung l\u00f6schen");
			resources.put(CHANGE_USER, "Benutzer wechseln");
			// This confirmation text has no embedded newline, while its counterpart in the other
			// branch contains one. How each line wraps therefore depends on the language picked
			// above.
			resources.put(REALLY_CHANGE_USER, "Das Wechseln des Benutzers wird alle Daten l\u00f6schen. Wollen sie trotzdem fortfahren?");
			resources.put(CLOSE, "Schliessen");
			resources.put(REALLY_CLOSE, "Wollen Sie die Applikation schliessen?");
			resources.put(MOVE, "Verschieben");
			resources.put(MOVE_TO_FOLDER, "Nach Ordner verschieben");
			resources.put(CHOOSE_SORT, "Sortierung w\u00e4hlen");
			resources.put(DATE, "Datum");
			resources.put(ASCENDING, "Aufsteigend");
			resources.put(DESCENDING, "Absteigend");
			resources.put(LOADING, "Laden");
			resources.put(TASK, "Aufgabe");
			resources.put(TASKS, "Aufgaben");
			resources.put(NEEDS_ACTION, "Nicht begonnen");
			resources.put(COMPLETED, "Erledigt");
			resources.put(IN_PROCESS, "In Bearbeitung");
			resources.put(CANCELLED, "Abgesagt");
			resources.put(PRIORITY, "Priorit\u00e4t");
			resources.put(PRIORITY_HIGH, "Hoch");
			resources.put(PRIORITY_MEDIUM, "Normal");
			resources.put(PRIORITY_LOW, "Niedrig");
			resources.put(STATUS, "Status");
			// The text begins with "%" and a space, so a caller can show a number directly in
			// front of it. For example, 40 followed by this text reads "40% erledigt".
			resources.put(PERCENT_COMPLETED, "% erledigt");
			resources.put(SET_STATUS, "Status festlegen");
			resources.put(SET_FILTER, "Filter setzen");
			resources.put(UNDEFINED, "Undefiniert");
			// The two due-date messages share a key pattern and sentence form. They differ only in
			// whether the alarm or the due time is being set.
			resources.put(ALARM_WITHOUT_DUE_DATE, "Der Alarm kann nur gesetzt werden, wenn das F\u00e4lligkeitsdatum gesetzt ist.");
			resources.put(TIME_WITHOUT_DUE_DATE, "Die F\u00e4lligkeitszeit kann nur gesetzt werden, wenn das F\u00e4lligkeitsdatum gesetzt ist.");
		}
		else
		{
			resources.put(SYNCHRONIZE, "Synchronize");
			resources.put(RECOVER, "Recover from server");
			resources.put(EXIT, "Exit");
			resources.put(ADD, "Add");
			resources.put(DELETE, "Delete");
			resources.put(SHOW_LIST, "Open");
			resources.put(SHOW_ITEM, "Open");
			resources.put(EDIT, "Edit");
			resources.put(OK, "OK");
			resources.put(CANCEL, "Cancel");
			resources.put(BACK, "Back");
			resources.put(CALL, "Call");
			resources.put(SHOW_LOG, "Show log");
			resources.put(CLEAR_LOG, "clear log");
			resources.put(MAIL, "Mail");
			resources.put(INVALID_PASSWORD, "Invalid password!");
			resources.put(ERASE_MESSAGE, "\nThe data on your mobile device has been erased for security reasons.\nAfter you log on with your correct password, you have to recover the data by synchronizing.");
			resources.put(DATA_DIRECTORY, "Phone memory/Images/");
			resources.put(PO_BOX, "PO box");
			resources.put(EXTENSION, "Extension");
			resources.put(STREET, "Street");
			resources.put(ZIP, "Postal code");
			resources.put(CITY, "City");
			resources.put(STATE, "State");
			resources.put(COUNTRY, "Country");
			resources.put(ADD_ADDRESS, "Add address");
			resources.put(ADD_APPOINTMENT, "Add appointment");
			resources.put(NAME, "Name");
			resources.put(ADD_DETAIL, "Add detail");
			resources.put(ADD_CONTACT, "Add contact");
			resources.put(CALENDAR, "Calendar");
			resources.put(CONTACT, "Contact");
			resources.put(CONTACTS, "Contacts");
			resources.put(NEW_CONTACT, "New contact");
			resources.put(LAST_NAME, "Last name");
			resources.put(FIRST_NAME, "First name");
			resources.put(MIDDLE_NAME, "Middle name");
			resources.put(TITLE, "Title");
			resources.put(SUFFIX, "Suffix");
			resources.put(NICKNAME, "Nickname");
			resources.put(COMPANY, "Company");
			resources.put(DEPARTMENT, "Department");
			resources.put(JOB_TITLE, "Job title");
			resources.put(HOME, "home");
			resources.put(WORK, "work");
			resources.put(PHONE, "Phone");
			resources.put(MOBILE, "Mobile");
			resources.put(FAX, "Fax");
			resources.put(WEBPAGE, "Webpage");
			resources.put(ADDRESS, "Address");
			resources.put(LOGIN, "Login");
			resources.put(USERNAME, "User name");
			resources.put(PASSWORD, "Password");
			resources.put(NEW_MAIL, "New E-mail");
			resources.put(SETTINGS, "Settings");
			resources.put(CONNECTION_SETTINGS, "Connection settings");
			resources.put(HOST, "Host");
			resources.put(PORT, "Port");
			resources.put(SERVER_INSTANCE, "Server instance");
			resources.put(GO_TO_TODAY, "Go to today");
			resources.put(APPOINTMENT, "Appointment");
			resources.put(LOCATION, "Location");
			resources.put(FIND, "Find");
			resources.put(JANUARY, "January");
			resources.put(FEBRUARY, "February");
			resources.put(MARCH, "March");
			resources.put(APRIL, "April");
			resources.put(MAY, "May");
			resources.put(JUNE, "June");
			resources.put(JULY, "July");
			resources.put(AUGUST, "August");
			resources.put(SEPTEMBER, "September");
			resources.put(OCTOBER, "October");
			resources.put(NOVEMBER, "November");
			resources.put(DECEMBER, "December");
			resources.put(MONDAY, "Monday");
			resources.put(TUESDAY, "Tuesday");
			resources.put(WEDNESDAY, "Wednesday");
			resources.put(THURSDAY, "Thursday");
			resources.put(FRIDAY, "Friday");
			resources.put(SATURDAY, "Saturday");
			resources.put(SUNDAY, "Sunday");
			resources.put(SUBJECT, "Subject");
			resources.put(SUBJECT_MISSING, "The subject is missing.");
			resources.put(FROM, "From");
			resources.put(TO, "To");
			resources.put(TO_MISSING, "The recipient is missing.");
			resources.put(SEND, "Send");
			resources.put(REPLY, "Reply");
			resources.put(INBOX, "Inbox");
			resources.put(OUTBOX, "Outbox");
			resources.put(SENT, "Sent");
			resources.put(DRAFTS, "Drafts");
			resources.put(CREATE_FOLDER, "Create folder");
			resources.put(RENAME_FOLDER, "Rename folder");
			resources.put(DELETE_FOLDER, "Delete folder");
			resources.put(COULD_NOT_CREATE_FOLDER, "Could not create folder");
			resources.put(COULD_NOT_RENAME_FOLDER, "Could not rename folder");
			resources.put(CANT_RENAME_DEFAULT_FOLDER, "Only self-created folders can be renamed");
			resources.put(CANT_DELETE_DEFAULT_FOLDER, "Only self-created folders can be deleted");
			resources.put(FOLDER_NOT_EMPTY, "Only empty folders can be deleted");
			resources.put(SAVE, "Save");
			resources.put(ADD_CC, "Add cc");
			resources.put(ADD_BCC, "Add bcc");
			resources.put(RECEIVE, "Receive");
			resources.put(UNKNOWN_FILE_TYPE, "Unknown file type");
			resources.put(DAILY, "Daily");
			resources.put(WEEKLY, "Weekly");
			resources.put(MONTHLY, "Monthly");
			resources.put(YEARLY, "Yearly");
			resources.put(REPEAT_UNTIL, "Repeat until");
			resources.put(NO_RECURRENCE, "No recurrence");
			resources.put(SET_RECURRENCE, "Set recurrence");
			resources.put(SET_ALARM, "Set reminder");
			resources.put(END_BEFORE_START, "End date may not be before start date.");
			resources.put(MULTIDAY_RECURRENCE, "Recurring appointments must start and end on the same day.");
			resources.put(OFF, "Off");
			resources.put(MINUTE, "Minute");
			resources.put(MINUTES, "Minutes");
			resources.put(HOUR, "Hour");
			resources.put(HOURS, "Hours");
			resources.put(DAY, "Day");
			resources.put(DAYS, "Days");
			resources.put(WEEK, "Week");
			resources.put(ALARM_PAST, "The alarm is set in the past.");
			resources.put(ALL_RECURRENCES, "All recurrences");
			resources.put(SINGLE_ENTRY, "Only this entry");
			resources.put(EDIT_RECURRENCE, "Edit recurrence");
			resources.put(DELETE_RECURRENCE, "Delete recurrence");
			resources.put(CHANGE_USER, "Change user");
			resources.put(REALLY_CHANGE_USER, "Changing the user will delete all local data.\nAre you sure you want to continue?");
			resources.put(CLOSE, "Close");
			resources.put(REALLY_CLOSE, "Do you really want to close the application?");
			resources.put(MOVE, "Move");
			resources.put(MOVE_TO_FOLDER, "Move to folder");
			resources.put(CHOOSE_SORT, "Choose sort");
			resources.put(DATE, "Date");
			resources.put(ASCENDING, "Ascending");
			resources.put(DESCENDING, "Descending");
			resources.put(LOADING, "Loading");
			resources.put(TASK, "Task");
			resources.put(TASKS, "Tasks");
			resources.put(NEEDS_ACTION, "Needs action");
			resources.put(COMPLETED, "Completed");
			resources.put(IN_PROCESS, "In process");
			resources.put(CANCELLED, "Cancelled");
			resources.put(PRIORITY, "Priority");
			resources.put(PRIORITY_HIGH, "High");
			resources.put(PRIORITY_MEDIUM, "Medium");
			resources.put(PRIORITY_LOW, "Low");
			resources.put(STATUS, "Status");
			resources.put(PERCENT_COMPLETED, "% completed");
			resources.put(SET_STATUS, "Set status");
			resources.put(SET_FILTER, "Set filter");
			resources.put(UNDEFINED, "Undefined");
			resources.put(ALARM_WITHOUT_DUE_DATE, "The alarm can only be set when the due date is set.");
			resources.put(TIME_WITHOUT_DUE_DATE, "The due time can only be set when the due date is set.");
			
		}
	}
	
	/**
	 * Returns the text stored for key. A key that has no entry, for example an Integer with value
	 * 157 or higher, yields "??" instead of null, so callers can use the result without a null
	 * check.
	 */
	public static String get(Integer key)
	{
		// Hashtable.get throws NullPointerException for a null key, so get(null) ends here with
		// that exception and never reaches the "??" fallback.
		Object object = resources.get(key);
		// The fallback applies only to keys that are absent. Null values never occur, because
		// Hashtable rejects null values in put.
		if (object == null)
			object = "??";
		// Every value the static block stores is a String literal, so this cast succeeds for every
		// entry and for the "??" fallback.
		return (String) object;
	}

}
