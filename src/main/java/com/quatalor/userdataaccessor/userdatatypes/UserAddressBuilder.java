package com.quatalor.userdataaccessor.userdatatypes;

/**
 * A builder class for the UserAddress Object.
 */
public final class UserAddressBuilder {
	/**
	 * Unset component fields reach UserAddress as null, while the two raw lines default to empty
	 * strings.
	 */
	private String poBox;
	private String levelNumber;
	private String unitNumber;
	private String streetNumber;
	private String streetName;
	private String streetType;
	private String quadrant;
	private String suburb;
	private String administrativeArea;
	private String postalCode;
	private String country;
	private String buildingName;
	private String companyName;
	private String addressLine1 = "";
	private String addressLine2 = "";
	
	/**
	 * Each call builds a new UserAddress from the current values. The builder can be reused, and
	 * later setter calls do not affect addresses already created.
	 */
	public UserAddress createUserAddress() {
		return new UserAddress(poBox, levelNumber, unitNumber, streetNumber, streetName, streetType, quadrant, suburb, administrativeArea, postalCode, country, buildingName, companyName, addressLine1, addressLine2);
	}
	
	/**
	 * Sets the AddressLine1 of the address.
	 */
	public UserAddressBuilder setAddressLine1(String addrLine1) {
		// Passing null here replaces the empty-string default, so the built address then holds
		// null for this line.
		addressLine1 = addrLine1;
		return this;
	}
	
	/**
	 * Sets the AddressLine2 of the address.
	 */
	public UserAddressBuilder setAddressLine2(String addrLine2) {
		addressLine2 = addrLine2;
		return this;
	}
	
	/**
	 * Sets the administrative area of the address.
	 */
	public UserAddressBuilder setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
		return this;
	}
	
	/**
	 * Sets the building name, number or name.
	 */
	public UserAddressBuilder setBuildingName(String name) {
		buildingName = name;
		return this;
	}
	
	public UserAddressBuilder setCompanyName(String company) {
		companyName = company;
		return this;
	}
	
	/**
	 * Sets the country of the address.
	 */
	public UserAddressBuilder setCountry(String country) {
		this.country = country;
		return this;
	}
	
	/**
	 * Sets the Level Number.
	 */
	public UserAddressBuilder setLevelNumber(String stNum) {
		levelNumber = stNum;
		return this;
	}
	
	/**
	 * Sets the PO box of this address.
	 */
	public UserAddressBuilder setPoBox(String poBox) {
		this.poBox = poBox;
		return this;
	}
	
	/**
	 * Sets the PostalCode of this address.
	 */
	public UserAddressBuilder setPostalCode(String postalCode) {
		this.postalCode = postalCode;
		return this;
	}
	
	/**
	 * Sets the Quadrant of this address.
	 */
	public UserAddressBuilder setQuadrant(String quadrant) {
		this.quadrant = quadrant;
		return this;
	}
	
	/**
	 * Sets the StreetName of this address.
	 */
	public UserAddressBuilder setStreetName(String streetName) {
		this.streetName = streetName;
		return this;
	}
	
	/**
	 * Sets the StreetNumber of this address.
	 */
	public UserAddressBuilder setStreetNumber(String streetNum) {
		streetNumber = streetNum;
		return this;
	}
	
	/**
	 * Sets the StreetType of this address.
	 * ie. Street, St, road, rd, Avenue, Ave. etc.
	 */
	public UserAddressBuilder setStreetType(String streetType) {
		this.streetType = streetType;
		return this;
	}
	
	/**
	 * Sets the Suburb of this address.
	 */
	public UserAddressBuilder setSuburb(String suburb) {
		this.suburb = suburb;
		return this;
	}
	
	/**
	 * Sets the UnitNumber of this address.
	 */
	public UserAddressBuilder setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
		return this;
	}
}
