/*
 * Holds the data collected for a new CV and turns it into nested JSON: a top-level object whose
 * cvSections array carries contact, targetJob, personal, experience and education sections, in
 * that order. Each section has a name plus a fields array of name/value pairs, an options array,
 * or both. AddExperience and AddEducation check picklist strings against the CVItems singleton's
 * lists, then store a single Experience or Education, replacing any earlier one. GetCVJSONObject
 * calls the private section builders, which read the public fields and map picklist strings
 * through CVItems lookup objects. It returns null until CVItems reports hasLoaded.
 */
package com.sybevel.modon.model;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCV {

    public String countryDialingCode;
    public String mobileNumber;
    public String visaStatus;
    /**
     * Serialized as an array with one entry per element, in list order; GetTargetJobJSON iterates
     * it directly, so it needs to be set before serialization.
     */
    public List<String> targetJobLocation;
    public String careerLevel;
    public String targetJobTitle;
    /**
     * Holds one education entry only; each AddEducation call overwrites it.
     */
    public Education education;
    /**
     * Stays null until AddExperience runs. While it is null, the experience section reports
     * hasNoExp true instead of listing fields.
     */
    public Experience experience;

    public NewCV() {

    }

    /**
     * Builds the single Experience record, replacing any previous one. Industry and JobRole are
     * kept only when the CVItems lists contain them, matched with String equality and so
     * case-sensitive. Any other value becomes "". For example, an Industry missing from
     * industryObject's list is stored as "". The remaining arguments pass through unchanged, and
     * the Experience constructor turns any null among them into "".
     */
    public void AddExperience(String StartDateYear, String StartDateMonth, String EndDateYear, String EndDateMonth,
                              String CountryISO, String CityISO, String Country, String City,
                              String CompanyName, String Industry, String Position, String WorkDescription, String JobRole, boolean present) {
        CVItems cvi = CVItems.getInstance();

        // Filtering happens before construction, so the serializer's GetValue calls receive only a
        // listed string or "".
        Industry = (cvi.industryObject.GetArrayList().contains(Industry) ? Industry : "");
        JobRole = (cvi.jobRoleObject.GetArrayList().contains(JobRole) ? JobRole : "");
        experience = new Experience(StartDateYear, StartDateMonth, EndDateYear, EndDateMonth,
                CountryISO, CityISO, Country, City, CompanyName, Industry, Position, WorkDescription, JobRole, present);
    }

    /**
     * Same pattern as AddExperience, but only Degree is checked against a CVItems list.
     * Institution, dates and location pass through as given, with nulls becoming "" inside
     * Education.
     */
    public void AddEducation(String Degree, String Institution, String CompletionDateYear, String CompletionDateMonth,
                             String CountryISO, String CityISO, String Country, String City) {
        CVItems cvi = CVItems.getInstance();

        Degree = (cvi.degreeObject.GetArrayList().contains(Degree) ? Degree : "");
        education = new Education(Degree, Institution, CompletionDateYear, CompletionDateMonth,
                CountryISO, CityISO, Country, City);

    }

    /**
     * Returns null when CVItems has not loaded, since the section builders read its lookup
     * objects. Otherwise each builder runs once and its object is appended to cvSections. If
     * attaching the array throws, the whole result becomes null rather than a partial document.
     */
    public JSONObject GetCVJSONObject() {
        JSONObject cvJson;

        if (!CVItems.getInstance().hasLoaded()) {
            cvJson = null;
        } else {
            cvJson = new JSONObject();
            // Append order here is the section order in the output: contact, targetJob, personal,
            // experience, education.
            JSONArray cvSections = new JSONArray();

            JSONObject contactObject = GetContactJSON();
            cvSections.put(contactObject);


            JSONObject targetJobObject = GetTargetJobJSON();
            cvSections.put(targetJobObject);


            JSONObject personalObject = GetPersonalJSON();
            cvSections.put(personalObject);


            // experience may be null here; the builder then emits the no-experience form rather
            // than fields.
            JSONObject experienceObject = GetExperienceJSON(experience);
            cvSections.put(experienceObject);


            JSONObject educationObject = GetEducationJSON(education);
            cvSections.put(educationObject);


            try {
                cvJson.put("cvSections", cvSections);
            } catch (JSONException e) {
                e.printStackTrace();
                cvJson = null;
            }
        }

        return cvJson;
    }

    /**
     * Produces {name: "education", fields: [...]} with four entries: institution, location, degree
     * and completionDate. Location is an object holding the country and city ISO codes. Degree is
     * the result of degreeObject.GetValue. completionDate holds the year and month strings. Any
     * JSONException yields null instead of a partial section.
     */
    private JSONObject GetEducationJSON(Education edu) {
        JSONObject educationObject = null;
        try {
            educationObject = new JSONObject();
            JSONArray educationFields = new JSONArray();

            educationObject.put("name", "education");

            JSONObject jtmpPair = new JSONObject();
            jtmpPair.put("name", "institution");
            jtmpPair.put("value", edu.Institution);
            educationFields.put(jtmpPair);

            jtmpPair = new JSONObject();
            jtmpPair.put("name", "location");
            JSONObject jthObject = new JSONObject();
            jthObject.put("country", edu.CountryISO);
            // The city ISO code is always used here, even when empty; there is no free-text city
            // fallback as in the experience section.
            jthObject.put("city", edu.CityISO);
            jtmpPair.put("value", jthObject);
            educationFields.put(jtmpPair);

            jtmpPair = new JSONObject();
            jtmpPair.put("name", "degree");
            jtmpPair.put("value", CVItems.getInstance().degreeObject.GetValue(edu.Degree));
            educationFields.put(jtmpPair);

            jtmpPair = new JSONObject();
            jtmpPair.put("name", "completionDate");
            jthObject = new JSONObject();
            jthObject.put("year", edu.CompletionYear);
            jthObject.put("month", edu.CompletionMonth);
            jtmpPair.put("value", jthObject);
            educationFields.put(jtmpPair);

            educationObject.put("fields", educationFields);

        } catch (JSONException e) {
            e.printStackTrace();
            educationObject = null;
        }


        return educationObject;
    }

    /**
     * Two shapes. When exp is null, the section has only an options array with hasNoExp true.
     * Otherwise it has a fields array (startDate, endDate, location, companyName, companyIndustry,
     * jobRole, position, workDescription) followed by options with hasNoExp false. Returns null if
     * a JSONException occurs.
     */
    private JSONObject GetExperienceJSON(Experience exp) {
        JSONObject experienceObject = null;
        /** Start Experience JSON **/
        if (exp == null) {
            experienceObject = new JSONObject();
            try {
                experienceObject.put("name", "experience");

                JSONArray experienceOptions = new JSONArray();
                JSONObject jtmpPair = new JSONObject();
                jtmpPair.put("name", "hasNoExp");
                jtmpPair.put("value", true);

                experienceOptions.put(jtmpPair);

                experienceObject.put("options", experienceOptions);
            } catch (JSONException e) {
                e.printStackTrace();
                experienceObject = null;
            }
        } else {
            try {
                experienceObject = new JSONObject();
                JSONArray experienceFields = new JSONArray();

                experienceObject.put("name", "experience");


                JSONObject jtmpPair = new JSONObject();
                jtmpPair.put("name", "startDate");
                JSONObject jvaluePair = new JSONObject();
                jvaluePair.put("year", exp.StartDateYear);
                jvaluePair.put("month", exp.StartDateMonth);
                jtmpPair.put("value", jvaluePair);
                experienceFields.put(jtmpPair);

                jtmpPair = new JSONObject();
                jtmpPair.put("name", "endDate");
                jvaluePair = new JSONObject();
                // For a current job, the end date is today's year and month with present true, and
                // EndDateYear/EndDateMonth are ignored.
                if (exp.present) {
                    Calendar now = Calendar.getInstance();
                    int year = now.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding 1 gives the calendar month. For
                    // example, in March the field is 2 and "3" is written.
                    int month = now.get(Calendar.MONTH) + 1;

                    // Written as strings, matching the String year and month values used in the
                    // non-present branch and in startDate.
                    jvaluePair.put("year", Integer.toString(year));
                    jvaluePair.put("month", Integer.toString(month));
                    jvaluePair.put("present", exp.present);
                } else {
                    jvaluePair.put("year", exp.EndDateYear);
                    jvaluePair.put("month", exp.EndDateMonth);
                    jvaluePair.put("present", exp.present);
                }

                jtmpPair.put("value", jvaluePair);
                experienceFields.put(jtmpPair);


                jtmpPair = new JSONObject();
                jtmpPair.put("name", "location");


                jvaluePair = new JSONObject();
                jvaluePair.put("country", exp.CountryISO);

                // When no city ISO code was given (Experience turns null into ""), the free-text
                // City goes under cityText. Otherwise only the code goes under city; the two keys
                // are never written together.
                if (exp.CityISO == null || exp.CityISO.equals("")) {
                    jvaluePair.put("cityText", exp.City);
                } else {
                    jvaluePair.put("city", exp.CityISO);
                }

                jtmpPair.put("value", jvaluePair);
                experienceFields.put(jtmpPair);


                jtmpPair = new JSONObject();
                jtmpPair.put("name", "companyName");
                jtmpPair.put("value", exp.CompanyName);
                experienceFields.put(jtmpPair);

                jtmpPair = new JSONObject();
                jtmpPair.put("name", "companyIndustry");
                // Industry and JobRole were filtered in AddExperience, so these lookups receive
                // either a listed string or "".
                jtmpPair.put("value", CVItems.getInstance().industryObject.GetValue(exp.Industry));
                experienceFields.put(jtmpPair);

                jtmpPair = new JSONObject();
                jtmpPair.put("name", "jobRole");
                jtmpPair.put("value", CVItems.getInstance().jobRoleObject.GetValue(exp.JobRole));
                experienceFields.put(jtmpPair);

                jtmpPair = new JSONObject();
                jtmpPair.put("name", "position");
                jtmpPair.put("value", exp.Position);
                experienceFields.put(jtmpPair);


                jtmpPair = new JSONObject();
                jtmpPair.put("name", "workDescription");
                jtmpPair.put("value", exp.WorkDescription);
                experienceFields.put(jtmpPair);


                experienceObject.put("fields", experienceFields);


                // Options are added after fields. hasNoExp false marks this form apart from the
                // null-exp branch.
                JSONArray experienceOptions = new JSONArray();
                jtmpPair = new JSONObject();
                jtmpPair.put("name", "hasNoExp");
                jtmpPair.put("value", false);

                experienceOptions.put(jtmpPair);

                experienceObject.put("options", experienceOptions);
            } catch (JSONException e) {
                e.printStackTrace();
                experienceObject = null;
            }
        }
        /** End Experience Json **/
        return experienceObject;
    }

    /**
     * The personal section has a single visa field, whose value is visaStatus passed through
     * visaObject.GetValue.
     */
    private JSONObject GetPersonalJSON() {
        JSONObject personalObject = null;
        try {
            personalObject = new JSONObject();
            JSONArray personalFields = new JSONArray();

            personalObject.put("name", "personal");

            /**Visa Status */
            JSONObject jtmpPair = new JSONObject();
            jtmpPair.put("name", "visa");
            jtmpPair.put("value", CVItems.getInstance().visaObject.GetValue(visaStatus));
            personalFields.put(jtmpPair);

            personalObject.put("fields", personalFields);

        } catch (JSONException e) {
            e.printStackTrace();
            personalObject = null;
        }

        return personalObject;
    }

    /**
     * Builds three fields. Title is the raw targetJobTitle. Location is an array of
     * targetLocationObject.GetValue results, one per list entry and empty for an empty list.
     * careerLevel goes through careerLevelObject.GetValue. Returns null on JSONException.
     */
    private JSONObject GetTargetJobJSON() {
        JSONObject targetJobObject = null;
        try {
            targetJobObject = new JSONObject();
            JSONArray targetJobFields = new JSONArray();

            targetJobObject.put("name", "targetJob");

            JSONObject jtmpPair = new JSONObject();
            jtmpPair.put("name", "title");
            jtmpPair.put("value", targetJobTitle);
            targetJobFields.put(jtmpPair);

            /**Target Location */
            jtmpPair = new JSONObject();
            jtmpPair.put("name", "location");
            JSONArray targetLocations = new JSONArray();

            for (String tmpTargetLocation : targetJobLocation) {
                targetLocations.put(CVItems.getInstance().targetLocationObject.GetValue(tmpTargetLocation));
            }
            jtmpPair.put("value", targetLocations);
            targetJobFields.put(jtmpPair);


            /** Career level */
            jtmpPair = new JSONObject();
            jtmpPair.put("name", "careerLevel");
            jtmpPair.put("value", CVItems.getInstance().careerLevelObject.GetValue(careerLevel));
            targetJobFields.put(jtmpPair);


            targetJobObject.put("fields", targetJobFields);

        } catch (JSONException e) {
            e.printStackTrace();
            targetJobObject = null;
        }

        return targetJobObject;
    }

    /**
     * The contact section has one mobilePhone field whose value object nests the dialing code and
     * number. Neither goes through CVItems.
     */
    private JSONObject GetContactJSON() {
        JSONObject contactObject = null;
        try {
            contactObject = new JSONObject();
            JSONArray contactFields = new JSONArray();

            contactObject.put("name", "contact");

            JSONObject jtmpPair = new JSONObject();
            jtmpPair.put("name", "mobilePhone");

            JSONObject jvaluePair = new JSONObject();
            jvaluePair.put("countryCode", countryDialingCode);
            jvaluePair.put("mobileNumber", mobileNumber);

            jtmpPair.put("value", jvaluePair);

            contactFields.put(jtmpPair);

            contactObject.put("fields", contactFields);
        } catch (JSONException e) {
            e.printStackTrace();
            contactObject = null;
        }

        return contactObject;
    }

    @Override
    public String toString() {
        // Renders the same JSON as GetCVJSONObject, so it depends on CVItems having loaded.
        return GetCVJSONObject().toString();
    }

    /**
     * Immutable education record. As a non-static inner class, it needs an enclosing NewCV
     * instance and is created through AddEducation. Each null argument is stored as "", so its
     * string fields are never null.
     */
    public class Education {
        public final String Degree;
        public final String Institution;
        public final String CompletionYear;
        public final String CompletionMonth;
        public final String Country;
        public final String City;
        public final String CountryISO;
        public final String CityISO;

        /**
         * All parameters are Strings, so swapped positions compile without error. Callers pass ISO
         * codes before the plain country and city names.
         */
        public Education(String Degree, String Institution, String CompletionDateYear, String CompletionDateMonth,
                        String CountryISO, String CityISO, String Country, String City) {
            this.Degree = (Degree == null ? "" : Degree);
            this.Institution = (Institution == null ? "" : Institution);
            this.CompletionYear = (CompletionDateYear == null ? "" : CompletionDateYear);
            this.CompletionMonth = (CompletionDateMonth == null ? "" : CompletionDateMonth);
            this.Country = (Country == null ? "" : Country);
            this.City = (City == null ? "" : City);
            this.CountryISO = (CountryISO == null ? "" : CountryISO);
            this.CityISO = (CityISO == null ? "" : CityISO);
        }
    }


    /**
     * Immutable experience record, created through AddExperience. Null strings become "", and
     * present is kept as given, which decides how endDate is serialized.
     */
    public class Experience {
        public final String StartDateYear;
        public final String StartDateMonth;
        public final String EndDateYear;
        public final String EndDateMonth;
        public final String Country;
        public final String City;
        public final String CountryISO;
        public final String CityISO;
        public final String CompanyName;
        public final String Industry;
        public final String Position;
        public final String WorkDescription;
        public final String JobRole;
        public final boolean present;

        /**
         * Parameter order matters because the compiler cannot catch swapped String arguments.
         * Dates come first, then CountryISO, CityISO, Country, City, then company details and
         * present.
         */
        public Experience(String StartDateYear, String StartDateMonth, String EndDateYear, String EndDateMonth,
                          String CountryISO, String CityISO, String Country, String City,
                          String CompanyName, String Industry, String Position, String WorkDescription, String JobRole, boolean present) {
            this.StartDateYear = (StartDateYear == null ? "" : StartDateYear);
            this.StartDateMonth = (StartDateMonth == null ? "" : StartDateMonth);
            this.EndDateYear = (EndDateYear == null ? "" : EndDateYear);
            this.EndDateMonth = (EndDateMonth == null ? "" : EndDateMonth);
            this.CountryISO = (CountryISO == null ? "" : CountryISO);
            this.CityISO = (CityISO == null ? "" : CityISO);
            this.Country = (Country == null ? "" : Country);
            this.City = (City == null ? "" : City);
            this.CompanyName = (CompanyName == null ? "" : CompanyName);
            this.Industry = (Industry == null ? "" : Industry);
            this.Position = (Position == null ? "" : Position);
            this.WorkDescription = (WorkDescription == null ? "" : WorkDescription);
            this.JobRole = (JobRole == null ? "" : JobRole);
            this.present = present;

        }

    }
}
