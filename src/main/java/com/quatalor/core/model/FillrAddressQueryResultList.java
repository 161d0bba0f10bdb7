/*
 * Turns a JSON address query response into a list of FillrAddressQueryResult objects, one for each
 * entry of its predictions array. It also keeps the profile element passed in through the request
 * parameters. Parcelling writes only the result list, so an instance rebuilt from a Parcel has no
 * selected address.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.oneformapp.schema.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrAddressQueryResultList extends ModelBase implements Serializable
{

    /**
     * A single Gson shared by all instances maps every array entry.
     */
    protected static Gson gson = new Gson();
    private List<FillrAddressQueryResult> mComponentList = new ArrayList<FillrAddressQueryResult>();
    private Element mSelectedAddress;

    /**
     * Parses the results first and then reads the selected address; a null params throws
     * NullPointerException at the lookup.
     */
    public FillrAddressQueryResultList( JSONObject result, ConsumerAPIClientParams params ) throws JSONException
    {
        super();
        JSONArray predictionsArr = getFilteredJSONArray( result, "predictions" );
        extractAddressComponentList( predictionsArr );
        // Throws ClassCastException if the object stored under this key is not an Element.
        mSelectedAddress = (Element)params.getSpecialParamModelObj( "profile_element" );
    }

    /**
     * Extract list of Address components into a POJO
     *
     * @param jsonResultsArray
     */
    private void extractAddressComponentList( JSONArray jsonResultsArray ) throws JSONException
    {

        // A null array leaves the list empty instead of failing.
        if ( jsonResultsArray != null )
        {
            int count = jsonResultsArray.length();
            for ( int ii = 0; ii < count; ii++ )
            {
                // Throws JSONException if an entry is not an object, which aborts the whole
                // constructor.
                JSONObject addrComponent = jsonResultsArray.getJSONObject( ii );
                // Each org.json object is turned back into text and parsed by Gson, so the fields
                // are filled by Gson's mapping; three array objects give three list entries in the
                // same order.
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(addrComponent.toString());
                FillrAddressQueryResult addrcompObj = gson.fromJson(jsonElement, FillrAddressQueryResult.class);
                mComponentList.add( addrcompObj );
            }

        }
    }


    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<FillrAddressQueryResult> getAddressQueryResultList()
    {
        return mComponentList;
    }

    public Element getSelectedAddress()
    {
        return mSelectedAddress;
    }

    @Override
    public String getDisplayName()
    {
        return "";
    }

    @Override
    protected boolean onValidate()
    {
        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the list is written, and mSelectedAddress is not; CREATOR reads it back through the
        // Parcel constructor below.
        dest.writeList(mComponentList);
    }

    public static final Parcelable.Creator<FillrAddressQueryResultList> CREATOR
            = new Parcelable.Creator<FillrAddressQueryResultList>() {

        @Override
        public FillrAddressQueryResultList createFromParcel(Parcel source) {
            return new FillrAddressQueryResultList(source);
        }

        @Override
        public FillrAddressQueryResultList[] newArray(int size) {
            return new FillrAddressQueryResultList[size];
        }
    };

    /**
     * Reads the list using FillrAddressQueryResult's class loader; mSelectedAddress stays null
     * after unparcelling.
     */
    protected FillrAddressQueryResultList (Parcel parcel)
    {
        mComponentList = new ArrayList<>();
        parcel.readList(mComponentList, FillrAddressQueryResult.class.getClassLoader());
    }
}
