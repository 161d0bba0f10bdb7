// Stand-in for net.oneformapp.schema.Schema_ (the generated singleton of Schema) of the autofill SDK
// core (no registry serves it), written from its callers in com.quatalor. The field list holds the
// profile paths the project reads and writes.
package net.oneformapp.schema;

import android.content.Context;

public final class Schema_ extends Schema {

    private static final String[] DEFINITION = {
            "PersonalDetails:Honorific,FirstName,MiddleName,LastName,Gender,BirthDate,BirthDate.Day,"
                    + "BirthDate.Month,BirthDate.Year,CompanyName,Role,SocialSecurityNumber,TaxFileNumber",
            "ContactDetails.Emails.Email[]:Address",
            "ContactDetails.CellPhones.CellPhone[]:CountryCode,Number",
            "ContactDetails.LandlinePhones.LandlinePhone[]:CountryCode,AreaCode,Number,Extension",
            "AddressDetails.Address[]:POBox,LevelNumber,UnitNumber,StreetNumber,StreetName,StreetType,"
                    + "Quadrant,BuildingName,CompanyName,AddressLine1,AddressLine2,Suburb,AdministrativeArea,"
                    + "PostalCode,Country",
            "AddressDetails.PostalAddress:AddressLine1,AddressLine2,Suburb,AdministrativeArea,PostalCode,Country",
            "CreditCards.CreditCard[]:NameOnCard,Number,Type,Expiry,Expiry.Month,Expiry.Year,CCV",
            "Passwords.Password[]:NickName,Password",
    };

    private static Schema_ instance_;

    private Schema_() {
        super(DEFINITION);
    }

    public static synchronized Schema_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new Schema_();
        }
        return instance_;
    }
}
