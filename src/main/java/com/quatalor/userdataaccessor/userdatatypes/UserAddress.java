package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.oneformapp.ProfileStore;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;

/**
 * User address details
 */
public final class UserAddress extends UserInfoBase {
	/**
	 * Every field may be null, since neither constructor checks its input. The formatted getters
	 * build their lines from these fields on each call, so nothing cached can go stale.
	 */
	private String poBox = null;
	private String levelNumber = null;
	private String unitNumber = null;
	private String streetNumber = null;
	private String streetName = null;
	private String streetType = null;
	private String quadrant = null;
	private String suburb = null;
	private String administrativeArea = null;
	private String postalCode = null;
	private String country = null;
	private String buildingName = null;
	private String companyName = null;
	private String addressLine1 = null;
	private String addressLine2 = null;
	
	/**
	 * Values are stored as given, with no trimming or checks. UserAddressBuilder passes empty
	 * strings for the two raw lines unless they were set.
	 */
	public UserAddress(String poBox, String levelNumber, String unitNumber, String streetNumber, String streetName,
					String streetType, String quadrant,
					String suburb, String administrativeArea, String postalCode,
					String country, String buildingName, String companyName,
					String addressLine1, String addressLine2) {
		super();
		
		this.poBox = poBox;
		this.levelNumber = levelNumber;
		this.unitNumber = unitNumber;
		this.streetNumber = streetNumber;
		this.streetName = streetName;
		this.streetType = streetType;
		this.quadrant = quadrant;
		this.suburb = suburb;
		this.administrativeArea = administrativeArea;
		this.postalCode = postalCode;
		this.country = country;
		this.buildingName = buildingName;
		this.companyName = companyName;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
	}
	
	/**
	 * A helper method that adds a component of a street address to
	 * the address under construction, placing a space in between if
	 * it's not the first component being inserted.
	 *
	 * @param addressBuilder The StringBuilder under construction
	 * @param addressComponent The address component to add into the address
	 */
	private void addAddressComponent(StringBuilder addressBuilder, String addressComponent) {
		if (addressComponent == null || addressComponent.isEmpty()) {
			// The address component is invalid -- don't attempt to insert it.
			return;
		}
		
		if (addressBuilder.length() == 0) {
			// This is the first time a component is being added, no need
			// to insert a space.
			addressBuilder.append(addressComponent);
		} else {
			// This is not the first component being inserted, so we should
			// insert a space before appending the next component.
			addressBuilder.append(" ");
			addressBuilder.append(addressComponent);
		}
	}
	
	/**
	 * @return The raw address string line 1.
	 */
	public String getAddressLine1() {
		return addressLine1;
	}
	
	/**
	 * @return The raw address string line 2.
	 */
	public String getAddressLine2() {
		return addressLine2;
	}
	
	/**
	 * @return the administrativeArea
	 */
	public String getAdministrativeArea() {
		return administrativeArea;
	}
	
	/**
	 * @return the buildingName
	 */
	public String getBuildingName() {
		return buildingName;
	}
	
	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}
	
	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}
	
	/**
	 * Generates the formatted address line 1 using the default OS locale country code
	 *
	 * @return formatted address string line 1.
	 */
	public String getFormattedAddressLine1() {
		// getCountry() returns an empty string when the default locale has no region, and the
		// overload then falls back to the US layout.
		String locale = Locale.getDefault().getCountry();
		return getFormattedAddressLine1(locale);
	}
	
	/**
	 * Generates the formatted address line 2 using the default OS locale country code
	 *
	 * @return formatted address string line 2.
	 */
	public String getFormattedAddressLine2() {
		String locale = Locale.getDefault().getCountry();
		return getFormattedAddressLine2(locale);
	}
	
	/**
	 * @return the levelNumber
	 */
	public String getLevelNumber() {
		return levelNumber;
	}
	
	/**
	 * @return the poBox
	 */
	public String getPoBox() {
		return poBox;
	}
	
	/**
	 * @return postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}
	
	/**
	 * @return quadrant
	 */
	public String getQuadrant() {
		return quadrant;
	}
	
	/**
	 * @return the streetName
	 */
	public String getStreetName() {
		return streetName;
	}
	
	/**
	 * @return the streetNumber
	 */
	public String getStreetNumber() {
		return streetNumber;
	}
	
	/**
	 * @return the streetType
	 */
	public String getStreetType() {
		return streetType;
	}
	
	/**
	 * @return the suburb
	 */
	public String getSuburb() {
		return suburb;
	}
	
	/**
	 * @return the unitNumber
	 */
	public String getUnitNumber() {
		return unitNumber;
	}
	
	/**
	 * Returns a String representation of this UserAddress
	 *
	 * @return This particular instance as a String
	 */
	@Override
	public String toString() {
		// The formatted lines are fixed to the US layout so this output does not change with the
		// device locale.
		String formattedAddressLine1 = getFormattedAddressLine1("US");
		String formattedAddressLine2 = getFormattedAddressLine2("US");
		
		StringBuilder builder = new StringBuilder(512);
		builder.append("UserAddress{");
		builder.append("poBox='").append(poBox).append("', ");
		builder.append("levelNumber='").append(levelNumber).append("', ");
		builder.append("unitNumber='").append(unitNumber).append("', ");
		builder.append("streetNumber='").append(streetNumber).append("', ");
		builder.append("streetName='").append(streetName).append("', ");
		builder.append("streetType='").append(streetType).append("', ");
		builder.append("quadrant='").append(quadrant).append("', ");
		builder.append("suburb='").append(suburb).append("', ");
		builder.append("administrativeArea='").append(administrativeArea).append("', ");
		builder.append("postalCode='").append(postalCode).append("', ");
		builder.append("country='").append(country).append("', ");
		builder.append("buildingName='").append(buildingName).append("', ");
		builder.append("companyName='").append(companyName).append("', ");
		builder.append("addressLine1='").append(getAddressLine1()).append("', ");
		builder.append("addressLine2='").append(getAddressLine2()).append("', ");
		builder.append("addressLineFormatted1='").append(formattedAddressLine1).append("', ");
		builder.append("addressLineFormatted2='").append(formattedAddressLine2).append("'}");
		
		return builder.toString();
	}
	
	/**
	 * Construct a formatted single line address string using the address components
	 * The line is formatted based on address standards for the given country.
	 * This function does not handle formatting if country code is invalid, it will just
	 * construct the component fields in the order you see the assignment of formatted line.
	 *
	 * @return Formatted single line address string.
	 */
	public String getFormattedAddressLine1(String countryCode) {
		StringBuilder addressBuilder = new StringBuilder();
		// Default value is US.
		if (countryCode == null || countryCode.isEmpty()) {
			countryCode = "us";
		}
		
		// Matching ignores case, so "CA" and "ca" both take the first branch. Any code not listed,
		// such as "AU", gets the US layout.
		switch (countryCode.toLowerCase()) {
			case "ca":
			case "in":
			case "ph":
				// "PoBox level# unitNumber streetNumber buildingName quadrant streetName streetType"
				// If any of the fields are null -> "" not null.
				addAddressComponent(addressBuilder, safelyReturnStringObj(poBox));
				addAddressComponent(addressBuilder, safelyReturnStringObj(levelNumber));
				addAddressComponent(addressBuilder, safelyReturnStringObj(unitNumber));
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetNumber));
				addAddressComponent(addressBuilder, safelyReturnStringObj(buildingName));
				addAddressComponent(addressBuilder, safelyReturnStringObj(quadrant));
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetName));
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetType));
				break;
			case "us":
			default:
				// US default.
				// "PoBox streetNumber streetName streetType quadrant"
				// If any of the fields are null -> "" not null.
				addAddressComponent(addressBuilder, safelyReturnStringObj(poBox));
				// Example: poBox null, streetNumber "12", streetName "Main", streetType "St",
				// quadrant "NW" gives "12 Main St NW". Skipped fields add no extra spaces.
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetNumber));
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetName));
				addAddressComponent(addressBuilder, safelyReturnStringObj(streetType));
				addAddressComponent(addressBuilder, safelyReturnStringObj(quadrant));
		}
		// With every component null or empty this returns an empty string, never null.
		return addressBuilder.toString();
	}
	
	/**
	 * Construct a formatted single line address string using the address components
	 * The line is formatted based on address standards for the given country.
	 * This function does not handle formatting if country code is invalid, it will just
	 * construct the component fields in the order you see the assignment of formatted line.
	 *
	 * @return Formatted single line address string.
	 */
	public String getFormattedAddressLine2(String countryCode) {
		StringBuilder addressBuilder = new StringBuilder();
		// Default value is US.
		if (countryCode == null || countryCode.isEmpty()) {
			countryCode = "us";
		}
		switch (countryCode.toLowerCase()) {
			case "ca":
			case "in":
			case "ph":
				break;
			case "us":
			default:
				// US default.
				// $levelNumber $unitNumber $buildingName
				// If any of the fields are null -> "" not null.
				addAddressComponent(addressBuilder, safelyReturnStringObj(levelNumber));
				// Example: levelNumber "3", unitNumber null, buildingName "Tower A" gives "3 Tower
				// A".
				addAddressComponent(addressBuilder, safelyReturnStringObj(unitNumber));
				addAddressComponent(addressBuilder, safelyReturnStringObj(buildingName));
		}
		return addressBuilder.toString();
	}
	
	/**
	 * Creates a new UserAddress from the profile store, including Address Line 1 and Address Line 2.
	 */
	public UserAddress(final ProfileStore profileStore, Element userAddressElement) {
		// A child whose formatted key matches no case is ignored. A field with no matching child
		// stays null, and a repeated child overwrites the earlier value.
		for (Element childElement : userAddressElement.getChildElements()) {
			String formattedPathKey = childElement.getFormattedPathKey();
			// The cases use keys without a row index, while each value is read from the store with
			// the child's own getPathKey().
			switch (formattedPathKey) {
				case "AddressDetails.Address.POBox":
					this.poBox = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.LevelNumber":
					this.levelNumber = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.UnitNumber":
					this.unitNumber = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.StreetNumber":
					this.streetNumber = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.StreetName":
					this.streetName = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.StreetType":
					this.streetType = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.Quadrant":
					this.quadrant = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.Suburb":
					this.suburb = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.AdministrativeArea":
					this.administrativeArea = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.PostalCode":
					this.postalCode = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.Country":
					this.country = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.BuildingName":
					this.buildingName = profileStore.getData(childElement.getPathKey());
					break;
				case "AddressDetails.Address.CompanyName":
					this.companyName = profileStore.getData(childElement.getPathKey());
					break;
			}
			// The raw lines are read from an indexed path built from the parent's index, not from
			// a child. For index 2 that is "AddressDetails.Address[2].AddressLine1". Each pass
			// gives the same result, and an element with no children leaves both lines null.
			int addrIndex = ProfileManager.extractIndex(userAddressElement.getPathKey());
			this.addressLine1 =	profileStore.getData(String.format(Locale.getDefault(),"AddressDetails.Address[%1$d].AddressLine1", addrIndex));
			this.addressLine2 = profileStore.getData(String.format(Locale.getDefault(),"AddressDetails.Address[%1$d].AddressLine2", addrIndex));
		}
	}
}
