/*
 * Holds a landline phone number as country code, area code, number and extension, built from plain
 * strings or read from a profile store element. The store constructor matches each child element
 * by formatted path key and fetches its value by the child's path key; toString prints all four
 * fields and shows unset ones as null.
 */
package com.quatalor.userdataaccessor.userdatatypes;

import net.oneformapp.ProfileStore;
import net.oneformapp.schema.Element;

/**
 * Landline phone number field.
 */
public final class UserTelephoneNumber extends UserInfoBase {
	private String countryCode;
	private String areaCode;
	private String number;
	private String extension;
	
	/**
	 * Arguments come in the order country code, number, area code, extension, which differs from
	 * the field order, so callers must pass the number before the area code.
	 */
	public UserTelephoneNumber(String countryCode, String number, String areaCode, String extension) {
		this.countryCode = countryCode;
		this.areaCode = areaCode;
		this.number = number;
		this.extension = extension;
	}
	
	public String getAreaCode() {
		return areaCode;
	}
	
	public String getCountryCode() {
		return this.countryCode;
	}
	
	public String getExtension() {
		return this.extension;
	}
	
	public String getNumber() {
		return number;
	}
	
	/**
	 * Returns a String representation of this UserTelephoneNumber
	 *
	 * @return This particular instance as a String
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(256);
		builder.append("UserTelephoneNumber{");
		builder.append("countryCode='").append(countryCode).append("', ");
		builder.append("areaCode='").append(areaCode).append("', ");
		builder.append("number='").append(number).append("', ");
		builder.append("extension='").append(extension).append("'}");
		
		return builder.toString();
	}
	
	/**
	 * Only the four LandlinePhone keys are read; any other child is ignored and its field stays
	 * null, and a repeated key keeps the value of the last matching child.
	 */
	public UserTelephoneNumber(final ProfileStore profileStore, Element phoneNumElement) {
		for (Element childElement : phoneNumElement.getChildElements())
		{
			String formattedPathKey = childElement.getFormattedPathKey();
			switch (formattedPathKey) {
				case "ContactDetails.LandlinePhones.LandlinePhone.AreaCode":
					this.areaCode = profileStore.getData(childElement.getPathKey());
					break;
				case "ContactDetails.LandlinePhones.LandlinePhone.CountryCode":
					this.countryCode = profileStore.getData(childElement.getPathKey());
					break;
				case "ContactDetails.LandlinePhones.LandlinePhone.Extension":
					this.extension = profileStore.getData(childElement.getPathKey());
					break;
				case "ContactDetails.LandlinePhones.LandlinePhone.Number":
					this.number = profileStore.getData(childElement.getPathKey());
					break;
			}
		}
	}
}
