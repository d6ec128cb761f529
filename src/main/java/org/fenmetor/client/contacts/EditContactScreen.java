/*
 * Presents a single contact as an editable form of labelled text fields and converts between that
 * form and the contact's serialized string. setData parses a string into a Contact and appends one
 * field per non-empty value. clear starts a blank contact with a default set of fields. getData
 * reads the fields back into a Contact and serializes it. Each int index field records where its
 * field sits in the form, with -1 meaning the field is not shown; readField, getContact and the
 * add-detail command all rely on these positions.
 */
package org.fenmetor.client.contacts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.EditableScreen;
import org.fenmetor.client.ListScreen;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.TextFieldExt;

public class EditContactScreen extends Form implements CommandListener, DetailScreen, EditableScreen{
	private ListScreenInterface parentScreen;
	private Command addDetailCommand;
	private AddContactDetailScreen addContactDetailScreen;
	
	private String id;

	/**
	 * Suffixes that tell the home and business variants apart; they are built once when the class
	 * loads and become part of each label's text.
	 */
	private static final String home = " (" + Resources.get(Resources.HOME) + ")";
	private static final String work = " (" + Resources.get(Resources.WORK) + ")";
	/**
	 * The labels serve both as the text shown beside each field and as keys. appendEmptyField and
	 * getType compare a passed label against these constants with equals, so a label outside this
	 * set gets no index and the ANY input type.
	 */
	public static final String LAST_NAME            = Resources.get(Resources.LAST_NAME);
	public static final String FIRST_NAME           = Resources.get(Resources.FIRST_NAME);
	public static final String MIDDLE_NAME          = Resources.get(Resources.MIDDLE_NAME);
	public static final String NICKNAME             = Resources.get(Resources.NICKNAME);
	public static final String PREFIX               = Resources.get(Resources.TITLE);
	public static final String SUFFIX               = Resources.get(Resources.SUFFIX);
	public static final String COMPANY_NAME         = Resources.get(Resources.COMPANY);
	public static final String DEPARTMENT           = Resources.get(Resources.DEPARTMENT);
	public static final String JOB_TITLE            = Resources.get(Resources.JOB_TITLE);
	public static final String ADDRESS_HOME         = Resources.get(Resources.ADDRESS) + home;
	public static final String POBOX_HOME           = Resources.get(Resources.PO_BOX) + home;
	public static final String EXTENSION_HOME       = Resources.get(Resources.EXTENSION) + home;
	public static final String STREET_HOME          = Resources.get(Resources.STREET) + home;
	public static final String ZIP_HOME             = Resources.get(Resources.ZIP) + home;
	public static final String CITY_HOME            = Resources.get(Resources.CITY) + home;
	public static final String STATE_HOME           = Resources.get(Resources.STATE) + home;
	public static final String COUNTRY_HOME         = Resources.get(Resources.COUNTRY) + home;
	public static final String ADDRESS_BUSINESS     = Resources.get(Resources.ADDRESS) + work;
	public static final String POBOX_BUSINESS       = Resources.get(Resources.PO_BOX) + work;
	public static final String EXTENSION_BUSINESS   = Resources.get(Resources.EXTENSION) + work;
	public static final String STREET_BUSINESS      = Resources.get(Resources.STREET) + work;
	public static final String ZIP_BUSINESS         = Resources.get(Resources.ZIP) + work;
	public static final String CITY_BUSINESS        = Resources.get(Resources.CITY) + work;
	public static final String STATE_BUSINESS       = Resources.get(Resources.STATE) + work;
	public static final String COUNTRY_BUSINESS     = Resources.get(Resources.COUNTRY) + work;
	public static final String HOME_PHONE_NO        = Resources.get(Resources.PHONE) + home;
	public static final String BUSINESS_PHONE_NO    = Resources.get(Resources.PHONE) + work;
	public static final String MOBILE_NO            = Resources.get(Resources.MOBILE);
	public static final String FAX_NO               = Resources.get(Resources.FAX);
	public static final String EMAIL                = Resources.get(Resources.MAIL);
	public static final String WEBPAGE              = Resources.get(Resources.WEBPAGE);
	
	/**
	 * Maximum size given to every text field created on this form.
	 */
	private static final int FIELD_MAX_LENGTH = 80;
	
	/**
	 * Form position of each field, or -1 when it is not on the form. The positions stay valid only
	 * because items are appended and then all removed together; deleting a single item would shift
	 * every later position. They start at 0, so clear or setData must run before getData, getName
	 * or the add-detail command.
	 */
	private int lastNameIndex;
	private int firstNameIndex;
	private int middleNameIndex;
	private int nickNameIndex;
	private int prefixIndex;
	private int suffixIndex;
	
	private int companyNameIndex;
	private int departmentIndex;
	private int jobTitleIndex;
	
	private int poboxHomeIndex;
	private int extensionHomeIndex;
	private int streetHomeIndex;
	private int zipHomeIndex;
	private int cityHomeIndex;
	private int stateHomeIndex;
	private int countryHomeIndex;
	
	private int poboxBusinessIndex;
	private int extensionBusinessIndex;
	private int streetBusinessIndex;
	private int zipBusinessIndex;
	private int cityBusinessIndex;
	private int stateBusinessIndex;
	private int countryBusinessIndex;
	
	private int homePhoneNoIndex;
	private int businessPhoneNoIndex;
	private int mobileNoIndex;
	private int faxNoIndex;
	private int emailIndex;
	private int webpageIndex;

	
	/**
	 * Only wires the command and the companion screen; the form holds no fields until clear or
	 * setData runs.
	 */
	public EditContactScreen(ListScreen parentScreen){
		super(Resources.get(Resources.NEW_CONTACT));
		this.parentScreen = parentScreen;
		addDetailCommand = new Command(Resources.get(Resources.ADD_DETAIL), Command.SCREEN, 1);
		addCommand(addDetailCommand);
		setCommandListener(this);
		addContactDetailScreen = new AddContactDetailScreen(this);
	}
	
	/**
	 * Asks the parent list for its displayable rather than returning the parent object itself.
	 */
	public Displayable getParentScreen(){
		return parentScreen.getDisplayScreen();
	}
	
	public void setParentScreen(ListScreenInterface parentScreen){
		this.parentScreen = parentScreen;
	}
	
	/**
	 * Saving is handed to the parent's saveEdit, and the method reports success unconditionally.
	 */
	public boolean ok(){
		parentScreen.saveEdit();
		return true;
	}
	
	public void cancel(){}
	
	/**
	 * Resets the form to a blank contact with a fresh id. deleteAllFields must come first so that
	 * every index is -1 before the six default fields are appended, which sets just their indices;
	 * first name lands at position 0 and company name at 5.
	 */
	public void clear(){
		setTitle(Resources.get(Resources.NEW_CONTACT));
		id = DataItem.newId();
		deleteAllFields();
		appendEmptyField(FIRST_NAME);
		appendEmptyField(LAST_NAME);
		appendEmptyField(BUSINESS_PHONE_NO);
		appendEmptyField(MOBILE_NO);
		appendEmptyField(EMAIL);
		appendEmptyField(COMPANY_NAME);
	}
	
	/**
	 * Removes every form item and marks every field as absent, keeping the index fields in step
	 * with the now empty form.
	 */
	private void deleteAllFields(){
		deleteAll();
		lastNameIndex = -1;
		firstNameIndex = -1;
		middleNameIndex = -1;
		nickNameIndex = -1;
		prefixIndex = -1;
		suffixIndex = -1;
		companyNameIndex = -1;
		departmentIndex = -1;
		jobTitleIndex = -1;
		poboxHomeIndex = -1;
		extensionHomeIndex = -1;
		streetHomeIndex = -1;
		zipHomeIndex = -1;
		cityHomeIndex = -1;
		stateHomeIndex = -1;
		countryHomeIndex = -1;
		poboxBusinessIndex = -1;
		extensionBusinessIndex = -1;
		streetBusinessIndex = -1;
		zipBusinessIndex = -1;
		cityBusinessIndex = -1;
		stateBusinessIndex = -1;
		countryBusinessIndex = -1;
		homePhoneNoIndex = -1;
		businessPhoneNoIndex = -1;
		mobileNoIndex = -1;
		faxNoIndex = -1;
		emailIndex = -1;
		webpageIndex = -1;
	}
	
	/**
	 * Serializes the current form content; the string format is whatever Contact.toString
	 * produces.
	 */
	public String getData(){
		return getContact().toString();
	}

	/**
	 * Builds a new Contact from the field texts. Absent fields read as empty strings, so each
	 * setter receives an empty string rather than a missing value.
	 */
	private Contact getContact(){
		Contact contact = new Contact();
		
		contact.setId(id);
		
		contact.setLastName(readField(lastNameIndex));
		contact.setFirstName(readField(firstNameIndex));
		contact.setMiddleName(readField(middleNameIndex));
		contact.setPrefix(readField(prefixIndex));
		contact.setSuffix(readField(suffixIndex));
		contact.setNickname(readField(nickNameIndex));
		
		contact.setCompanyName(readField(companyNameIndex));
		contact.setDepartment(readField(departmentIndex));
		contact.setJobTitle(readField(jobTitleIndex));
		
		// Each address is gathered from its seven parts and attached only when Address.isEmpty
		// reports false. With only the home city filled in, the home address is set holding that
		// city and six empty strings, and no business address is set.
		Address address = new Address();
		address.setPoBox(readField(poboxHomeIndex));
		address.setExtendedAddress(readField(extensionHomeIndex));
		address.setStreet(readField(streetHomeIndex));
		address.setZip(readField(zipHomeIndex));
		address.setCity(readField(cityHomeIndex));
		address.setState(readField(stateHomeIndex));
		address.setCountry(readField(countryHomeIndex));
		if(!address.isEmpty()){
			contact.setHomeAddres(address);
		}
		
		address = new Address();
		address.setPoBox(readField(poboxBusinessIndex));
		address.setExtendedAddress(readField(extensionBusinessIndex));
		address.setStreet(readField(streetBusinessIndex));
		address.setZip(readField(zipBusinessIndex));
		address.setCity(readField(cityBusinessIndex));
		address.setState(readField(stateBusinessIndex));
		address.setCountry(readField(countryBusinessIndex));
		if(!address.isEmpty()){
			contact.setBusinessAddress(address);
		}
		
		contact.setBusinessPhoneNo(readField(businessPhoneNoIndex));
		contact.setHomePhoneNo(readField(homePhoneNoIndex));
		contact.setMobilePhoneNo(readField(mobileNoIndex));
		contact.setFaxNo(readField(faxNoIndex));
		contact.setEMail(readField(emailIndex));
		contact.setWebpage(readField(webpageIndex));
		
		return contact;
	}
	
	/**
	 * Rebuilds the form from a serialized contact. The id comes from the parsed contact, so saving
	 * again keeps the same identity. Values that are null or empty get no field, and their index
	 * stays -1 from deleteAllFields, which makes them available through the add-detail command.
	 */
	public void setData(String data){
		Contact contact = new Contact(data);
		deleteAllFields();
		setTitle(contact.getDisplayName());
		
		id = contact.getId();
		
		// Fields are appended in a fixed order: names, organization, home address, business
		// address, then phone, mail and web.
		firstNameIndex = appendField(FIRST_NAME, contact.getFirstName());
		lastNameIndex =  appendField(LAST_NAME, contact.getLastName());
		middleNameIndex = appendField(MIDDLE_NAME, contact.getMiddleName());
		prefixIndex = appendField(PREFIX, contact.getPrefix());
		suffixIndex = appendField(SUFFIX, contact.getSuffix());
		nickNameIndex = appendField(NICKNAME, contact.getNickname());
		
		companyNameIndex = appendField(COMPANY_NAME, contact.getCompanyName());
		departmentIndex = appendField(DEPARTMENT, contact.getDepartment());
		jobTitleIndex = appendField(JOB_TITLE, contact.getJobTitle());
		
		// Address parts are considered only when the address object exists; even then, appendField
		// skips empty parts individually.
		if(contact.getHomeAddress() != null){
			poboxHomeIndex = appendField(POBOX_HOME, contact.getHomeAddress().getPoBox());
			extensionHomeIndex = appendField(EXTENSION_HOME, contact.getHomeAddress().getExtendedAddress());
			streetHomeIndex = appendField(STREET_HOME, contact.getHomeAddress().getStreet());
			zipHomeIndex = appendField(ZIP_HOME, contact.getHomeAddress().getZip());
			cityHomeIndex = appendField(CITY_HOME, contact.getHomeAddress().getCity());
			stateHomeIndex = appendField(STATE_HOME, contact.getHomeAddress().getState());
			countryHomeIndex = appendField(COUNTRY_HOME, contact.getHomeAddress().getCountry());
		}
		
		if(contact.getBusinessAddress() != null){
			poboxBusinessIndex = appendField(POBOX_BUSINESS, contact.getBusinessAddress().getPoBox());
			extensionBusinessIndex = appendField(EXTENSION_BUSINESS, contact.getBusinessAddress().getExtendedAddress());
			streetBusinessIndex = appendField(STREET_BUSINESS, contact.getBusinessAddress().getStreet());
			zipBusinessIndex = appendField(ZIP_BUSINESS, contact.getBusinessAddress().getZip());
			cityBusinessIndex = appendField(CITY_BUSINESS, contact.getBusinessAddress().getCity());
			stateBusinessIndex = appendField(STATE_BUSINESS, contact.getBusinessAddress().getState());
			countryBusinessIndex = appendField(COUNTRY_BUSINESS, contact.getBusinessAddress().getCountry());
		}
		
		// Phone, mail and web fields get restricted input types through getType; a stored value
		// that the type rejects falls back to ANY in appendField.
		businessPhoneNoIndex = appendField(BUSINESS_PHONE_NO, contact.getBusinessPhoneNo());
		homePhoneNoIndex = appendField(HOME_PHONE_NO, contact.getHomePhoneNo());
		mobileNoIndex = appendField(MOBILE_NO, contact.getMobilePhoneNo());
		faxNoIndex = appendField(FAX_NO, contact.getFaxNo());
		emailIndex = appendField(EMAIL, contact.getEMail());
		webpageIndex = appendField(WEBPAGE, contact.getWebpage());
	}
	
	public String getId(){
		return id;
	}

	/**
	 * Derives the name from the current field contents rather than from the title set in setData,
	 * so unsaved edits are reflected.
	 */
	public String getName(){	
		return getContact().getTitle();
	}
	
	/**
	 * Appends an empty field whose input type depends on the label, then records its position in
	 * the index matching that label. Returns the position. For a label matching no constant, the
	 * field is still appended but no index changes.
	 */
	public int appendEmptyField(String fieldName){
		int index = append(new TextFieldExt(fieldName, FIELD_MAX_LENGTH, getType(fieldName)));
		if(fieldName.equals(LAST_NAME)){
			lastNameIndex = index;
		}else if(fieldName.equals(FIRST_NAME)){
			firstNameIndex = index;
		}else if(fieldName.equals(MIDDLE_NAME)){
			middleNameIndex = index;
		}else if(fieldName.equals(PREFIX)){
			prefixIndex = index;
		}else if(fieldName.equals(SUFFIX)){
			suffixIndex = index;
		}else if(fieldName.equals(NICKNAME)){
			nickNameIndex = index;
		}else if(fieldName.equals(COMPANY_NAME)){
			companyNameIndex = index;
		}else if(fieldName.equals(DEPARTMENT)){
			departmentIndex = index;
		}else if(fieldName.equals(JOB_TITLE)){
			jobTitleIndex = index;	
		}else if(fieldName.equals(POBOX_HOME)){
			poboxHomeIndex = index;	
		}else if(fieldName.equals(EXTENSION_HOME)){
			extensionHomeIndex = index;	
		}else if(fieldName.equals(STREET_HOME)){
			streetHomeIndex = index;	
		}else if(fieldName.equals(ZIP_HOME)){
			zipHomeIndex = index;	
		}else if(fieldName.equals(CITY_HOME)){
			cityHomeIndex = index;	
		}else if(fieldName.equals(STATE_HOME)){
			stateHomeIndex = index;	
		}else if(fieldName.equals(COUNTRY_HOME)){
			countryHomeIndex = index;	
		}else if(fieldName.equals(POBOX_BUSINESS)){
			poboxBusinessIndex = index;	
		}else if(fieldName.equals(EXTENSION_BUSINESS)){
			extensionBusinessIndex = index;	
		}else if(fieldName.equals(STREET_BUSINESS)){
			streetBusinessIndex = index;	
		}else if(fieldName.equals(ZIP_BUSINESS)){
			zipBusinessIndex = index;	
		}else if(fieldName.equals(CITY_BUSINESS)){
			cityBusinessIndex = index;	
		}else if(fieldName.equals(STATE_BUSINESS)){
			stateBusinessIndex = index;	
		}else if(fieldName.equals(COUNTRY_BUSINESS)){
			countryBusinessIndex = index;	
		}else if(fieldName.equals(BUSINESS_PHONE_NO)){
			businessPhoneNoIndex = index;	
		}else if(fieldName.equals(HOME_PHONE_NO)){
			homePhoneNoIndex = index;	
		}else if(fieldName.equals(MOBILE_NO)){
			mobileNoIndex = index;	
		}else if(fieldName.equals(FAX_NO)){
			faxNoIndex = index;	
		}else if(fieldName.equals(EMAIL)){
			emailIndex = index;
		}else if(fieldName.equals(WEBPAGE)){
			webpageIndex = index;
		}
		return index;
	}
	
	/**
	 * Returns -1 and appends nothing for null or empty content. Otherwise it returns the new
	 * field's position, first trying the type chosen by getType.
	 */
	private int appendField(String fieldName, String content){
		int index = -1;
		if(content != null && content.length() > 0){
			try{
				TextFieldExt field = new TextFieldExt(fieldName, FIELD_MAX_LENGTH, getType(fieldName));
				field.setString(content);	
				index = append(field);
			}catch(IllegalArgumentException ex){
				// content does not fit the field's input constraint, fall back to an unconstrained field
				TextFieldExt field = new TextFieldExt(fieldName, FIELD_MAX_LENGTH, TextField.ANY);
				field.setString(content);	
				index = append(field);
			}		
		}
		return index;
	}
	
	/**
	 * Returns the field text, or an empty string when the index is -1 or the item at that position
	 * is not a TextField.
	 */
	private String readField(int index){
		String fieldString = ""; 
		if(index != -1){
			Item item = get(index);
			if(item instanceof TextField){
				fieldString = ((TextField)item).getString();
			}
		}
		return fieldString;
	}
	
	/**
	 * Every command restarts the session timer before it is handled.
	 */
	public void commandAction(Command c, Displayable displayable) {
		SessionTimer.reset();
		if(c == addDetailCommand){
			// The companion list is rebuilt from scratch each time, offering only labels whose
			// index is -1.
			addContactDetailScreen.deleteAll();
			if(lastNameIndex == -1) addContactDetailScreen.append(LAST_NAME, null);
			if(firstNameIndex == -1) addContactDetailScreen.append(FIRST_NAME, null);
			if(middleNameIndex == -1) addContactDetailScreen.append(MIDDLE_NAME, null);
			if(prefixIndex == -1) addContactDetailScreen.append(PREFIX, null);
			if(suffixIndex == -1) addContactDetailScreen.append(SUFFIX, null);
			if(nickNameIndex == -1) addContactDetailScreen.append(NICKNAME, null);
			
			if(companyNameIndex == -1) addContactDetailScreen.append(COMPANY_NAME, null);
			if(departmentIndex == -1) addContactDetailScreen.append(DEPARTMENT, null);
			if(jobTitleIndex == -1) addContactDetailScreen.append(JOB_TITLE, null);
			
			// An address with no part shown is offered as one address entry; once any part is
			// present, the missing parts are offered one by one. With home street and city shown,
			// the five home entries for PO box, extension, zip, state and country are offered.
			if(poboxHomeIndex == -1 && extensionHomeIndex == -1 && streetHomeIndex == -1 && zipHomeIndex == -1 && cityHomeIndex == -1 && 
					stateHomeIndex == -1 && countryHomeIndex == -1){
				addContactDetailScreen.append(ADDRESS_HOME, null);
			}else{
				if(poboxHomeIndex == -1) addContactDetailScreen.append(POBOX_HOME, null);
				if(extensionHomeIndex == -1) addContactDetailScreen.append(EXTENSION_HOME, null);
				if(streetHomeIndex == -1) addContactDetailScreen.append(STREET_HOME, null);
				if(zipHomeIndex == -1) addContactDetailScreen.append(ZIP_HOME, null);
				if(cityHomeIndex == -1) addContactDetailScreen.append(CITY_HOME, null);
				if(stateHomeIndex== -1) addContactDetailScreen.append(STATE_HOME, null);
				if(countryHomeIndex == -1) addContactDetailScreen.append(COUNTRY_HOME, null);
			}
			
			if(poboxBusinessIndex == -1 && extensionBusinessIndex == -1 && streetBusinessIndex == -1 && zipBusinessIndex == -1 && cityBusinessIndex == -1 && 
					stateBusinessIndex == -1 && countryBusinessIndex == -1){
				addContactDetailScreen.append(ADDRESS_BUSINESS, null);
			}else{
				if(poboxBusinessIndex == -1) addContactDetailScreen.append(POBOX_BUSINESS, null);
				if(extensionBusinessIndex == -1) addContactDetailScreen.append(EXTENSION_BUSINESS, null);
				if(streetBusinessIndex == -1) addContactDetailScreen.append(STREET_BUSINESS, null);
				if(zipBusinessIndex == -1) addContactDetailScreen.append(ZIP_BUSINESS, null);
				if(cityBusinessIndex == -1) addContactDetailScreen.append(CITY_BUSINESS, null);
				if(stateBusinessIndex== -1) addContactDetailScreen.append(STATE_BUSINESS, null);
				if(countryBusinessIndex == -1) addContactDetailScreen.append(COUNTRY_BUSINESS, null);
			}
			
			if(businessPhoneNoIndex == -1) addContactDetailScreen.append(BUSINESS_PHONE_NO, null);
			if(homePhoneNoIndex == -1) addContactDetailScreen.append(HOME_PHONE_NO, null);
			if(mobileNoIndex == -1) addContactDetailScreen.append(MOBILE_NO, null);
			if(faxNoIndex == -1) addContactDetailScreen.append(FAX_NO, null);
			
			if(emailIndex == -1) addContactDetailScreen.append(EMAIL, null);
			if(webpageIndex == -1) addContactDetailScreen.append(WEBPAGE, null);
			
			// When every field is already on the form, the list is empty and the display stays on
			// this screen.
			if(addContactDetailScreen.size() > 0) DisplayController.setCurrentScreen(addContactDetailScreen);
		}else{
			// All other commands go to the shared command handler.
			Commands.commandAction(c, displayable);
		}
	}
	
	/**
	 * Maps the phone, mobile and fax labels to PHONENUMBER, the mail label to EMAILADDR, the
	 * webpage label to URL, and any other label to ANY.
	 */
	private int getType(String fieldName){
		int type = TextField.ANY;
		if(fieldName.equals(BUSINESS_PHONE_NO) || fieldName.equals(HOME_PHONE_NO) || fieldName.equals(MOBILE_NO) || fieldName.equals(FAX_NO)){
			type = TextField.PHONENUMBER;
		}else if(fieldName.equals(EMAIL)){
			type = TextField.EMAILADDR;
		}else if(fieldName.equals(WEBPAGE)){
			type = TextField.URL;
		}
		return type;
	}
}
