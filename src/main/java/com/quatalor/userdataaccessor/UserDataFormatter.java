/*
 * Assembles an exported profile as one JSONObject. It pulls each field from the accessor and
 * groups the values into personal, contact, address and credit card objects. Each group goes in
 * under its name only if the given schema has an element of that name. The top-level SchemaVersion
 * comes from FillrSchemaConfig, not from the schema argument.
 */
package com.quatalor.userdataaccessor;

import android.content.Context;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the exported profile JSON: one object per top-level schema group that holds data, plus
 * the schema version.
 */
public class UserDataFormatter {

    /**
     * The profile is read through the accessor, so no context is kept.
     */
    public UserDataFormatter(Context context) {
    }

    /**
     * Every group is built even when the schema lacks its element; putGroup decides afterwards
     * whether it is added.
     */
    public JSONObject getProfile(Schema schema, UserDataAccessor accessor) {
        JSONObject profile = new JSONObject();
        try {
            // Uses the static FillrSchemaConfig schema, so the version may differ from the schema
            // passed in.
            profile.put("SchemaVersion", FillrSchemaConfig.schema.getVersion());

            JSONObject personal = new JSONObject();
            // putOpt skips a null value, so missing fields are simply absent rather than stored as
            // JSON null.
            personal.putOpt("Honorific", accessor.exportHonorific());
            personal.putOpt("FirstName", accessor.exportFirstName());
            personal.putOpt("MiddleName", accessor.exportMiddleName());
            personal.putOpt("LastName", accessor.exportLastName());
            personal.putOpt("Gender", accessor.exportGender());
            // The dotted names are flat keys in the personal object, not nested objects: the
            // result holds "BirthDate.Day", not BirthDate.Day.
            personal.putOpt("BirthDate.Day", accessor.exportDateOfBirthDay());
            personal.putOpt("BirthDate.Month", accessor.exportDateOfBirthMonth());
            personal.putOpt("BirthDate.Year", accessor.exportDateOfBirthYear());
            personal.putOpt("CompanyName", accessor.exportCompanyName());
            personal.putOpt("Role", accessor.exportRole());
            putGroup(profile, schema, "PersonalDetails", personal);

            JSONObject contact = new JSONObject();
            // Unlike the personal fields, Emails, CellPhones and LandlinePhones are always
            // present, as empty arrays when there is no data.
            contact.put("Emails", new JSONArray(accessor.exportEmailAddresses()));
            JSONArray cellPhones = new JSONArray();
            for (UserCellPhoneNumber phone : accessor.exportCellPhoneNumbers()) {
                cellPhones.put(new JSONObject().putOpt("CountryCode", phone.getCountryCode())
                        .putOpt("Number", phone.getNumber()));
            }
            contact.put("CellPhones", cellPhones);
            JSONArray landlines = new JSONArray();
            for (UserTelephoneNumber phone : accessor.exportTelePhoneNumbers()) {
                landlines.put(new JSONObject().putOpt("CountryCode", phone.getCountryCode())
                        .putOpt("AreaCode", phone.getAreaCode())
                        .putOpt("Number", phone.getNumber())
                        .putOpt("Extension", phone.getExtension()));
            }
            contact.put("LandlinePhones", landlines);
            putGroup(profile, schema, "ContactDetails", contact);

            JSONArray addresses = new JSONArray();
            for (UserAddress address : accessor.exportAddresses()) {
                addresses.put(new JSONObject().putOpt("AddressLine1", address.getFormattedAddressLine1())
                        .putOpt("AddressLine2", address.getFormattedAddressLine2())
                        .putOpt("Suburb", address.getSuburb())
                        .putOpt("AdministrativeArea", address.getAdministrativeArea())
                        .putOpt("PostalCode", address.getPostalCode())
                        .putOpt("Country", address.getCountry()));
            }
            putGroup(profile, schema, "AddressDetails", new JSONObject().put("Addresses", addresses));

            JSONArray cards = new JSONArray();
            for (UserCreditCard card : accessor.exportCreditCards()) {
                // A null card type is left out through putOpt; otherwise its toString text is
                // stored.
                cards.put(new JSONObject().putOpt("NameOnCard", card.getNameOnCard())
                        .putOpt("Number", card.getNumber())
                        .putOpt("Type", card.getType() == null ? null : card.getType().toString())
                        .putOpt("Expiry", card.getExpiry()));
            }
            // Addresses and credit cards are each wrapped in an object holding one array, so a
            // profile with one card gives {"CreditCards":{"CreditCards":[...]}}.
            putGroup(profile, schema, "CreditCards", new JSONObject().put("CreditCards", cards));
        } catch (JSONException e) {
            // Rethrows as an unchecked exception, so callers need no JSONException handling; no
            // partial profile is returned.
            throw new IllegalStateException(e);
        }
        return profile;
    }

    /**
     * Groups the schema does not define are left out.
     */
    private void putGroup(JSONObject profile, Schema schema, String name, JSONObject group) throws JSONException {
        // A group is added only when the schema has an element of that name. A schema without
        // CreditCards gives a profile with no CreditCards key.
        Element element = schema.getElement(name);
        if (element != null) {
            profile.put(name, group);
        }
    }
}
