/*
 * Turns user data model objects and date-of-birth strings into maps from profile schema path keys
 * to string values, which the importers then write to the profile store. Each list-entry converter
 * takes the array index of the entry it fills and embeds it in every key, so one call covers one
 * address, card or phone number. The date converter parses once and yields both a combined date
 * key and separate day, month and year keys. The class keeps no state, so one instance can serve
 * any number of calls.
 */
package com.quatalor.userdataaccessor;

import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.oneformapp.helper.CalendarConverter;

public class UserDataSchemaMappings {



    public Map<String, String> convertDateOfBirth(String dateOfBirth)
    {
        Map<String, String> dob = new HashMap<>();

        // When the converter yields null the map stays empty, so a caller that writes its entries
        // changes nothing in the profile.
        Calendar calendarBirthDate = CalendarConverter.fromString(dateOfBirth);
        if (calendarBirthDate != null) {
            String day = String.format(Locale.getDefault(), "%02d", calendarBirthDate.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from zero, hence the plus one; a Calendar set to 5 March 1990
            // gives DAY_OF_MONTH 5 as "05", MONTH 2 as "03", YEAR as "1990", and a combined value
            // of "05-03-1990".
            String month = String.format(Locale.getDefault(), "%02d", calendarBirthDate.get(Calendar.MONTH) + 1);
            // The year is not padded, so a year below 1000 comes out with fewer than four digits.
            String year = String.valueOf(calendarBirthDate.get(Calendar.YEAR));
            // Single birth date
            dob.put( "PersonalDetails.BirthDate", day + "-" + month + "-" + year );
            // Individual Day, Month and Year birth date
            dob.put( "PersonalDetails.BirthDate.Day", day);
            dob.put( "PersonalDetails.BirthDate.Month", month );
            dob.put( "PersonalDetails.BirthDate.Year", year);
        }

        return dob;
    }


    /**
     * The format's positional arguments take the field name first and the index second; nextIndex
     * 2 with "StreetName" gives "AddressDetails.Address[2].StreetName". The thirteen fixed fields
     * are always put, so a null from a getter is stored as a null value.
     */
    Map<String, String> convertUserAddressToSchemaMapping(UserAddress userData, int nextIndex)
    {
        Map<String, String> profileData = new HashMap<>();
        // Argument 1 is the field name, argument 2 the array index
        final String pathFormat = "AddressDetails.Address[%2$d].%1$s";

        profileData.put(String.format(Locale.getDefault(), pathFormat, "AdministrativeArea", nextIndex), userData.getAdministrativeArea());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "BuildingName", nextIndex), userData.getBuildingName());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "LevelNumber", nextIndex), userData.getLevelNumber());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "POBox", nextIndex), userData.getPoBox());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "PostalCode", nextIndex), userData.getPostalCode());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "Quadrant", nextIndex), userData.getQuadrant());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "StreetName", nextIndex), userData.getStreetName());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "StreetNumber", nextIndex), userData.getStreetNumber());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "StreetType", nextIndex), userData.getStreetType());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "Suburb", nextIndex), userData.getSuburb());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "UnitNumber", nextIndex), userData.getUnitNumber());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "Country", nextIndex), userData.getCountry());
        profileData.put(String.format(Locale.getDefault(), pathFormat, "CompanyName", nextIndex), userData.getCompanyName());

        // Both address lines are put only when they are non-null and non-empty, so a blank line
        // leaves its key out of the map instead of mapping it to an empty value.
        String addressLine1Path = String.format(Locale.getDefault(), pathFormat, "AddressLine1", nextIndex);
        if (userData.getAddressLine1() != null && !userData.getAddressLine1().isEmpty()) {
            profileData.put(addressLine1Path, userData.getAddressLine1());
        }
        if (userData.getAddressLine2() != null && !userData.getAddressLine2().isEmpty()) {
            profileData.put(String.format(Locale.getDefault(), pathFormat, "AddressLine2", nextIndex), userData.getAddressLine2());
        }
        return profileData;
    }


    /**
     * Each key carries the entry index, so nextIndex 0 gives "CreditCards.CreditCard[0].Number".
     * The card type is stored in its toString form, and the expiry appears both as one value and
     * as separate formatted month and year keys.
     */
    Map<String, String> convertUserCreditCardToSchemaMapping(UserCreditCard userData, int nextIndex)
    {
        Map<String, String> profileData = new HashMap<>();

        profileData.put(String.format("CreditCards.CreditCard[%1$d].Number", nextIndex), userData.getNumber());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].Type", nextIndex), userData.getType().toString());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].Expiry.Month", nextIndex), userData.getFormattedExpiryMonth());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].Expiry.Year", nextIndex), userData.getFormattedExpiryYear());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].Expiry", nextIndex), userData.getExpiry());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].CCV", nextIndex), userData.getCCV());
        profileData.put(String.format("CreditCards.CreditCard[%1$d].NameOnCard", nextIndex), userData.getNameOnCard());

        return profileData;
    }


    /**
     * Only the number and country code of one cell phone are mapped, both under the given index.
     */
    Map<String, String> convertUserPhoneNumberToSchemaMapping(UserCellPhoneNumber userData, int nextIndex)
    {
        Map<String, String> profileData = new HashMap<>();

        profileData.put(String.format("ContactDetails.CellPhones.CellPhone[%1$d].Number", nextIndex), userData.getNumber());
        profileData.put(String.format("ContactDetails.CellPhones.CellPhone[%1$d].CountryCode",nextIndex), userData.getCountryCode());

        return profileData;
    }


    /**
     * Maps the country code, area code, number and extension of one landline, each under the given
     * index.
     */
    Map<String, String> convertUserTelephoneNumberToSchemaMapping(UserTelephoneNumber userData, int nextIndex)
    {
        Map<String, String> profileData = new HashMap<>();

        profileData.put(String.format("ContactDetails.LandlinePhones.LandlinePhone[%1$d].CountryCode", nextIndex), userData.getCountryCode());
        profileData.put(String.format("ContactDetails.LandlinePhones.LandlinePhone[%1$d].AreaCode", nextIndex), userData.getAreaCode());
        profileData.put(String.format("ContactDetails.LandlinePhones.LandlinePhone[%1$d].Number", nextIndex), userData.getNumber());
        profileData.put(String.format("ContactDetails.LandlinePhones.LandlinePhone[%1$d].Extension", nextIndex), userData.getExtension());

        return profileData;
    }

}
