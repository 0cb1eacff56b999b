/*
 * Part of the stand-in for the app's backend API: the employer's paths for accounts, profile, lists and jobs.
 * The CV paths (search, view, share, folders, saved searches) are in EmployerCvApi.
 */
package api;

import static api.SeekerApi.o;
import static api.SeekerApi.today;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

public class EmployerApi {
	static final String[] DEFAULT_FOLDERS = { "General", "Favorites" };

	static void register(ApiServer s) {
		final Store st = s.store;
		s.route("GET", "/dynamic_list/", r -> dynamicList(st, r));
		s.route("POST", "/emp/registration/", r -> registration(st, r));
		s.route("POST", "/auth/forgot-password/", r -> forgotPassword(st, r));
		s.route("GET", "/emp/profile/view-personal-info/", r -> profile(st, emp(r)));
		s.route("POST", "/emp/profile/update/", r -> updateProfile(st, r, emp(r)));
		s.route("GET", "/emp/job/myjobs/", r -> myJobs(st, emp(r)));
		s.route("POST", "/job/post/", r -> postJob(st, r, emp(r)));
		s.route("POST", "/emp/job/activation/*/", r -> activate(st, r, emp(r)));
		s.route("GET", "/emp/job/statuses/listing/*/", r -> statuses(st, r, emp(r)));
		s.route("GET", "/emp/job/applicants/cvs/listing/", r -> applicants(st, r, emp(r)));
		s.route("GET", "/emp/questionnaires/listing/", r -> questionnaires(st, emp(r)));
		EmployerCvApi.register(s);
	}

	/** The signed-in employer; others are refused. */
	static JSONObject emp(ApiServer.Request r) throws ApiServer.Status {
		JSONObject u = r.requireUser();
		if (!"emp".equals(u.optString("type")))
			throw new ApiServer.Status(403, "This is for employer accounts only");
		return u;
	}

	/** A parameter trimmed, "" when absent. */
	static String p(ApiServer.Request r, String name) {
		String v = r.param(name);
		return v == null ? "" : v.trim();
	}

	/** The path segment at index (0 is the empty text before the first "/"). */
	static String segment(ApiServer.Request r, int index) {
		return r.path.split("/")[index];
	}

	/** The display name of a value of a dynamic list, "" when unknown. */
	static String display(Store st, String list, String value) {
		for (JSONObject o : st.all("dynamic_list", "list", list))
			if (o.optString("value").equals(value))
				return o.optString("displayName");
		return "";
	}

	static String countryName(Store st, String iso) {
		JSONObject c = iso.isEmpty() ? null : st.find("countries", "iso", iso);
		return c == null ? "" : c.optString("name");
	}

	/** Age in years from a yyyy-MM-dd birth date, "" when unknown. */
	static String age(String birthDate) {
		try {
			return String.valueOf(Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	static Object dynamicList(Store st, ApiServer.Request r) throws JSONException {
		JSONObject lists = new JSONObject();
		for (String name : p(r, "items_list").split(",")) {
			if (name.isEmpty())
				continue;
			JSONArray items = new JSONArray();
			for (JSONObject item : st.all("dynamic_list", "list", name))
				items.put(o("value", item.getString("value"), "displayName", item.getString("displayName")));
			lists.put(name, items);
		}
		if (lists.has("response_body")) {
			// the automatic answers an employer may send to applicants, keyed by value
			JSONObject bodies = new JSONObject();
			JSONArray items = lists.getJSONArray("response_body");
			for (int i = 0; i < items.length(); i++)
				bodies.put(items.getJSONObject(i).getString("value"), items.getJSONObject(i).getString("displayName"));
			lists.put("response_body", bodies);
		}
		return o("dynamicList", lists);
	}

	static Object registration(Store st, ApiServer.Request r) throws Exception {
		String username = p(r, "username"), email = p(r, "admin_email");
		if (!username.matches("^[a-z0-9_]{5,100}$"))
			throw new ApiServer.Status(400, "The user name must be 5 or more small letters, numbers or _ with no spaces.");
		for (JSONObject u : st.all("users", null, null))
			if (username.equalsIgnoreCase(u.optString("username")) || username.equalsIgnoreCase(u.optString("email")))
				throw new ApiServer.Status(400, "The user name " + username + " is taken. Please choose another one.");
		if (p(r, "password").isEmpty() || !p(r, "password").equals(p(r, "password_confirm")))
			throw new ApiServer.Status(400, "Password and Confirm Password should match.");
		if (p(r, "first_names").isEmpty() || p(r, "last_name").isEmpty())
			throw new ApiServer.Status(400, "Please enter the contact's first and last name.");
		if (!SeekerApi.validEmail(email) || !email.equals(p(r, "othermail_confirmation")))
			throw new ApiServer.Status(400, "Please enter the admin email twice, the same both times.");
		JSONObject u = o("type", "emp", "username", username, "password", p(r, "password"), "email", email,
				"fname", p(r, "first_names"), "lname", p(r, "last_name"), "group_name", p(r, "group_name"),
				"company_type", p(r, "company_type"), "corp_type", p(r, "corp_type"), "corp_size", p(r, "corp_size"),
				"contact_title", p(r, "contact_title"), "country", p(r, "ha_country_code"),
				"city", cityName(st, p(r, "ha_city_input"), p(r, "ha_city_input_text")),
				"phone", join("-", p(r, "ph_no_area_code"), p(r, "ph_no"), p(r, "ph_no_ext")),
				"fax", join("-", p(r, "fax_no_area_code"), p(r, "fax_no"), p(r, "fax_no_ext")), "mobile", "",
				"android_registration_id", p(r, "android_registration_id"), "publicProfileStatus", "0",
				"approvalStatus", "1", "lastLoginOnDate", today(), "lastModifiedOnDate", today());
		st.insert("users", u);
		for (String title : DEFAULT_FOLDERS)
			st.insert("folders", o("empId", u.getString("id"), "kind", "default", "title", title,
					"cvs", new JSONArray(), "sharedWith", new JSONArray()));
		r.signIn(u);
		return SeekerApi.sessionAnswer(u);
	}

	/** The parts that are not empty, joined. */
	static String join(String sep, String... parts) {
		StringBuilder b = new StringBuilder();
		for (String s : parts)
			if (!s.isEmpty())
				b.append(b.length() > 0 ? sep : "").append(s);
		return b.toString();
	}

	/** The name of a city by its code, else the typed text. */
	static String cityName(Store st, String iso, String text) {
		JSONObject c = city(st, iso);
		return c != null ? c.optString("name") : text;
	}

	/** A city of the countries table by its code, with its country's code added as "country"; else null. */
	static JSONObject city(Store st, String iso) {
		for (JSONObject country : st.all("countries", null, null)) {
			JSONArray cities = country.optJSONArray("cities");
			for (int i = 0; cities != null && i < cities.length(); i++)
				if (!iso.isEmpty() && iso.equals(cities.optJSONObject(i).optString("iso")))
					try {
						return new JSONObject(cities.optJSONObject(i).toString()).put("country", country.optString("iso"));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
		}
		return null;
	}

	static Object forgotPassword(Store st, ApiServer.Request r) throws Exception {
		String email = p(r, "otheremail");
		JSONObject u = null;
		for (JSONObject o : st.all("users", null, null))
			if (!email.isEmpty() && (email.equalsIgnoreCase(o.optString("email")) || email.equalsIgnoreCase(o.optString("username"))))
				u = o;
		if (u == null)
			throw new ApiServer.Status(400, "No account is registered with " + email + ".");
		st.insert("mails", o("kind", "password", "to", u.optString("email"), "from", "", "cvId", "",
				"subject", "Your password", "message", "User name: " + u.optString("username") + "\nPassword: "
						+ u.optString("password"), "date", today()));
		return "Your login details have been sent to " + u.optString("email") + "."; // the app shows the answer as it comes
	}

	static Object profile(Store st, JSONObject u) throws JSONException {
		String[][] rows = {
				{ "User Name", u.optString("username") },
				{ "Last Name", u.optString("lname") },
				{ "Company Name", u.optString("group_name") },
				{ "Company Type", display(st, "company_type", u.optString("company_type")) },
				{ "Industry", display(st, "company_industry", u.optString("corp_type")) },
				{ "Company Size", display(st, "company_size", u.optString("corp_size")) },
				{ "Phone", u.optString("phone") },
				{ "City", u.optString("city") },
				{ "Email", u.optString("email") },
				{ "Mobile", u.optString("mobile") },
				{ "First Name", u.optString("fname") },
				{ "Gender", display(st, "gender", u.optString("gender")) },
				{ "Nationality", countryName(st, u.optString("nationality")) },
				{ "Birth Date", birthDate(u.optString("birthDate")) },
				{ "Fax", u.optString("fax") },
				{ "Title", u.optString("contact_title") },
				{ "Residence Country", countryName(st, u.optString("country")) } };
		JSONArray profile = new JSONArray();
		for (String[] row : rows)
			profile.put(o("displayName", row[0], "value", row[1]));
		return o("profile", profile);
	}

	/** "5 March 1980" from "1980-03-05", "" when unknown. */
	static String birthDate(String date) {
		try {
			LocalDate d = LocalDate.parse(date);
			return d.getDayOfMonth() + " " + d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + d.getYear();
		} catch (RuntimeException e) {
			return "";
		}
	}

	static Object updateProfile(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		if (p(r, "email").isEmpty())
			throw new ApiServer.Status(400, "Please enter your email.");
		u.put("fname", p(r, "fname")).put("lname", p(r, "lname")).put("contact_title", p(r, "contact_title"))
				.put("email", p(r, "email")).put("mobile", join("-", p(r, "mob_phone_area_code"), p(r, "mob_phone")));
		if (!p(r, "nationality").isEmpty())
			u.put("nationality", p(r, "nationality"));
		if (!p(r, "gender").isEmpty())
			u.put("gender", p(r, "gender"));
		String[] date = p(r, "birthdate").split("-");
		try {
			u.put("birthDate", LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2])).toString());
		} catch (RuntimeException e) {
			// the date spinners still show their prompts: the birth date stays
		}
		// a city code, or "<country>,0,0" when no city was picked
		String place = p(r, "ha_country_code");
		JSONObject city = city(st, place);
		if (city != null) {
			u.put("city", city.optString("name"));
			u.put("country", city.optString("country", u.optString("country")));
		} else {
			if (place.endsWith(",0,0"))
				u.put("country", place.substring(0, place.length() - 4));
			u.put("city", p(r, "ha_city_text"));
		}
		u.put("lastModifiedOnDate", today());
		return o("status", "1", "message", "Your profile has been updated.");
	}

	/** The employer's job by the id, else 404. */
	static JSONObject ownJob(Store st, JSONObject u, String id) throws ApiServer.Status {
		JSONObject j = st.find("jobs", "id", id);
		if (j == null || !u.optString("id").equals(j.optString("employerId")))
			throw new ApiServer.Status(404, "No such job");
		return j;
	}

	/** An application's status: its own, else New until the employer opened the CV, then Viewed. */
	static String status(JSONObject application) {
		String s = application.optString("statusId");
		return !s.isEmpty() ? s : application.optBoolean("viewed") ? "2" : "1";
	}

	static boolean expired(JSONObject job) {
		String e = job.optString("expiresOn");
		return !e.isEmpty() && e.compareTo(today()) < 0;
	}

	static Object myJobs(Store st, JSONObject u) throws JSONException {
		JSONArray jobs = new JSONArray();
		for (JSONObject j : st.all("jobs", "employerId", u.getString("id")))
			jobs.put(o("job_id", j.getString("id"), "job_title", j.optString("jobTitle"),
					"status", expired(j) ? "Expired" : "inactive".equals(j.optString("status")) ? "Inactive" : "Active",
					"app_count", String.valueOf(st.all("applications", "jobId", j.getString("id")).size()),
					"view_count", String.valueOf(j.optInt("views")), "expiry_date", j.optString("expiresOn")));
		return o("jobs", jobs);
	}

	static Object postJob(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		if (p(r, "job_title").isEmpty() || p(r, "job_description").isEmpty())
			throw new ApiServer.Status(400, "Please enter the job title and description.");
		String country = p(r, "job_location");
		if (countryName(st, country).isEmpty())
			throw new ApiServer.Status(400, "Please select the job location.");
		LocalDate expires;
		try {
			expires = LocalDate.of(Integer.parseInt(p(r, "jb_year")), Integer.parseInt(p(r, "jb_month")), Integer.parseInt(p(r, "jb_day")));
		} catch (RuntimeException e) {
			expires = LocalDate.now().plusDays(30);
		}
		JSONArray details = new JSONArray(), candidate = new JSONArray();
		detail(details, "Industry", display(st, "company_industry", p(r, "job_category")));
		detail(details, "Job Role", display(st, "job_role", p(r, "job_role")));
		detail(details, "Employment Status", display(st, "employment_status", p(r, "job_timing")));
		detail(details, "Employment Type", display(st, "employment_type", p(r, "job_option")));
		detail(details, "Monthly Salary Range", display(st, "salary_range", p(r, "salary_range")));
		detail(details, "Manages Others", display(st, "job_manages_others", p(r, "job_manages_others")));
		detail(details, "Number of Vacancies", p(r, "job_number_of_vacancies"));
		detail(candidate, "Career Level", display(st, "career_level", p(r, "job_level")));
		detail(candidate, "Years of Experience", join(" - ", p(r, "jb_min_work_experience"), p(r, "jb_max_work_experience")));
		detail(candidate, "Residence Location", countryName(st, p(r, "jb_residence_iso")));
		detail(candidate, "Gender", display(st, "gender", p(r, "jb_gender")));
		detail(candidate, "Nationality", countryName(st, p(r, "jb_citizen")));
		detail(candidate, "Degree", display(st, "degree", p(r, "jb_min_educational_degree")));
		detail(candidate, "Age", join(" - ", p(r, "jb_min_age"), p(r, "jb_max_age")));
		JSONObject job = o("employerId", u.getString("id"), "jobTitle", p(r, "job_title"),
				"companyName", u.optString("group_name"), "jobDescription", p(r, "job_description"),
				"countryIso", country, "city", "", "region", countryName(st, country), "postedOn", today(),
				"expiresOn", expires.toString(), "companyLogo", "", "isExternal", "0", "ExternalUrl", "",
				"webApplyOnly", false, "jobSkills", p(r, "jb_skills"), "education", p(r, "jb_education"),
				"jobDetails", details, "preferredCandidate", candidate, "views", 0, "status", "active");
		st.insert("jobs", job);
		job.put("jobID", Integer.parseInt(job.getString("id")));
		return o("status", "1", "job_id", job.getString("id"), "message", "Your job has been posted.");
	}

	static void detail(JSONArray into, String name, String value) throws JSONException {
		if (!value.isEmpty())
			into.put(o("name", name, "value", value));
	}

	static Object activate(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject j = ownJob(st, u, segment(r, 4));
		j.put("status", "active");
		if (expired(j))
			j.put("expiresOn", LocalDate.now().plusDays(30).toString());
		return o("status", "1", "message", "The job is active until " + j.getString("expiresOn") + ".");
	}

	static Object statuses(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject j = ownJob(st, u, segment(r, 5));
		List<JSONObject> applications = st.all("applications", "jobId", j.getString("id"));
		JSONArray statuses = new JSONArray();
		for (JSONObject s : st.all("dynamic_list", "list", "application_status")) {
			int count = 0;
			for (JSONObject a : applications)
				if (status(a).equals(s.getString("value")))
					count++;
			statuses.put(o("id", s.getString("value"), "status_title", s.getString("displayName"), "count", String.valueOf(count)));
		}
		return o("statuses", statuses);
	}

	static Object applicants(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject j = ownJob(st, u, p(r, "jb_id"));
		JSONArray cvs = new JSONArray();
		for (JSONObject a : st.all("applications", "jobId", j.getString("id"))) {
			JSONObject cv = st.find("cvs", "id", a.optString("cvId"));
			if (cv != null && status(a).equals(p(r, "status_id")))
				cvs.put(EmployerCvApi.row(st, cv));
		}
		return o("cvs", EmployerCvApi.page(cvs, p(r, "page")));
	}

	static Object questionnaires(Store st, JSONObject u) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject q : st.all("questionnaires", "empId", u.getString("id")))
			list.put(o("id", q.getString("id"), "title", q.optString("title")));
		return o("questionnaires", list);
	}
}
