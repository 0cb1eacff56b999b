/*
 * Holds one recommendation or invitation entry read from JSON, or a count-only entry carrying the
 * number of pending items. String fields start as "" and pendingCount as -1, so any absent key
 * leaves its default. Neither constructor assigns type, which starts null. The class implements
 * Serializable with a fixed serialVersionUID.
 */
package com.sybevel.modon.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommendations implements Serializable {

    /**
     * All fields related to a recommendations item
     */

    private static final long serialVersionUID = 7670399523542785792L;
    public RecommendationTypes type;
    public String requestId = "";
    public String invitationId = "";
    public String recommendationId = "";
    public String fullName = "";
    public String profileName = "";
    public String relationToRecommended = "";
    public String position = "";
    public String company = "";
    public String date = "";
    public String message = "";
    public boolean isPublished;
    public String subsection = "";
    public String recType = "";
    public String recIcon = "";
    public String badgeName = "";
    public String cvName = "";
    /**
     * -1 remains for entries built from JSON; only the int constructor stores a count.
     */
    public int pendingCount = -1;
    public boolean canRemind;


    /**
     * Builds a count-only entry whose other fields keep their defaults. For example, new
     * Recommendations(4) has pendingCount 4, empty strings and false flags.
     */
    public Recommendations(int pendingItemsCount) {
        pendingCount = pendingItemsCount;
    }


    /**
     * Copies each key that is present and not JSON null. A JSONException, such as an isPublished
     * value that cannot be read as a boolean, is logged and ends parsing. Fields after the failing
     * key keep their defaults.
     */
    public Recommendations(JSONObject jsonObj) {

        try {

            if (!jsonObj.isNull("requestId")) {
                requestId = jsonObj.getString("requestId");
            }

            if (!jsonObj.isNull("invitationId")) {
                invitationId = jsonObj.getString("invitationId");
            }

            if (!jsonObj.isNull("recommendationId")) {
                recommendationId = jsonObj.getString("recommendationId");
            }

            if (!jsonObj.isNull("fullName")) {
                fullName = jsonObj.getString("fullName");
            }

            if (!jsonObj.isNull("profileName")) {
                profileName = jsonObj.getString("profileName");
            }

            if (!jsonObj.isNull("relationToRecommended")) {
                relationToRecommended = jsonObj.getString("relationToRecommended");
            }

            if (!jsonObj.isNull("position")) {
                position = jsonObj.getString("position");
            }

            if (!jsonObj.isNull("company")) {
                company = jsonObj.getString("company");
            }

            if (!jsonObj.isNull("date")) {
                date = jsonObj.getString("date");
            }

            if (!jsonObj.isNull("message")) {
                message = jsonObj.getString("message");
            }

            // isPublished and canRemind stay false when absent or null.
            if(!jsonObj.isNull("isPublished")) {
                isPublished = jsonObj.getBoolean("isPublished");
            }

            if (!jsonObj.isNull("subsection")) {
                subsection = jsonObj.getString("subsection");
            }

            if (!jsonObj.isNull("recType")) {
                recType = jsonObj.getString("recType");
            }

            if (!jsonObj.isNull("recIcon")) {
                recIcon = jsonObj.getString("recIcon");
            }

            if (!jsonObj.isNull("badgeName")) {
                badgeName = jsonObj.getString("badgeName");
            }

            if (!jsonObj.isNull("cvName")) {
                cvName = jsonObj.getString("cvName");
            }

            if(!jsonObj.isNull("canRemind")) {
                canRemind = jsonObj.getBoolean("canRemind") ;
            }
        } catch (JSONException e) {
            Log.d("Recommendation class", "Recommendation class error " + e.getMessage());
        }
    }

}
