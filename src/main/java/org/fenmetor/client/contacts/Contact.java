/*
 * Models a contact as string fields plus two optional Address objects, and converts it to and from
 * one XML element whose attributes hold the values. The text constructor reads each attribute
 * through read, which turns absent ones into "", and builds each address from prefixed attributes,
 * dropping it to null when all its parts are empty. toString writes back only non-empty values, so
 * "" and an absent attribute map onto each other in both directions. getTitle and getDisplayName
 * derive names for lists and screens from the first, last and company names.
 */
package org.fenmetor.client.contacts;

import java.util.Hashtable;

import org.fenmetor.client.DataItem;
import org.fenmetor.client.XmlBuffer;
import org.fenmetor.client.XmlEntity;
import org.fenmetor.client.XmlParser;

/**
 * A contact. Its text is one contact element with every value an attribute, e.g.
 * &lt;contact id="x" lastName="Doe" homeCity="Bonn"&gt;&lt;/contact&gt;. Values are "" when not set.
 */
public class Contact extends DataItem {
	private String lastName = "";
	private String firstName = "";
	private String middleName = "";
	private String prefix = "";
	private String suffix = "";
	private String nickname = "";
	private String companyName = "";
	private String department = "";
	private String jobTitle = "";
	private String businessPhoneNo = "";
	private String homePhoneNo = "";
	private String mobilePhoneNo = "";
	private String faxNo = "";
	private String eMail = "";
	private String webpage = "";

	/** Null when the contact has no such address. */
	private Address homeAddress;
	/**
	 * Like homeAddress, this is null when absent, and writeAddress then writes none of its
	 * attributes.
	 */
	private Address businessAddress;

	/**
	 * Creates a new contact with a fresh id.
	 */
	public Contact(){
	}

	/**
	 * Reads a contact from the text that toString() writes.
	 */
	public Contact(String text){
		// id is taken straight from getAttribute rather than through read, so it does not get the
		// "" default.
		XmlEntity xml = XmlParser.extract("contact", text);
		id = xml.getAttribute("id");
		lastName = read(xml, "lastName");
		firstName = read(xml, "firstName");
		middleName = read(xml, "middleName");
		prefix = read(xml, "prefix");
		suffix = read(xml, "suffix");
		nickname = read(xml, "nickname");
		companyName = read(xml, "companyName");
		department = read(xml, "department");
		jobTitle = read(xml, "jobTitle");
		businessPhoneNo = read(xml, "businessPhoneNo");
		homePhoneNo = read(xml, "homePhoneNo");
		mobilePhoneNo = read(xml, "mobilePhoneNo");
		faxNo = read(xml, "faxNo");
		eMail = read(xml, "eMail");
		webpage = read(xml, "webpage");
		// Attribute names are the prefix joined with the part, e.g. "home" and "City" give
		// "homeCity", the same names writeAddress uses.
		homeAddress = readAddress(xml, "home");
		businessAddress = readAddress(xml, "business");
	}

	/**
	 * An attribute's value, "" when it is absent.
	 */
	private static String read(XmlEntity xml, String name){
		String value = xml.getAttribute(name);
		// A null from getAttribute, for an absent attribute, becomes "", keeping every string
		// field non-null after parsing.
		return value == null ? "" : value;
	}

	/**
	 * The address whose attributes start with prefix, null when all its parts are empty.
	 */
	private static Address readAddress(XmlEntity xml, String prefix){
		Address address = new Address();
		address.setPoBox(read(xml, prefix + "PoBox"));
		address.setExtendedAddress(read(xml, prefix + "ExtendedAddress"));
		address.setStreet(read(xml, prefix + "Street"));
		address.setZip(read(xml, prefix + "Zip"));
		address.setCity(read(xml, prefix + "City"));
		address.setState(read(xml, prefix + "State"));
		address.setCountry(read(xml, prefix + "Country"));
		// A contact with no attributes for this prefix therefore gets null rather than an Address
		// of empty parts.
		return address.isEmpty() ? null : address;
	}

	/**
	 * Writes the contact element; empty values are left out.
	 */
	public String toString(){
		Hashtable attributes = new Hashtable();
		// id is always put, and Hashtable.put throws NullPointerException on a null value, so id
		// must be set before toString is called.
		attributes.put("id", id);
		write(attributes, "lastName", lastName);
		write(attributes, "firstName", firstName);
		write(attributes, "middleName", middleName);
		write(attributes, "prefix", prefix);
		write(attributes, "suffix", suffix);
		write(attributes, "nickname", nickname);
		write(attributes, "companyName", companyName);
		write(attributes, "department", department);
		write(attributes, "jobTitle", jobTitle);
		write(attributes, "businessPhoneNo", businessPhoneNo);
		write(attributes, "homePhoneNo", homePhoneNo);
		write(attributes, "mobilePhoneNo", mobilePhoneNo);
		write(attributes, "faxNo", faxNo);
		write(attributes, "eMail", eMail);
		write(attributes, "webpage", webpage);
		writeAddress(attributes, "home", homeAddress);
		writeAddress(attributes, "business", businessAddress);

		XmlBuffer xml = new XmlBuffer();
		// The element gets empty content; every value travels in the attributes.
		xml.appendXml("contact", attributes, "");
		return xml.toString();
	}

	private static void write(Hashtable attributes, String name, String value){
		// Leaving out empty values writes no attribute at all for them, which read turns back into
		// "".
		if(value.length() > 0){
			attributes.put(name, value);
		}
	}

	private static void writeAddress(Hashtable attributes, String prefix, Address address){
		// A null address writes nothing, and so does an Address whose parts are all "", which then
		// reads back as null.
		if(address != null){
			write(attributes, prefix + "PoBox", address.getPoBox());
			write(attributes, prefix + "ExtendedAddress", address.getExtendedAddress());
			write(attributes, prefix + "Street", address.getStreet());
			write(attributes, prefix + "Zip", address.getZip());
			write(attributes, prefix + "City", address.getCity());
			write(attributes, prefix + "State", address.getState());
			write(attributes, prefix + "Country", address.getCountry());
		}
	}

	/**
	 * The list title: "lastName, firstName" when both are set, else the one set, else companyName.
	 */
	public String getTitle(){
		// e.g. lastName "Doe" with firstName "Jane" gives "Doe, Jane"; only firstName "Jane" gives
		// "Jane"; neither gives companyName, which may itself be "".
		if(lastName.length() > 0 && firstName.length() > 0){
			return lastName + ", " + firstName;
		}else if(lastName.length() > 0){
			return lastName;
		}else if(firstName.length() > 0){
			return firstName;
		}
		return companyName;
	}

	/**
	 * The screen title: first and last name, else the company.
	 */
	public String getDisplayName(){
		// trim drops the joining space when one name is empty: "" and "Doe" give " Doe", trimmed
		// to "Doe"; both empty give "", so companyName is used.
		String name = (firstName + " " + lastName).trim();
		return name.length() > 0 ? name : companyName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getMiddleName(){
		return middleName;
	}

	public void setMiddleName(String middleName){
		this.middleName = middleName;
	}

	public String getPrefix(){
		return prefix;
	}

	public void setPrefix(String prefix){
		this.prefix = prefix;
	}

	public String getSuffix(){
		return suffix;
	}

	public void setSuffix(String suffix){
		this.suffix = suffix;
	}

	public String getNickname(){
		return nickname;
	}

	public void setNickname(String nickname){
		this.nickname = nickname;
	}

	public String getCompanyName(){
		return companyName;
	}

	public void setCompanyName(String companyName){
		this.companyName = companyName;
	}

	public String getDepartment(){
		return department;
	}

	public void setDepartment(String department){
		this.department = department;
	}

	public String getJobTitle(){
		return jobTitle;
	}

	public void setJobTitle(String jobTitle){
		this.jobTitle = jobTitle;
	}

	public String getBusinessPhoneNo(){
		return businessPhoneNo;
	}

	public void setBusinessPhoneNo(String businessPhoneNo){
		this.businessPhoneNo = businessPhoneNo;
	}

	public String getHomePhoneNo(){
		return homePhoneNo;
	}

	public void setHomePhoneNo(String homePhoneNo){
		this.homePhoneNo = homePhoneNo;
	}

	public String getMobilePhoneNo(){
		return mobilePhoneNo;
	}

	public void setMobilePhoneNo(String mobilePhoneNo){
		this.mobilePhoneNo = mobilePhoneNo;
	}

	public String getFaxNo(){
		return faxNo;
	}

	public void setFaxNo(String faxNo){
		this.faxNo = faxNo;
	}

	public String getEMail(){
		return eMail;
	}

	public void setEMail(String eMail){
		this.eMail = eMail;
	}

	public String getWebpage(){
		return webpage;
	}

	public void setWebpage(String webpage){
		this.webpage = webpage;
	}

	/**
	 * Returns the stored object itself, so changes to it change this contact; null when there is
	 * no home address.
	 */
	public Address getHomeAddress(){
		return homeAddress;
	}

	/**
	 * Sets the home address.
	 */
	public void setHomeAddres(Address homeAddress){
		// Passing null leaves every home attribute out of toString.
		this.homeAddress = homeAddress;
	}

	public Address getBusinessAddress(){
		return businessAddress;
	}

	public void setBusinessAddress(Address businessAddress){
		// An Address with all parts empty writes no attributes and reads back as null.
		this.businessAddress = businessAddress;
	}
}
