/*
 * Holds the seven parts of a postal address as plain strings, each starting as "". isEmpty tells
 * whether any part holds text, which Contact uses to decide whether to keep the address at all.
 */
package org.fenmetor.client.contacts;

/**
 * A postal address of a contact (home or business). Every part is "" when not set.
 */
public class Address {
	private String poBox = "";
	private String extendedAddress = "";
	private String street = "";
	private String zip = "";
	private String city = "";
	private String state = "";
	private String country = "";

	public String getPoBox(){
		return poBox;
	}

	public void setPoBox(String poBox){
		this.poBox = poBox;
	}

	public String getExtendedAddress(){
		return extendedAddress;
	}

	public void setExtendedAddress(String extendedAddress){
		this.extendedAddress = extendedAddress;
	}

	public String getStreet(){
		return street;
	}

	public void setStreet(String street){
		this.street = street;
	}

	public String getZip(){
		return zip;
	}

	public void setZip(String zip){
		this.zip = zip;
	}

	public String getCity(){
		return city;
	}

	public void setCity(String city){
		this.city = city;
	}

	public String getState(){
		return state;
	}

	public void setState(String state){
		this.state = state;
	}

	public String getCountry(){
		return country;
	}

	public void setCountry(String country){
		this.country = country;
	}

	/**
	 * True when every part is empty.
	 */
	public boolean isEmpty(){
		// The joined text has length 0 only when every part is empty. A part set to null joins as
		// the text "null" and so counts as non-empty.
		return (poBox + extendedAddress + street + zip + city + state + country).length() == 0;
	}
}
