package com.quatalor.userdataaccessor;

import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads and writes the user's profile. Getters return what is stored; each list importer replaces
 * the whole stored list instead of appending, and the birth date can be given as one string, a
 * Date, or separate day, month and year parts.
 */
public interface UserDataAccessor {

    /*Getters*/

    List<UserAddress> exportAddresses();

    /**
     * Mobile numbers only; landlines come from exportTelePhoneNumbers.
     */
    List<UserCellPhoneNumber> exportCellPhoneNumbers();

    String exportCompanyName();

    List<UserCreditCard> exportCreditCards();

    /**
     * Day, month and year joined with hyphens, e.g. "07-03-1990". This is the same DD-MM-YYYY
     * order that importDateOfBirth(String) takes.
     */
    String exportDateOfBirth();

    /**
     * The same birth date as exportDateOfBirth, parsed into a Date.
     */
    Date exportDateOfBirthAsDate();

    /**
     * Each part comes back as stored. Setting 7 March 1990 through any importDateOfBirth overload
     * yields "07", "03" and "1990".
     */
    String exportDateOfBirthDay();

    String exportDateOfBirthMonth();

    String exportDateOfBirthYear();

    /**
     * Only the address field of each stored email entry is returned, in array order.
     */
    List<String> exportEmailAddresses();

    String exportFirstName();

    String exportGender();

    String exportHonorific();

    String exportLastName();

    String exportMiddleName();

    String exportRole();

    String exportSocialSecurityNumber();

    String exportTaxFileNumber();

    /**
     * Landline numbers only, each with country code, area code, number and extension.
     */
    List<UserTelephoneNumber> exportTelePhoneNumbers();

    /** Returns the raw user exported profile data as a JSONObject under this schema.
     *
     * @Returns     JSONObject of the raw profile data.
     */
    JSONObject getRawProfileData();


    /*Setters*/


    /**
     * Sets the list of user addresses using the application user data model {@link UserAddress}
     *
     * @param addresses
     * @throws IllegalArgumentException
     */
    void importAddresses(List<UserAddress> addresses) throws IllegalArgumentException;


    /**
     * Sets the user cell phone numbers using the application user data model {@link UserCellPhoneNumber}
     *
     * @param UserCellPhoneNumber
     * @throws IllegalArgumentException
     *
     */
    void importCellPhoneNumbers(List<UserCellPhoneNumber> UserCellPhoneNumber) throws IllegalArgumentException;


    /**
     * Sets the user credit cards using the application user data model {@link UserCreditCard}
     *
     * @param creditCards
     * @throws IllegalArgumentException
     */
    void importCreditCards(List<UserCreditCard> creditCards) throws IllegalArgumentException;


    /**
     * Parses a date of birth in String format into DD-MM-YYYY
     *
     * @param dateOfBirth
     * @throws IllegalArgumentException
     */
    void importDateOfBirth(String dateOfBirth) throws IllegalArgumentException;


    /**
     * @param dateOfBirth
     * @throws IllegalArgumentException
     */
    void importDateOfBirth(Date dateOfBirth) throws IllegalArgumentException;


    /**
     * @param day
     * @param month
     * @param year
     * @throws IllegalArgumentException
     */
    void importDateOfBirth(String day, String month, String year) throws IllegalArgumentException;


    /**
     * Sets a list of email along the schema key
     * "ContactDetails.Emails.Email.Address"
     *
     * @param emails
     * @throws IllegalArgumentException
     */
    void importEmails(List<String> emails) throws IllegalArgumentException;


    /**
     * @param firstName
     * @throws IllegalArgumentException
     */
    void importFirstName(String firstName) throws IllegalArgumentException;


    /**
     * @param gender
     * @throws IllegalArgumentException
     */
    void importGender(String gender) throws IllegalArgumentException;


    /**
     * @param honorific
     * @throws IllegalArgumentException
     */
    void importHonorific(String honorific) throws IllegalArgumentException;


    /**
     * @param lastName
     * @throws IllegalArgumentException
     */
    void importLastName(String lastName) throws IllegalArgumentException;


    /**
     * @param middleName
     * @throws IllegalArgumentException
     */
    void importMiddleName(String middleName) throws IllegalArgumentException;


    /**
     * Sets the list of user addresses as raw Strings.
     *
     * @param addresses list of raw address as Strings
     * @throws IllegalArgumentException
     */
    void importRawAddresses(List<String> addresses) throws IllegalArgumentException;


    /**
     * Sets the user landline telephone numbers using the application user data model {@link UserTelephoneNumber}
     *
     * @param telephoneNumbers
     * @throws IllegalArgumentException
     */
    void importTelephoneNumbers(List<UserTelephoneNumber> telephoneNumbers) throws IllegalArgumentException;
}
