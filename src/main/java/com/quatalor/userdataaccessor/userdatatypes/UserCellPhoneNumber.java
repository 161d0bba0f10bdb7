/*
 * Holds a cell phone's country code and number, set either from plain strings or from a profile
 * store element. The store-backed constructor walks the element's children, matches each one by
 * its formatted path key and reads the value from the store using that child's own path key.
 */
package com.quatalor.userdataaccessor.userdatatypes;

import net.oneformapp.ProfileStore;
import net.oneformapp.schema.Element;

/**
 * Cell phone number field.
 */
public final class UserCellPhoneNumber extends UserInfoBase {
	private String countryCode;
	private String number;
	
	public UserCellPhoneNumber(String countryCode, String number) {
		this.countryCode = countryCode;
		this.number = number;
	}
	
	public String getCountryCode() {
		return this.countryCode;
	}
	
	public String getNumber() {
		return this.number;
	}
	
	/**
	 * Returns a String representation of this UserCellPhoneNumber
	 *
	 * @return This particular instance as a String
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(256);
		builder.append("UserCellPhoneNumber{");
		builder.append("countryCode='").append(countryCode).append("', ");
		builder.append("number='").append(number).append("'}");
		
		return builder.toString();
	}
	
	/**
	 * Children with any other key are skipped, so a field whose key never appears stays null; if a
	 * key appears twice, the later child's value wins.
	 */
	public UserCellPhoneNumber(final ProfileStore profileStore, Element mobilePhoneElement) {
		for (Element childElement : mobilePhoneElement.getChildElements()) {
			String formattedPathKey = childElement.getFormattedPathKey();
			if (formattedPathKey.equals("ContactDetails.CellPhones.CellPhone.Number")) {
				this.number = profileStore.getData(childElement.getPathKey());
			} else if (formattedPathKey.equals("ContactDetails.CellPhones.CellPhone.CountryCode")) {
				this.countryCode = profileStore.getData(childElement.getPathKey());
			}
		}
	}
}
