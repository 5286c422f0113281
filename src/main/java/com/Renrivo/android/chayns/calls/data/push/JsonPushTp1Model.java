/*
 * Gson model for a push message whose JSON uses one-letter keys, such as "t" for the tapp id and
 * "pl" for a raw payload. Callers read the model through getters. Only the location id can be
 * replaced after parsing. The payload stays an untyped JsonObject, so its structure is left to
 * whoever consumes it.
 */
package com.Renrivo.android.chayns.calls.data.push;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class JsonPushTp1Model {

    @SerializedName("uid")
    private String uid;

    @SerializedName("t")
    private String tappId;

    /**
     * Kept as a raw JsonObject so that payloads of any shape survive parsing unchanged.
     */
    @SerializedName("pl")
    private JsonObject payLoad;

    /**
     * Null, not an empty array, when "a" is missing, so callers must check before iterating.
     */
    @SerializedName("a")
    private JsonPushAModel[] actions;

    @SerializedName("l")
    private String locationId;

    @SerializedName("u")
    private String url;

    @SerializedName("i")
    private JsonPushTp1Icon image;

    public String getTappId() {
        return tappId;
    }

    public JsonObject getPayLoad() {
        return payLoad;
    }

    public JsonPushAModel[] getActions() {
        return actions;
    }

    public String getLocationId() {
        return locationId;
    }


    public String getUrl() {
        return url;
    }

    public JsonPushTp1Icon getImage() {
        return image;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The only mutator, so a caller can override the location id after deserialization.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }


    /**
     * The icon object nests its own "t" and "u" keys. Those are separate from the outer keys of
     * the same names.
     */
    public class JsonPushTp1Icon {

        /**
         * Boxed Integer, so a missing "t" reads as null instead of 0.
         */
        @SerializedName("t")
        private Integer type;

        @SerializedName("u")
        private String url;

        public String getUrl() {
            return url;
        }

        public Integer getType() {
            return type;
        }
    }
}
