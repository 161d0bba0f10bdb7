package com.quatalor.browsersdk.apiclient;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;
import net.oneformapp.schema.Schema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The mapping service of the SDK, answered inside the app: the vendor's mapping, affiliate and
 * page-event hosts are not reachable from here.
 * <p>
 * Fields come from the widget as {"view_id": "...", "fields": [{"id", "name", "html_id", "type",
 * "autocomplete", "label", "placeholder"}]}; the bundled widget sends only "id" (the element's id or
 * name), which is matched by key words too. Mappings go back as {"view_id": "...", "fields":
 * [{"id": "...", "param": "PersonalDetails.FirstName"}]}, with param "ignore" for fields the
 * profile cannot fill. A field is matched by its autocomplete token first, then by key words in
 * its name, id, label and placeholder, then by its input type.
 */
public class FillrMappingServiceClient {

    public static final String KEY_RAW_RESPONSE = "raw_response";
    public static final String KEY_AFFILIATE_LINK = "affiliateLink";
    public static final String IGNORE = "ignore";

    private static final String LOGTAG = "FillrMapping";

    private static final String FIRST_NAME = "PersonalDetails.FirstName";
    private static final String LAST_NAME = "PersonalDetails.LastName";
    private static final String EMAIL = "ContactDetails.Emails.Email.Address";
    private static final String PHONE = "ContactDetails.CellPhones.CellPhone.Number";
    private static final String POSTAL = "AddressDetails.PostalAddress.";
    private static final String CARD = "CreditCards.CreditCard.";

    private static final String[][] AUTOCOMPLETE = {
            {"given-name", FIRST_NAME},
            {"additional-name", "PersonalDetails.MiddleName"},
            {"family-name", LAST_NAME},
            {"honorific-prefix", "PersonalDetails.Honorific"},
            {"sex", "PersonalDetails.Gender"},
            {"organization", "PersonalDetails.CompanyName"},
            {"email", EMAIL},
            {"tel", PHONE},
            {"tel-national", PHONE},
            {"bday-day", "PersonalDetails.BirthDate.Day"},
            {"bday-month", "PersonalDetails.BirthDate.Month"},
            {"bday-year", "PersonalDetails.BirthDate.Year"},
            {"address-line1", POSTAL + "AddressLine1"},
            {"street-address", POSTAL + "AddressLine1"},
            {"address-line2", POSTAL + "AddressLine2"},
            {"address-level2", POSTAL + "Suburb"},
            {"address-level1", POSTAL + "AdministrativeArea"},
            {"postal-code", POSTAL + "PostalCode"},
            {"country", POSTAL + "Country"},
            {"country-name", POSTAL + "Country"},
            {"cc-name", CARD + "NameOnCard"},
            {"cc-number", CARD + "Number"},
            {"cc-exp", CARD + "Expiry"},
            {"cc-exp-month", CARD + "Expiry.Month"},
            {"cc-exp-year", CARD + "Expiry.Year"},
            {"cc-csc", CARD + "CCV"},
            {"cc-type", CARD + "Type"},
    };

    /**
     * Key words, matched in order against the field's words with punctuation removed. A full-name
     * field is left alone: it would otherwise match "lname". A bare "creditcard" comes after the card's
     * other parts, as it often prefixes their names. A bare "address" comes last, as it often
     * names the group a city or postcode field sits in.
     */
    private static final String[][] KEY_WORDS = {
            {"fullname", IGNORE},
            {"nameoncard|cardholder|ccname|cardname", CARD + "NameOnCard"},
            {"cardnumber|ccnumber|cardno|ccnum", CARD + "Number"},
            {"cvv|cvc|csc|ccv|securitycode", CARD + "CCV"},
            {"expmonth|expirymonth|expirationmonth|ccmonth", CARD + "Expiry.Month"},
            {"expyear|expiryyear|expirationyear|ccyear", CARD + "Expiry.Year"},
            {"expiry|expiration|expdate|ccexp", CARD + "Expiry"},
            {"cardtype|cctype", CARD + "Type"},
            {"creditcard", CARD + "Number"},
            {"firstname|fname|givenname", FIRST_NAME},
            {"lastname|lname|surname|familyname", LAST_NAME},
            {"email", EMAIL},
            {"dobday|birthdateday", "PersonalDetails.BirthDate.Day"},
            {"dobmonth|birthdatemonth|birthmonth", "PersonalDetails.BirthDate.Month"},
            {"dobyear|birthdateyear|birthyear", "PersonalDetails.BirthDate.Year"},
            {"gender|sex", "PersonalDetails.Gender"},
            {"phone|mobile|telephone", PHONE},
            {"address2|addressline2|apartment|suite", POSTAL + "AddressLine2"},
            {"address1|addressline1|streetaddress", POSTAL + "AddressLine1"},
            {"suburb|city|town|locality", POSTAL + "Suburb"},
            {"state|province|region", POSTAL + "AdministrativeArea"},
            {"postcode|postalcode|zip", POSTAL + "PostalCode"},
            {"country", POSTAL + "Country"},
            {"address", POSTAL + "AddressLine1"},
    };

    private static final String[] UNFILLABLE_TYPES = {
            "hidden", "submit", "button", "reset", "image", "file", "checkbox", "radio", "password"
    };

    private final Fillr fillr;

    public FillrMappingServiceClient(Fillr fillr) {
        this.fillr = fillr;
    }

    /**
     * Maps the widget's fields to profile namespaces.
     */
    public JSONObject getMappings(String fieldsJson) throws JSONException {
        JSONObject request = new JSONObject(fieldsJson);
        JSONArray fields = request.optJSONArray("fields");
        JSONArray mapped = new JSONArray();
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null) {
                mapped.put(new JSONObject().put("id", field.optString("id")).put("param", namespaceFor(field)));
            }
        }
        JSONObject response = new JSONObject().put("fields", mapped);
        if (request.has("view_id")) {
            response.put("view_id", request.get("view_id"));
        }
        return response;
    }

    private static String namespaceFor(JSONObject field) {
        String type = field.optString("type").toLowerCase(Locale.ROOT);
        for (String unfillable : UNFILLABLE_TYPES) {
            if (unfillable.equals(type)) {
                return IGNORE;
            }
        }
        String[] tokens = field.optString("autocomplete").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String token = tokens[tokens.length - 1];
        for (String[] entry : AUTOCOMPLETE) {
            if (entry[0].equals(token)) {
                return entry[1];
            }
        }
        String words = normalise(field.optString("name")) + " " + normalise(field.optString("html_id")) + " "
                + normalise(field.optString("label")) + " " + normalise(field.optString("placeholder")) + " "
                + normalise(field.optString("id"));
        for (String[] entry : KEY_WORDS) {
            for (String keyWord : entry[0].split("\\|")) {
                if (words.contains(keyWord)) {
                    return entry[1];
                }
            }
        }
        if ("email".equals(type)) {
            return EMAIL;
        }
        if ("tel".equals(type)) {
            return PHONE;
        }
        return IGNORE;
    }

    private static String normalise(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Answers with the mappings under {@link #KEY_RAW_RESPONSE}, result code 0; 1 with no data when
     * the fields cannot be read.
     */
    public void getMappingsForToolBarDisplay(String fields, ResultReceiver receiver) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_RAW_RESPONSE, getMappings(fields).toString());
            receiver.send(0, bundle);
        } catch (JSONException e) {
            Log.w(LOGTAG, "Unreadable fields: " + e.getMessage());
            receiver.send(1, null);
        }
    }

    /**
     * No affiliate network is reachable, so the answer is the URL itself, which callers read as "no
     * affiliate link".
     */
    public void getAffiliateLink(String url, ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AFFILIATE_LINK, url);
        receiver.send(0, bundle);
    }

    /**
     * Page events are logged only.
     */
    public void sendPageEvent(JSONObject eventData, ResultReceiver callback) {
        Log.d(LOGTAG, "page event " + eventData);
        callback.send(0, null);
    }

    public boolean sendValuesToProfile(JSONObject fields, JSONObject values, boolean isNewPage) {
        return sendValuesToProfile(fields.toString(), values.toString(), isNewPage);
    }

    /**
     * Captures the values a user typed ({"fieldId": "value"}) when the CaptureValues toggle is on.
     * In headless mode they go to the capture listener, keyed by namespace; otherwise they are saved
     * in the profile, in a new array entry on a new page. Card fields need the CaptureCreditCard
     * toggle and passwords are never captured. Returns true when values were taken.
     */
    public boolean sendValuesToProfile(String formIdentifier, String formData, boolean isNewPage) {
        FeatureToggleManager toggles = FeatureToggleManagerImp.getInstance();
        Context context = fillr.getContext();
        if (!toggles.isCaptureValueEnabled() || context == null || formIdentifier == null || formData == null) {
            return false;
        }
        Map<String, String> captured = new HashMap<>();
        try {
            JSONArray mappings = getMappings(formIdentifier).getJSONArray("fields");
            JSONObject values = new JSONObject(formData);
            for (int i = 0; i < mappings.length(); i++) {
                JSONObject mapping = mappings.getJSONObject(i);
                String param = mapping.getString("param");
                String value = values.optString(mapping.getString("id"), "");
                boolean card = param.startsWith(CARD);
                if (!IGNORE.equals(param) && !value.isEmpty() && (!card || toggles.isCaptureCreditCardEnabled())) {
                    captured.put(param, value);
                }
            }
        } catch (JSONException e) {
            Log.w(LOGTAG, "Unreadable captured values: " + e.getMessage());
            return false;
        }
        if (captured.isEmpty()) {
            return false;
        }
        if (fillr.getFillMode() == Fillr.FillMode.HEADLESS) {
            if (fillr.getCaptureValueListener() == null) {
                return false;
            }
            fillr.getCaptureValueListener().onValuesCaptured(captured);
            return true;
        }
        saveToProfile(ProfileStore_.getInstance_(context), captured, isNewPage);
        return true;
    }

    private static void saveToProfile(ProfileStore store, Map<String, String> captured, boolean isNewPage) {
        Schema schema = store.getSchema();
        ProfileManager profileManager = new ProfileManager(store);
        Map<String, Integer> entryIndexes = new HashMap<>();
        for (Map.Entry<String, String> value : captured.entrySet()) {
            Element element = schema.getElement(value.getKey());
            if (element == null) {
                continue;
            }
            String key = value.getKey();
            String arrayPath = element.getArrayPathKey();
            if (arrayPath != null) {
                Integer index = entryIndexes.get(arrayPath);
                if (index == null) {
                    List<Element> entries = profileManager.readAllArrayElemetsForNameSpace(element);
                    index = isNewPage || entries.isEmpty()
                            ? profileManager.addNamespaceToProfile(element, false) - 1
                            : ProfileManager.extractIndex(entries.get(entries.size() - 1).getPathKey());
                    entryIndexes.put(arrayPath, index);
                }
                Element entry = element.clone();
                entry.alterPathForArrays(index);
                key = entry.getPathKey();
            }
            store.setData(key, value.getValue());
        }
        store.store();
    }
}
