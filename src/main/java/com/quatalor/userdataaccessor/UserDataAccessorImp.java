package com.quatalor.userdataaccessor;

import android.content.Context;
import android.content.Intent;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.service.AddressImportService;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.helper.CalendarConverter;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;
import net.oneformapp.schema.Schema;

import org.json.JSONObject;

/**
 * Implements UserDataAccessor over ProfileStore, whose data is keyed by dotted schema paths such
 * as "PersonalDetails.FirstName". Array entries carry a zero-based index, as in
 * "ContactDetails.Emails.Email[0].Address". Each import also reports an analytics event for its
 * data type, but only while AppPreferenceStore has not yet logged that type.
 */
public final class UserDataAccessorImp implements UserDataAccessor {

    /*****************************************
     *             Private Members            *
     *****************************************/

    /**
     * Constants used for exception messaging
     */
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE = "This method does not accept null as a parameter";

    /** A default {@code SimpleDateFormat} instance to format month, year, date.*/
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);

    /**
     * Produces the DD-MM-YYYY form that storeDOB takes. The English locale keeps ASCII digits
     * whatever the device locale is.
     */
    private static final SimpleDateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /** The {@code Context} instance used by this {@code this}. */
    private Context context;

    /** The {@code Schema} instance used by this {@code this}. */
    private Schema schema;

    /** The {@code AppPreferenceStore} instance used by this {@code this}. */
    private AppPreferenceStore appPreferenceStore;

    /** The {@code ProfileStore} instance used by this {@code this}. */
    private ProfileStore profileStore;

    /** The {@code ProfileManager} instance used by this {@code this}. */
    private ProfileManager profileManager;

    private UserDataSchemaMappings schemaMappings;

    private UserDataFormatter userExportProfileBuilder;

    /** The {@code FillrAnalyticsService} instance used by this {@code this}. */
    private FillrAnalyticsService fillrAnalyticsService;


    /*****************************************
     *               Constructors             *
     *****************************************/

    /**
     * <p>
     * The constructor for the {@code UserDataAccessorImp} class.
     * </p>
     *
     * @param context The application context.
     */
    public UserDataAccessorImp(Context context) {

        // Test whether the context argument is valid...
        if (context == null) {
            // ...it is not so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        // Else...
        else {
            // ...store the context argument and instantiate the ProfileStore instance.
            this.context = context;
            // Needs a non-null context. Every collaborator is built from it, including the
            // formatter used by getRawProfileData. loadStoredPin runs early, and load() runs only
            // after all fields are set.
            profileStore = ProfileStore_.getInstance_(context);
            schema = profileStore.getSchema();
            profileStore.loadStoredPin();
            profileManager = new ProfileManager(profileStore);
            schemaMappings= new UserDataSchemaMappings();
            userExportProfileBuilder = new UserDataFormatter(context);
            this.fillrAnalyticsService = FillrAnalyticsServiceBuilder.build();

            profileStore.load();
        }
    }


    /**
     * <p>
     * The constructor for the {@code UserDataAccessorImp} class with a given profile store and analytics service.
     * </p>
     * @param context The application context.
     * @param profileStore
     * @param fillrAnalyticsService
     */
    public UserDataAccessorImp(Context context, ProfileStore profileStore, FillrAnalyticsService fillrAnalyticsService) {

        // Test whether the context, profileStore and fillrAnalyticsService arguments are valid...
        if ((context == null) || (profileStore == null) || (fillrAnalyticsService == null)) {
            // ...they are not so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        // Else...
        else {
            // ...store the arguments and instantiate the ProfileManager instance.
            schema = profileStore.getSchema();
            this.context = context;
            this.profileStore = profileStore;
            // The injected store is used as passed. load() is not called here, so the caller
            // decides what data it already holds.
            profileStore.loadStoredPin();
            profileManager = new ProfileManager(profileStore);
            this.fillrAnalyticsService = fillrAnalyticsService;
            schemaMappings= new UserDataSchemaMappings();
            userExportProfileBuilder = new UserDataFormatter(context);
        }
    }


    /*****************************************
     *                 Methods                *
     *****************************************/

    private List<Element> getArrayElements( String fullProfilePathKey )
    {
        // Returns null when the schema has no element at this path. Otherwise it returns the array
        // entries found under the element's first child.
        Element rootElement = schema.getElement(fullProfilePathKey);
        if ( rootElement != null ) {
            Element firstElement = rootElement.getFirstChildElement();
            return profileManager.readAllArrayElemetsForNameSpace( firstElement );
        } else {
            return null;
        }
    }


    /*Getters*/

    /**
     * Gets the Addresses from the Profile
     * @return The List of {@link UserAddress} generated from an array of Elements on the Schema
     */
    @Override
    public List<UserAddress> exportAddresses() {
        List<UserAddress> addresses = new ArrayList<>();
        for (Element child : getArrayElements("AddressDetails")) {
            addresses.add(new UserAddress(profileStore, child));
        }
        return addresses;
    }


    /**
     * Gets the Cell Phone Numbers from the Profile
     * @return The List of {@link UserCellPhoneNumber} generated from an array of Elements on the Schema
     */
    @Override
    public List<UserCellPhoneNumber> exportCellPhoneNumbers() {
        List<UserCellPhoneNumber> cellPhoneNumbers = new ArrayList<>();
        for (Element child : getArrayElements("ContactDetails.CellPhones")) {
            cellPhoneNumbers.add(new UserCellPhoneNumber(profileStore, child));
        }
        return cellPhoneNumbers;
    }


    /**
     * Gets the Company Name from the Profile
     * @return The String Company Name.
     */
    @Override
    public String exportCompanyName() {
        return profileStore.getData("PersonalDetails.CompanyName");
    }


    /**
     * Gets the credit cards from the Profile
     * @return The List of {@link UserCreditCard} generated from an array of Elements on the Schema
     */
    @Override
    public List<UserCreditCard> exportCreditCards() {
        List<UserCreditCard> creditCards = new ArrayList<>();
        for (Element child : getArrayElements("CreditCards")) {
            creditCards.add(new UserCreditCard(profileStore, child));
        }
        return creditCards;
    }


    /**
     * @return
     */
    @Override
    public String exportDateOfBirth() {

        // Joins the three stored parts with hyphens. "07", "03" and "1990" give "07-03-1990".
        return profileStore.getData("PersonalDetails.BirthDate.Day") + "-" +
        profileStore.getData("PersonalDetails.BirthDate.Month") + "-" +
        profileStore.getData("PersonalDetails.BirthDate.Year");

    }


    /**
     * @return
     */
    @Override
    public Date exportDateOfBirthAsDate() {
        // Depends on the joined DD-MM-YYYY string being a form that CalendarConverter.from reads.
        return CalendarConverter.from(this.exportDateOfBirth()).getTime();
    }


    /**
     * @return
     */
    @Override
    public String exportDateOfBirthDay() {
        return profileStore.getData("PersonalDetails.BirthDate.Day");
    }


    /**
     * @return
     */
    @Override
    public String exportDateOfBirthMonth() {
        return profileStore.getData("PersonalDetails.BirthDate.Month");
    }

    /**
     * @return
     */
    @Override
    public String exportDateOfBirthYear() {
        return profileStore.getData("PersonalDetails.BirthDate.Year");
    }


    /**
     * Gets the Emails from the Profile
     * @return The List of Emails as Strings from the profile
     */
    @Override
    public List<String> exportEmailAddresses() {

        List<String> emailAddresses = new ArrayList<>();

        for (Element emailElements : getArrayElements("ContactDetails.Emails")) {

            for (Element email : emailElements.getChildElements()) {
                // The formatted key is compared with the index-free path, so the address field
                // matches at every array position. The value is then read through the element's
                // own indexed key.
                if (email.getFormattedPathKey().equals("ContactDetails.Emails.Email.Address")) {
                    emailAddresses.add(profileStore.getData(email.getPathKey()));
                }
            }
        }
        return emailAddresses;
    }


    /**
     * Gets the First Name from the Profile
     * @return The String First Name from the profile
     */
    @Override
    public String exportFirstName() {
        return profileStore.getData("PersonalDetails.FirstName");
    }


    /**
     * Gets the Gender from the Profile
     * @return The String Gender from the profile
     */
    @Override
    public String exportGender() {
        return profileStore.getData("PersonalDetails.Gender");
    }


    /**
     * Gets the Honorific from the Profile
     * @return The String Honorific Name from the profile
     */
    @Override
    public String exportHonorific() {
        return profileStore.getData("PersonalDetails.Honorific");
    }


    /**
     * Gets the Last Name from the Profile
     * @return The String Last Name from the profile
     */
    @Override
    public String exportLastName() {
        return profileStore.getData("PersonalDetails.LastName");
    }


    /**
     * Gets the Middle Name from the Profile
     * @return The String Middle Name from the profile
     */
    @Override
    public String exportMiddleName() {
        return profileStore.getData("PersonalDetails.MiddleName");
    }


    /**
     * Gets the Role Name from the Profile
     * @return The String Role Name from the profile
     */
    @Override
    public String exportRole() {
        return profileStore.getData("PersonalDetails.Role");
    }


    /**
     * Gets the social security number data from the Profile
     *
     * @return The user social security number as a String.
     */
    @Override
    public String exportSocialSecurityNumber() {
        return profileStore.getData("PersonalDetails.SocialSecurityNumber");
    }


    /**
     * Gets the tax file data from the Profile
     *
     * @return The user tax file number as a String.
     */
    @Override
    public String exportTaxFileNumber() {
        return profileStore.getData("PersonalDetails.TaxFileNumber");
    }


    /**
     * Gets the landline telephone numbers from the Profile
     * @return The List of {@link UserTelephoneNumber} generated from an array of Elements on the Schema
     */
    @Override
    public List<UserTelephoneNumber> exportTelePhoneNumbers() {
        List<UserTelephoneNumber> telephoneNumbers = new ArrayList<>();
        for (Element child : getArrayElements("ContactDetails.LandlinePhones")) {
            telephoneNumbers.add(new UserTelephoneNumber(profileStore, child));
        }
        return telephoneNumbers;
    }


    /** Returns the raw user exported profile data as a JSONObject under this schema.
    *
    * @Returns     JSONObject of the raw profile data.
    */
    @Override
    public JSONObject getRawProfileData() {
        // Builds the JSON from the schema and this accessor.
        return userExportProfileBuilder.getProfile(schema,this);
    }

    /*Setters*/


    /**
     * Helper method to determine if the User Data Import Analytics Event has been logged
     * @param dataType
     * @return returns a boolean value determining if the Data Type has logged analytics already
     */
    private boolean getUserDataImportEventLogged(String dataType) {
        // A new AppPreferenceStore is built on every check and assigned to the field, so the field
        // only holds the latest instance.
        appPreferenceStore = new AppPreferenceStore(context);
        return appPreferenceStore.getUserDataImportLoggedDataTypes().contains(dataType);
    }


    /**
     * Helper method to send Analytic events when the data is imported using the setter methods
     * @param dataType
     */
    private void sendAnalyticEvent(String dataType) {
        // Together with setUserDataImportEventLogged, this check sends the event only the first
        // time each dataType string is imported. The strings passed by the setters act as the
        // keys, so renaming one sends its event again.
        if (!getUserDataImportEventLogged(dataType)) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.setCategory("User Data Import");
            event.setAction(dataType);
            event.setLabel(dataType);
            event.setEmbeddedSdkVersion("8.3.7");
            fillrAnalyticsService.sendEvent(context, event);
            setUserDataImportEventLogged(dataType);
        }
    }


    /**
     * Logs the Data Type set Via API Call so that the UserDataImport isn't sent more than once.
     * @param dataType
     */
    private void setUserDataImportEventLogged(String dataType) {
        appPreferenceStore = new AppPreferenceStore(context);
        appPreferenceStore.addUserDataImportLoggedDataTypes(dataType);
    }


    /**
     * Sets the list of user addresses using the application user data model {@link UserAddress}
     *
     * @param addresses List of addresses
     * @throws IllegalArgumentException
     */
    @Override
    public void importAddresses(List<UserAddress> addresses) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (addresses == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            // Else...

            Element addressElement = schema.getElement("AddressDetails");
            // A schema without this path turns the call into a silent no-op: nothing is cleared
            // and no event is sent, though a null list would already have thrown.
            if (addressElement == null) {
                return;
            }

            // Clearing first makes the call a replacement: an empty list leaves no addresses
            // stored, yet the analytics event is still sent.
            profileManager.clearAllDataForArray(addressElement);

            for (UserAddress value : addresses) {
                // Each call adds one more entry to the cleared array, and the returned value less
                // one becomes the index in the generated keys. A return of 3 writes
                // AddressDetails.Address[2].
                int nextIndex = profileManager.addNamespaceToProfile(addressElement, false) - 1;
                Map<String, String> profileData = schemaMappings.convertUserAddressToSchemaMapping(value, nextIndex);
                profileStore.setData(profileData);
                // Storing after every entry persists each address before the next index is
                // allocated.
                profileStore.store();
            }
            sendAnalyticEvent("Addresses");
        }
    }


    /**
     * Sets the user cell phone numbers using the application user data model {@link UserCellPhoneNumber}
     *
     * @param UserCellPhoneNumber A list of phone numbers
     * @throws IllegalArgumentException
     */
    @Override
    public void importCellPhoneNumbers(List<UserCellPhoneNumber> UserCellPhoneNumber) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (UserCellPhoneNumber == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            // Else...

            Element phoneElement = schema.getElement("ContactDetails.CellPhones");
            if (phoneElement == null) {
                return;
            }

            // The same steps as for addresses. Clear, then add one indexed entry per number; an
            // empty list removes all cell phones.
            profileManager.clearAllDataForArray(phoneElement);

            for (UserCellPhoneNumber value : UserCellPhoneNumber) {
                int nextIndex = profileManager.addNamespaceToProfile(phoneElement, false) - 1;
                Map<String, String> profileData = schemaMappings.convertUserPhoneNumberToSchemaMapping(value, nextIndex);
                profileStore.setData(profileData);
                profileStore.store();
            }
            sendAnalyticEvent("Cell Phone Numbers");
        }
    }


    /**
     * Sets the user credit cards using the application user data model {@link UserCreditCard}
     *
     * @param creditCards A list of user credit cards
     * @throws IllegalArgumentException
     */
    @Override
    public void importCreditCards(List<UserCreditCard> creditCards) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (creditCards == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            // Else...

            Element creditCardElement = schema.getElement("CreditCards");
            if (creditCardElement == null) {
                return;
            }

            // The same steps as for addresses. An empty list removes every stored card.
            profileManager.clearAllDataForArray(creditCardElement);

            for (UserCreditCard value : creditCards) {
                int nextIndex = profileManager.addNamespaceToProfile(creditCardElement, false) - 1;
                Map<String, String> profileData = schemaMappings.convertUserCreditCardToSchemaMapping(value, nextIndex);
                profileStore.setData(profileData);
                profileStore.store();
            }
            sendAnalyticEvent("CreditCard Numbers");
        }
    }


    /**
     * Stores a date of birth given as a String.
     *
     * @param dateOfBirth
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(final String dateOfBirth) throws IllegalArgumentException {

        // There is no null check here: a null string clears the birth date, whereas the list
        // importers throw on null.
        storeDOB(dateOfBirth);

    }


    /**
     * store a date of birth
     *
     * @param dateOfBirth date as a String in form DD-MM-YYYY
     */
    private void storeDOB(final String dateOfBirth) {
            // A null date removes the three parts and the combined key together, so no partial
            // birth date is left behind.
            if (dateOfBirth == null) {
                profileStore.deleteData("PersonalDetails.BirthDate.Day");
                profileStore.deleteData("PersonalDetails.BirthDate.Month");
                profileStore.deleteData("PersonalDetails.BirthDate.Year");
                profileStore.deleteData("PersonalDetails.BirthDate");
                profileStore.store();
            } else {

                // An unparseable string gives an empty map. Nothing is then written or deleted,
                // although store() below still runs.
                Map<String, String> dobs = schemaMappings.convertDateOfBirth(dateOfBirth);
                for (Map.Entry<String, String> dob : dobs.entrySet()) {

                    // A null value in the map deletes its key instead of storing it.
                    if (dob.getValue() != null) {
                        profileStore.setData(dob.getKey(), dob.getValue());
                    } else {
                        profileStore.deleteData(dob.getKey());
                    }

                }
            // One store() persists every key written or deleted above.
            profileStore.store();
        }
    }


    /**
     * Sets the list of email addresses in the profile.
     *
     * @param emails
     * @throws IllegalArgumentException
     */
    @Override
    public void importEmails(List<String> emails) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (emails == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            // Else...

            Element emailElement = schema.getElement("ContactDetails.Emails");
            if (emailElement == null) {
                return;
            }

            // Clearing first means the emails passed in replace the stored ones; an empty list
            // removes them all.
            profileManager.clearAllDataForArray(emailElement);

            for (String value : emails) {
                int nextIndex = profileManager.addNamespaceToProfile(emailElement, false) - 1;
                // %1$d takes the index from addNamespaceToProfile, giving keys like
                // "ContactDetails.Emails.Email[0].Address". exportEmailAddresses looks for this
                // same path without the index.
                String createdPathString = String.format("ContactDetails.Emails.Email[%1$d].Address", nextIndex);
                profileStore.setData(createdPathString, value);
                profileStore.store();
            }

            sendAnalyticEvent("Emails");
        }
    }


    /**
     * <p>
     *     Sets the First Name in the profile
     * </p>
     * @param firstName takes a string for the first name
     * @throws IllegalArgumentException
     */
    @Override
    public void importFirstName(String firstName) throws IllegalArgumentException {
        // Test whether the arguments is valid...
        if (firstName != null) {
            // Else...
            profileStore.setData("PersonalDetails.FirstName", firstName);
            // Only a non-null name is stored and counted for analytics.
            profileStore.store();
            sendAnalyticEvent("First Name");
        } else {
            // A null argument removes the field instead of throwing, and no analytics event is
            // sent for it.
            profileStore.deleteData("PersonalDetails.FirstName");
            profileStore.store();
        }
    }


    /**
     * <p>
     *     Sets The gender in the profile
     * </p>
     *
     * @param gender takes a string for the user's gender
     * @throws IllegalArgumentException
     */
    @Override
    public void importGender(String gender) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (gender != null) {
            // They are.
            profileStore.setData("PersonalDetails.Gender", gender);
            profileStore.store();
            sendAnalyticEvent("Gender");
        } else {
            // A null gender removes the field, with no analytics event.
            profileStore.deleteData("PersonalDetails.Gender");
            profileStore.store();
        }
    }


    /**
     * <p>
     *     Sets the honorific name in the profile
     * </p>
     *
     * @param honorific takes a string for the honorific name
     * @throws IllegalArgumentException
     */
    @Override
    public void importHonorific(String honorific) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (honorific != null) {
            profileStore.setData("PersonalDetails.Honorific", honorific);
            profileStore.store();
            sendAnalyticEvent("Honorific");
        } else {
            // A null honorific removes the field, with no analytics event.
            profileStore.deleteData("PersonalDetails.Honorific");
            profileStore.store();
        }
    }


    /**
     * <p>
     *     sets the last name in the profile
     * </p>
     * @param lastName takes a string for the Last Name
     * @throws IllegalArgumentException
     */
    @Override
    public void importLastName(String lastName) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (lastName != null) {
            // Else...
            profileStore.setData("PersonalDetails.LastName", lastName);
            profileStore.store();
            sendAnalyticEvent("Last Name");
        } else {
            // A null last name removes the field, with no analytics event.
            profileStore.deleteData("PersonalDetails.LastName");
            profileStore.store();
        }
    }


    /**
     * <p>
     *     Sets the middle name in the profile
     * </p>
     *
     * @param middleName takes a string for the user's middle name
     * @throws IllegalArgumentException
     */
    @Override
    public void importMiddleName(String middleName) throws IllegalArgumentException {
        // Test whether the argument are valid...
        if (middleName != null) {
            // Else...
            profileStore.setData("PersonalDetails.MiddleName", middleName);
            profileStore.store();
            sendAnalyticEvent("Middle Name");
        } else {
            // A null middle name removes the field, with no analytics event.
            profileStore.deleteData("PersonalDetails.MiddleName");
            profileStore.store();
        }
    }


    /**
     * Sets the list of user addresses as raw Strings.
     *
     * @param addresses list of raw address as Strings
     * @throws IllegalArgumentException
     */
    @Override
    public void importRawAddresses(List<String> addresses) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (addresses == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            Element addressElement = schema.getElement("AddressDetails");
            if (addressElement == null) {
                return;
            }

            // Existing addresses are removed here, synchronously. The raw strings are handed to
            // AddressImportService under the "ADDRESSES" extra, so that key must match what the
            // service reads. startService returns without waiting for the service to run.
            profileManager.clearAllDataForArray(addressElement);

            Intent intent = new Intent(context, AddressImportService.class);
            // toArray() gives an Object[], which travels in the intent as a Serializable extra,
            // not as a String[].
            intent.putExtra("ADDRESSES", addresses.toArray());
            context.startService(intent);

            sendAnalyticEvent("Unparsed Addresses");
        }
    }


    /**
     * Sets the user landline telephone numbers using the application user data model {@link UserTelephoneNumber}
     *
     * @param telephoneNumbers A list of user phone numbers
     * @throws IllegalArgumentException
     */
    @Override
    public void importTelephoneNumbers(List<UserTelephoneNumber> telephoneNumbers) throws IllegalArgumentException {
        // Test whether the arguments are valid...
        if (telephoneNumbers == null) {
            // ...they are not, so throw an exception.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else {
            // Else...

            Element telephoneElement = schema.getElement("ContactDetails.LandlinePhones");
            if (telephoneElement == null) {
                return;
            }

            // The same steps as for addresses. An empty list removes every stored landline.
            profileManager.clearAllDataForArray(telephoneElement);

            for (UserTelephoneNumber value : telephoneNumbers) {
                int nextIndex = profileManager.addNamespaceToProfile(telephoneElement, false) - 1;
                Map<String, String> profileData = schemaMappings.convertUserTelephoneNumberToSchemaMapping(value, nextIndex);
                profileStore.setData(profileData);
                profileStore.store();
            }
            sendAnalyticEvent("Telephone Numbers");
        }
    }

    /**
     * store a user data of birth to schema. Date Input overload
     *
     * @param dateOfBirth, can be null to delete date of birth.
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(Date dateOfBirth) throws IllegalArgumentException {
        // Test whether the argument are valid...
        if (dateOfBirth != null) {
            // Else...
            storeDOB(DAY_MONTH_YEAR_FORMAT.format(dateOfBirth));
        } else {
            // A null Date clears the birth date. A non-null one is formatted with
            // DAY_MONTH_YEAR_FORMAT, e.g. 7 March 1990 as "07-03-1990", and parsed again by
            // storeDOB.
            storeDOB(null);
        }
    }

    /**
     * store a user data of birth to schema. Strings Input overload
     *
     * @param day, delete date of birth if null
     * @param month, delete date of birth if null
     * @param year, delete date of birth if null
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(String day, String month, String year) throws IllegalArgumentException {
        // Test whether the argument are valid...
        if (day != null && month != null && year != null) {
            // Else...
            if (day.length() != 2 || month.length() != 2 || year.length() != 4) {
                throw new IllegalArgumentException("Year and Month needs to be the format DD MM YYYY");
            }
            // Parts are joined as day-month-year, so "07", "03" and "1990" become "07-03-1990". If
            // any part is null, the whole birth date is cleared instead.
            storeDOB(day + "-" + month + "-" + year);
        } else {
            storeDOB(null);
        }
    }

}
