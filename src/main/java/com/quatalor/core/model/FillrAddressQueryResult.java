package com.quatalor.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address prediction of an address query, read by Gson.
 */
public class FillrAddressQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("description")
    private String description;

    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }
}
