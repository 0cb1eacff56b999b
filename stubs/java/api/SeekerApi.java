/*
 * Part of the stand-in for the app's backend API: the job seeker's paths (regions, sign-in and registration,
 * jobs and alerts, applications and questionnaires, CVs, profile, stats, notification settings).
 */
package api;

import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class SeekerApi {
	static final int PAGE_SIZE = 5;
	static final int MAX_CVS = 5;
	static final String[] PROFILE_KEYS = { "fname", "lname", "email", "phone1", "phone2", "addressLine1", "addressLine2" };
	static final String[] NOTIFICATION_KEYS = { "jobRecommendedJobs", "jobSavedSearches", "cvContactsRevealed", "cvViewed",
			"cvAppearedInSearches" };

	final ApiServer server;
	final Store db;

	public SeekerApi(ApiServer server) {
		this(server, server.store);
	}

	SeekerApi(ApiServer server, Store db) {
		this.server = server;
		this.db = db;
	}

	static void register(ApiServer s) {
		SeekerApi a = new SeekerApi(s);
		s.route("GET", "/regions/countries/", a::countries);
		s.route("GET", "/regions/cities/", a::cities);
		s.route("GET", "/list/nationalities/", a::nationalities);
		s.route("POST", "/auth/session2/", a::signIn);
		s.route("GET", "/auth/logout/", a::signOut);
		s.route("POST", "/register_new_user/", a::registerUser);
		s.route("GET", "/jobs/search/", a::searchJobs);
		s.route("GET", "/jobs/recommended/", a::recommendedJobs);
		s.route("GET", "/job/view/*/", r -> a.viewJob(r, false));
		s.route("GET", "/job/translate/*/", r -> a.viewJob(r, true));
		s.route("GET", "/logos/*", a::logo);
		s.route("GET", "/jobs/alerts/", a::jobAlerts);
		s.route("POST", "/job/apply/", a::apply);
		s.route("GET", "/jobs/applications/", a::applications);
		s.route("GET", "/job/unapply/", a::unapply);
		s.route("GET", "/questionnaire/view/*/", a::questionnaire);
		s.route("POST", "/questionnaire/submit/*/", a::submitQuestionnaire);
		s.route("GET", "/cv/items/", a::cvItems);
		s.route("POST", "/cv/create/", a::createCV);
		s.route("POST", "/cv/upload/", a::uploadCV);
		s.route("GET", "/mycvs/", a::myCVs);
		s.route("GET", "/cv/view/*/", a::viewCV);
		s.route("GET", "/cv/sendmail", a::sendCV);
		s.route("GET", "/cv/refresh/*/", a::refreshCV);
		s.route("GET", "/cv/default/*/", a::defaultCV);
		s.route("GET", "/profile/view/", r -> a.profile(r.requireUser()));
		s.route("POST", "/profile/update/", a::updateProfile);
		s.route("POST", "/profile/picture/", a::updatePicture);
		s.route("GET", "/pictures/*", a::picture);
		s.route("GET", "/user/stats/", a::stats);
		s.route("GET", "/notifications/view/", r -> a.notifications(r.requireUser()));
		s.route("POST", "/notifications/update/", a::updateNotifications);
		SeekerSocialApi.register(s, a);
	}

	// ---------------------------------------------------------------- small helpers

	static JSONObject o(Object... keysAndValues) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			j.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return j;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	/** The last segment of the path: the id in /job/view/42/, the name in /logos/a.png. */
	static String lastSegment(ApiServer.Request r) {
		String[] p = r.path.split("/");
		return p[p.length - 1];
	}

	static String name(JSONObject user) {
		return user == null ? "" : (user.optString("fname") + " " + user.optString("lname")).trim();
	}

	static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static double ratio(int views, int searches) {
		return searches == 0 ? 0 : Math.round(100.0 * views / searches) / 100.0;
	}

	/** A record of the table with that id that belongs to the user, else 400 with the message. */
	JSONObject owned(String table, String id, JSONObject user, String message) throws ApiServer.Status {
		JSONObject rec = db.find(table, "id", nz(id));
		if (rec == null || !rec.optString("userId").equals(user.optString("id")))
			throw new ApiServer.Status(400, message);
		return rec;
	}

	// ---------------------------------------------------------------- regions

	public String countryName(String iso) {
		JSONObject c = country(iso);
		return c == null ? "" : c.optString("name");
	}

	JSONObject country(String iso) {
		for (JSONObject c : db.all("countries", null, null))
			if (c.optString("iso").equalsIgnoreCase(nz(iso)))
				return c;
		return null;
	}

	/** The name of a city given by its iso code; any other text is taken as the name itself. */
	public String cityName(String countryIso, String city) {
		JSONObject c = country(countryIso);
		JSONArray cities = c == null ? new JSONArray() : c.optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++)
			if (cities.optJSONObject(i).optString("iso").equalsIgnoreCase(nz(city)))
				return cities.optJSONObject(i).optString("name");
		return nz(city);
	}

	Object countries(ApiServer.Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : db.all("countries", null, null))
			list.put(o("name", c.optString("name"), "iso", c.optString("iso")));
		return o("countries", list);
	}

	Object cities(ApiServer.Request r) throws JSONException {
		JSONObject c = country(r.param("country_iso"));
		JSONArray cities = c == null ? new JSONArray() : c.optJSONArray("cities");
		JSONArray list = new JSONArray();
		for (int i = 0; i < cities.length(); i++)
			list.put(o("name", cities.getJSONObject(i).optString("name"), "iso", cities.getJSONObject(i).optString("iso")));
		return o("cities", list);
	}

	Object nationalities(ApiServer.Request r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : db.all("countries", null, null))
			list.put(o("name", c.optString("nationality"), "iso", c.optString("iso")));
		return o("countries", list);
	}

	// ---------------------------------------------------------------- sign-in and registration

	static JSONObject userInfo(JSONObject u) throws JSONException {
		return o("publicProfileStatus", u.optString("publicProfileStatus", "0"),
				"userType", "emp".equals(u.optString("type")) ? "emp" : "js",
				"approvalStatus", u.optString("approvalStatus", "1"));
	}

	JSONObject userByName(String name) {
		for (JSONObject u : db.all("users", null, null))
			if (name.equalsIgnoreCase(u.optString("username")) || name.equalsIgnoreCase(u.optString("email")))
				return u;
		return null;
	}

	Object signIn(ApiServer.Request r) throws Exception {
		String name = nz(r.param("username")), token = nz(r.param("FBAccessTokenKey"));
		JSONObject u = null;
		if (!name.isEmpty()) {
			u = userByName(name);
			if (u != null && !u.optString("password").equals(r.param("password")))
				u = null;
		} else if (!token.isEmpty()) {
			String fbUserId = facebookUserId(token, nz(r.param("FBExpirationDateKey")));
			u = fbUserId == null ? null : db.find("users", "fbUserId", fbUserId);
		}
		if (u == null)
			throw new ApiServer.Status(401, "Unable to login");
		if (!nz(r.param("android_registration_id")).isEmpty())
			u.put("android_registration_id", r.param("android_registration_id"));
		JSONObject answer = sessionAnswer(u);
		u.put("lastLoginOnDate", now());
		r.signIn(u);
		return answer;
	}

	/** The Facebook user the token belongs to, asked of Facebook (its stand-in's Graph "me") as a backend does; or null. */
	static String facebookUserId(String token, String expires) {
		try {
			Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
			fb.setAccessToken(token);
			fb.setAccessExpires(expires.isEmpty() ? 0 : Long.parseLong(expires));
			return new JSONObject(fb.request("me")).optString("id", null);
		} catch (Exception | LinkageError e) {
			return null;
		}
	}

	/** The sign-in answer for a user (seeker or employer), as BaytServiceManager reads it under code 0. */
	public static JSONObject sessionAnswer(JSONObject u) throws JSONException {
		return o("loginInfo", o("previousLoginTime", u.optString("lastLoginOnDate")),
				"publicProfileStatus", "1".equals(u.optString("publicProfileStatus")) ? 1 : 0,
				"userInfo", userInfo(u));
	}

	Object signOut(ApiServer.Request r) throws JSONException {
		r.signOut();
		return o("status", "signed out");
	}

	Object registerUser(ApiServer.Request r) throws Exception {
		String email = nz(r.param("othermail")), fname = nz(r.param("first_names")), lname = nz(r.param("last_name"));
		String countryIso = nz(r.param("ha_country_code")), password = nz(r.param("password"));
		if (email.isEmpty() || fname.isEmpty() || lname.isEmpty() || password.isEmpty())
			throw new ApiServer.Status(400, "Please fill in your email, names and password");
		if (!validEmail(email))
			throw new ApiServer.Status(400, "Please enter a valid email address");
		if (country(countryIso) == null)
			throw new ApiServer.Status(400, "Please select your country");
		if (!password.equals(nz(r.param("password_confirm"))))
			throw new ApiServer.Status(400, "Password doesn't match");
		if (userByName(email) != null)
			throw new ApiServer.Status(400, "This email address is already registered");
		String city = nz(r.param("ha_city_input")).isEmpty() ? nz(r.param("ha_city_input_text")) : cityName(countryIso, r.param("ha_city_input"));
		JSONObject notifications = new JSONObject();
		for (String k : NOTIFICATION_KEYS)
			notifications.put(k, true);
		JSONObject u = db.insert("users", o("type", "seeker", "username", email, "password", password, "email", email,
				"fname", fname, "lname", lname, "phone1", "", "phone2", "", "addressLine1", "", "addressLine2", "", "myPicture", "",
				"android_registration_id", nz(r.param("android_registration_id")), "country", countryIso.toUpperCase(Locale.US),
				"city", city, "nationality", nz(r.param("citizen")), "gender", nz(r.param("gender")),
				"birthDate", String.format(Locale.US, "%s-%02d-%02d", nz(r.param("birthdate_year")),
						Integer.parseInt("0" + nz(r.param("birthdate_month"))), Integer.parseInt("0" + nz(r.param("birthdate_day")))),
				"publicProfileStatus", "0", "approvalStatus", "1",
				"lastLoginOnDate", now(), "lastModifiedOnDate", today(), "notifications", notifications));
		if (!nz(r.param("facebook_user_id")).isEmpty())
			u.put("fbUserId", nz(r.param("facebook_user_id")));
		r.signIn(u);
		return o("publicProfileStatus", "0", "userInfo", userInfo(u));
	}

	// ---------------------------------------------------------------- jobs

	boolean expired(JSONObject job) {
		return job.optString("expiresOn", "9999-12-31").compareTo(today()) < 0;
	}

	boolean open(JSONObject job) {
		return !expired(job) && !"inactive".equals(job.optString("status"));
	}

	JSONObject job(String id) throws ApiServer.Status {
		JSONObject job = db.find("jobs", "id", nz(id));
		if (job == null)
			throw new ApiServer.Status(404, "This job is no longer available");
		return job;
	}

	public String region(JSONObject job) {
		if (!job.optString("region").isEmpty())
			return job.optString("region");
		String city = cityName(job.optString("countryIso"), job.optString("city")), country = countryName(job.optString("countryIso"));
		return city.isEmpty() ? country : country.isEmpty() ? city : city + ", " + country;
	}

	JSONObject application(JSONObject user, JSONObject job) {
		if (user == null)
			return null;
		for (JSONObject a : db.all("applications", "jobId", job.optString("id")))
			if (a.optString("userId").equals(user.optString("id")))
				return a;
		return null;
	}

	/** A job in the shape Jobs(JSONObject) reads, as the lists answer it; user may be null. */
	public JSONObject jobJson(JSONObject job, JSONObject user) throws JSONException {
		String logo = job.optString("companyLogo");
		JSONObject applied = application(user, job);
		int questionnaire = job.optJSONArray("questionnaire") == null ? 0 : applied != null && applied.has("answers") ? 2 : 1;
		return o("jobID", job.optInt("jobID"), "jobTitle", job.optString("jobTitle"), "companyName", job.optString("companyName"),
				"region", region(job), "jobDescription", job.optString("jobDescription"), "postedOn", job.optString("postedOn"),
				"companyLogo", logo.isEmpty() || logo.startsWith("http") ? logo : server.baseUrl() + "/logos/" + logo,
				"jobStatus", open(job) ? "active" : "expired", "alreadyApplied", applied != null,
				"webApplyOnly", job.optBoolean("webApplyOnly"), "isExternal", job.optString("isExternal", "0"),
				"ExternalUrl", job.optString("ExternalUrl"), "hasTranslation", job.has("translation"),
				"questionnaireStatus", questionnaire, "highlightStatus", 0);
	}

	boolean matches(JSONObject job, String keyword, String countryIso) {
		if (!open(job) || (!countryIso.isEmpty() && !countryIso.equalsIgnoreCase(job.optString("countryIso"))))
			return false;
		String text = (job.optString("jobTitle") + " " + job.optString("companyName") + " " + job.optString("jobDescription"))
				.toLowerCase(Locale.ROOT);
		for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+"))
			if (!text.contains(word))
				return false;
		return true;
	}

	/** The open jobs that match, newest first. */
	public List<JSONObject> findJobs(String keyword, String countryIso) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject job : db.all("jobs", null, null))
			if (matches(job, nz(keyword), nz(countryIso)))
				found.add(job);
		found.sort((a, b) -> b.optString("postedOn").compareTo(a.optString("postedOn")));
		return found;
	}

	JSONObject jobsPage(List<JSONObject> jobs, int page, int size, JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(jobs.size(), page * size); i++)
			list.put(jobJson(jobs.get(i), user));
		return o("jobs", list, "totalResults", jobs.size());
	}

	Object searchJobs(ApiServer.Request r) throws Exception {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(nz(r.param("page")).isEmpty() ? "1" : nz(r.param("page"))));
		} catch (NumberFormatException e) {
			throw new ApiServer.Status(400, "Bad page number");
		}
		return jobsPage(findJobs(r.param("keyword"), r.param("country")), page, PAGE_SIZE, r.user());
	}

	/** The words of a text, lower case, longer than two letters. */
	static Set<String> words(String text) {
		Set<String> words = new LinkedHashSet<String>();
		for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}+#]+"))
			if (w.length() > 2)
				words.add(w);
		return words;
	}

	/** Open jobs not yet applied to, scored by the words of the user's CV titles and positions in their titles. */
	Object recommendedJobs(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		StringBuilder wanted = new StringBuilder();
		for (JSONObject cv : db.all("cvs", "userId", u.optString("id")))
			wanted.append(cv.optString("title")).append(' ').append(field(cv, "experience", "position")).append(' ');
		Set<String> words = words(wanted.toString());
		List<JSONObject> found = new ArrayList<JSONObject>();
		Map<JSONObject, Integer> scores = new IdentityHashMap<JSONObject, Integer>();
		for (JSONObject job : findJobs("", "")) {
			int score = 0;
			for (String w : words(job.optString("jobTitle")))
				if (words.contains(w))
					score += 2;
			if (job.optString("countryIso").equalsIgnoreCase(u.optString("country")))
				score += words.isEmpty() ? 2 : 1;
			if (score > 1 && application(u, job) == null) {
				scores.put(job, score);
				found.add(job);
			}
		}
		found.sort((a, b) -> scores.get(b) - scores.get(a));
		return jobsPage(found, 1, Math.max(1, found.size()), u);
	}

	Object viewJob(ApiServer.Request r, boolean translated) throws Exception {
		JSONObject job = job(lastSegment(r));
		if (!translated)
			job.put("views", job.optInt("views") + 1);
		JSONObject j = jobJson(job, r.user());
		j.put("jobSkills", job.optString("jobSkills"));
		j.put("education", job.optString("education"));
		j.put("jobDetails", job.optJSONArray("jobDetails") == null ? new JSONArray() : job.optJSONArray("jobDetails"));
		j.put("preferredCandidate", job.optJSONArray("preferredCandidate") == null ? new JSONArray() : job.optJSONArray("preferredCandidate"));
		JSONObject other = job.optJSONObject("translation");
		if (translated && other != null)
			for (String k : new String[] { "jobTitle", "jobDescription", "jobSkills", "education" })
				if (other.has(k))
					j.put(k, other.optString(k));
		return o("jobs", new JSONArray().put(new JSONArray().put(j)));
	}

	/** A company logo that a job names: a small PNG made from its name. */
	Object logo(ApiServer.Request r) throws Exception {
		String name = lastSegment(r);
		if (name.isEmpty() || db.find("jobs", "companyLogo", name) == null)
			throw new ApiServer.Status(404, "Not found");
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int colour = 0x303030 | (name.hashCode() & 0xcfcfcf);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++)
				img.setRGB(x, y, y >= 56 && y < 72 && x >= 16 && x < 80 ? 0xffffff : colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		r.contentType = "image/png";
		return out.toByteArray();
	}

	Object jobAlerts(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONArray list = new JSONArray();
		for (JSONObject alert : db.all("alerts", "userId", u.optString("id"))) {
			List<JSONObject> found = findJobs(alert.optString("keyword"), alert.optString("countryIso"));
			int fresh = 0;
			for (JSONObject job : found)
				if (job.optString("postedOn").compareTo(alert.optString("lastRunOnDate")) > 0)
					fresh++;
			list.put(o("alertID", Integer.parseInt(alert.optString("id")), "alertName", alert.optString("title"),
					"searchKey", alert.optString("keyword"), "region", alert.optString("countryIso"),
					"lastRunOnDate", alert.optString("lastRunOnDate"), "totalResults", found.size(), "newResults", fresh));
		}
		return o("jobAlerts", list);
	}

	// ---------------------------------------------------------------- applications and questionnaires

	Object apply(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject job = db.find("jobs", "id", nz(r.param("jobid")));
		if (job == null || !open(job))
			throw new ApiServer.Status(400, "This job is no longer open for applications");
		if ("1".equals(job.optString("isExternal")))
			throw new ApiServer.Status(400, "This job takes applications on the employer's own site");
		JSONObject cv = owned("cvs", r.param("cvid"), u, "Please choose one of your CVs");
		if (application(u, job) != null)
			throw new ApiServer.Status(400, "You have already applied to this job");
		JSONObject a = db.insert("applications", o("userId", u.optString("id"), "jobId", job.optString("id"),
				"cvId", cv.optString("id"), "appliedOnDate", today(), "viewed", false));
		return o("status", "applied", "applicationId", a.optString("id"));
	}

	/** 0..5: the share of the job's title and skill words that the CV holds. */
	int relevance(JSONObject cv, JSONObject job) {
		Set<String> wanted = words(job.optString("jobTitle") + " " + job.optString("jobSkills"));
		if (cv == null || wanted.isEmpty())
			return 0;
		Set<String> has = words(cvText(cv));
		int found = 0;
		for (String w : wanted)
			if (has.contains(w))
				found++;
		return Math.round(5f * found / wanted.size());
	}

	Object applications(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		List<JSONObject> mine = db.all("applications", "userId", u.optString("id"));
		mine.sort((a, b) -> b.optString("appliedOnDate").compareTo(a.optString("appliedOnDate")));
		JSONArray list = new JSONArray();
		for (JSONObject a : mine) {
			JSONObject job = db.find("jobs", "id", a.optString("jobId"));
			if (job == null)
				continue;
			List<JSONObject> all = db.all("applications", "jobId", job.optString("id"));
			int viewed = 0;
			for (JSONObject other : all)
				if (other.optBoolean("viewed"))
					viewed++;
			JSONObject j = jobJson(job, u);
			j.put("appliedOnDate", a.optString("appliedOnDate"));
			j.put("otherApplicationsCount", all.size() - 1);
			j.put("viewedApplications", viewed);
			j.put("isMyApplicationViewed", a.optBoolean("viewed"));
			j.put("cvRelevance", relevance(db.find("cvs", "id", a.optString("cvId")), job));
			list.put(j);
		}
		return o("jobsApplied", list);
	}

	Object unapply(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject job = job(r.param("jobid")), a = application(u, job);
		if (a == null)
			throw new ApiServer.Status(400, "You have not applied to this job");
		db.remove("applications", a);
		return o("status", "withdrawn");
	}

	Object questionnaire(ApiServer.Request r) throws Exception {
		r.requireUser();
		JSONArray questions = job(lastSegment(r)).optJSONArray("questionnaire");
		return o("questionnaireQuestions", questions == null ? new JSONArray() : questions);
	}

	Object submitQuestionnaire(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject a = application(u, job(lastSegment(r)));
		if (a == null)
			throw new ApiServer.Status(400, "Please apply to this job first");
		try {
			a.put("answers", new JSONArray(nz(r.param("answersObj"))));
		} catch (JSONException e) {
			throw new ApiServer.Status(400, "The answers could not be read");
		}
		return o("status", "submitted");
	}

	// ---------------------------------------------------------------- CVs

	JSONObject cvItemsList() throws JSONException {
		JSONObject items = new JSONObject(db.table("cvItemsList").optJSONObject(0).toString());
		JSONArray locations = new JSONArray();
		for (JSONObject c : db.all("countries", null, null))
			locations.put(o("displayName", c.optString("name"), "value", c.optString("iso")));
		items.put("targetlocList", locations);
		return items;
	}

	/** The display name of a value of one of the CV item lists. */
	public String itemName(String list, Object value) throws JSONException {
		JSONArray items = cvItemsList().optJSONArray(list);
		for (int i = 0; items != null && i < items.length(); i++)
			if (items.getJSONObject(i).optString("value").equals(String.valueOf(value)))
				return items.getJSONObject(i).optString("displayName");
		return value == null ? "" : String.valueOf(value);
	}

	/** A field's value in a section of the CV's cv_obj, or "". */
	static Object field(JSONObject cv, String section, String name) {
		JSONArray sections = cv.optJSONObject("cv") == null ? null : cv.optJSONObject("cv").optJSONArray("cvSections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject s = sections.optJSONObject(i);
			JSONArray fields = s == null || !section.equals(s.optString("name")) ? null : s.optJSONArray("fields");
			for (int f = 0; fields != null && f < fields.length(); f++)
				if (name.equals(fields.optJSONObject(f).optString("name")))
					return fields.optJSONObject(f).opt("value");
		}
		return "";
	}

	/** The CV's searchable text: title, target title, position, company, description, institution. */
	public static String cvText(JSONObject cv) {
		StringBuilder b = new StringBuilder(cv.optString("title")).append(' ').append(cv.optString("fileName"));
		for (String[] f : new String[][] { { "targetJob", "title" }, { "experience", "position" }, { "experience", "companyName" },
				{ "experience", "workDescription" }, { "education", "institution" } })
			b.append(' ').append(field(cv, f[0], f[1]));
		return b.toString();
	}

	static String date(Object value) {
		JSONObject d = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
		return d.optBoolean("present") ? "present" : (d.optString("month") + "/" + d.optString("year")).replaceAll("^/|/$", "");
	}

	String place(Object value) {
		JSONObject p = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
		String iso = p.optString("country"), city = p.has("city") ? cityName(iso, p.optString("city")) : p.optString("cityText");
		return (city.isEmpty() ? "" : city + ", ") + countryName(iso);
	}

	/** The CV as an HTML page, built from what was stored. */
	public static String cvHtml(Store st, JSONObject cv) throws JSONException {
		return new SeekerApi(null, st).cvHtml(cv);
	}

	public String cvHtml(JSONObject cv) throws JSONException {
		JSONObject u = db.find("users", "id", cv.optString("userId"));
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		b.append("<h1>").append(html(name(u))).append("</h1><p>").append(html(cv.optString("title"))).append("<br>")
				.append(html(u == null ? "" : u.optString("email")));
		if (!cv.has("cv")) {
			int size = cv.optString("file").isEmpty() ? 0 : Base64.getDecoder().decode(cv.optString("file")).length;
			return b.append("</p><h2>Uploaded CV</h2><p>").append(html(cv.optString("fileName"))).append(" (").append(size)
					.append(" bytes)</p></body></html>").toString();
		}
		Object phone = field(cv, "contact", "mobilePhone");
		if (phone instanceof JSONObject)
			b.append("<br>+").append(html(((JSONObject) phone).optString("countryCode"))).append(' ')
					.append(html(((JSONObject) phone).optString("mobileNumber")));
		List<String> locations = new ArrayList<String>();
		Object locs = field(cv, "targetJob", "location");
		for (int i = 0; locs instanceof JSONArray && i < ((JSONArray) locs).length(); i++)
			locations.add(countryName(((JSONArray) locs).optString(i)));
		b.append("</p><h2>Target job</h2><p>").append(html(String.valueOf(field(cv, "targetJob", "title"))))
				.append("<br>Career level: ").append(html(itemName("careerLevel", field(cv, "targetJob", "careerLevel"))))
				.append("<br>Locations: ").append(html(String.join(", ", locations)))
				.append("<br>Visa status: ").append(html(itemName("visaList", field(cv, "personal", "visa"))));
		b.append("</p><h2>Experience</h2><p>");
		if (String.valueOf(field(cv, "experience", "position")).isEmpty() && String.valueOf(field(cv, "experience", "companyName")).isEmpty())
			b.append("No experience");
		else
			b.append("<b>").append(html(String.valueOf(field(cv, "experience", "position")))).append("</b>, ")
					.append(html(String.valueOf(field(cv, "experience", "companyName")))).append("<br>")
					.append(html(itemName("industryList", field(cv, "experience", "companyIndustry")))).append(" - ")
					.append(html(itemName("jobRoleList", field(cv, "experience", "jobRole")))).append("<br>")
					.append(html(place(field(cv, "experience", "location")))).append("<br>")
					.append(html(date(field(cv, "experience", "startDate")))).append(" - ")
					.append(html(date(field(cv, "experience", "endDate")))).append("<br>")
					.append(html(String.valueOf(field(cv, "experience", "workDescription"))));
		b.append("</p><h2>Education</h2><p>").append(html(itemName("degreesList", field(cv, "education", "degree")))).append(", ")
				.append(html(String.valueOf(field(cv, "education", "institution")))).append("<br>")
				.append(html(place(field(cv, "education", "location")))).append("<br>")
				.append(html(date(field(cv, "education", "completionDate"))));
		return b.append("</p></body></html>").toString();
	}

	/** Whole years from the experience's start to its end (or to now when it is the present job). */
	static int experienceYears(JSONObject cv) {
		Object start = field(cv, "experience", "startDate"), end = field(cv, "experience", "endDate");
		if (!(start instanceof JSONObject) || !(end instanceof JSONObject))
			return 0;
		JSONObject s = (JSONObject) start, e = (JSONObject) end;
		java.util.Calendar now = java.util.Calendar.getInstance();
		int months = (e.optBoolean("present") ? now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1
				: e.optInt("year") * 12 + e.optInt("month")) - (s.optInt("year") * 12 + s.optInt("month"));
		return Math.max(0, months / 12);
	}

	/** A CV in the shape CVs(JSONObject) reads. */
	JSONObject cvJson(JSONObject cv) throws JSONException {
		int views = cv.optInt("timesViewed"), searches = cv.optInt("timesSearched");
		return o("cvID", cv.optInt("cvID"), "title", cv.optString("title"), "lastUpdated", cv.optString("lastUpdated"),
				"timesViewed", views, "numTimesCVViewed", views, "timesSearched", searches, "numTimesCVSearched", searches,
				"numApplications", db.all("applications", "cvId", cv.optString("id")).size(),
				"cvSearchRatio", ratio(views, searches), "isDefault", cv.optBoolean("isDefault"));
	}

	JSONObject cvList(List<JSONObject> cvs) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject cv : cvs)
			list.put(cvJson(cv));
		return o("CVs", list);
	}

	Object cvItems(ApiServer.Request r) throws JSONException {
		return o("cvItemsList", cvItemsList());
	}

	/** Stores a new CV of the user (five at most), the first one being the default. */
	JSONObject newCV(JSONObject u, JSONObject rec) throws Exception {
		int count = db.all("cvs", "userId", u.optString("id")).size();
		if (count >= MAX_CVS)
			throw new ApiServer.Status(400, "You have reached the maximum of " + MAX_CVS + " CVs");
		rec.put("userId", u.optString("id"));
		rec.put("fname", u.optString("fname"));
		rec.put("lname", u.optString("lname"));
		rec.put("email", u.optString("email"));
		rec.put("jobTitle", rec.optString("title"));
		rec.put("experienceYears", experienceYears(rec));
		rec.put("lastUpdated", today());
		rec.put("isDefault", count == 0);
		rec.put("timesViewed", 0);
		rec.put("timesSearched", 0);
		db.insert("cvs", rec);
		rec.put("cvID", Integer.parseInt(rec.optString("id")));
		return cvList(Collections.singletonList(rec));
	}

	Object createCV(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser(), cvObj;
		try {
			cvObj = new JSONObject(nz(r.param("cv_obj")));
		} catch (JSONException e) {
			throw new ApiServer.Status(400, "The CV could not be read");
		}
		JSONObject rec = o("cv", cvObj);
		String title = String.valueOf(field(rec, "targetJob", "title")).trim();
		rec.put("title", title.isEmpty() ? "My CV" : title);
		return newCV(u, rec);
	}

	Object uploadCV(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		String fileName = nz(r.query.get("fileName"));
		if (fileName.isEmpty() || r.body.length == 0)
			throw new ApiServer.Status(400, "Please choose a file to upload");
		return newCV(u, o("title", fileName.replaceAll("\\.[^.]*$", ""), "fileName", fileName,
				"file", Base64.getEncoder().encodeToString(r.body)));
	}

	Object myCVs(ApiServer.Request r) throws Exception {
		return cvList(db.all("cvs", "userId", r.requireUser().optString("id")));
	}

	Object viewCV(ApiServer.Request r) throws Exception {
		JSONObject cv = owned("cvs", lastSegment(r), r.requireUser(), "This CV was not found");
		return o("viewCV", new JSONArray().put(o("cvID", cv.optInt("cvID"), "title", cv.optString("title"), "cvHTML", cvHtml(cv))));
	}

	Object sendCV(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject cv = owned("cvs", r.param("cvID"), u, "This CV was not found");
		String email = nz(r.param("email"));
		if (!validEmail(email))
			throw new ApiServer.Status(400, "Please enter a valid email address");
		db.insert("mails", o("kind", "cv", "fromUserId", u.optString("id"), "to", email, "cvId", cv.optString("id"),
				"subject", "CV of " + name(u), "message", cvHtml(cv), "date", today()));
		return o("status", "sent");
	}

	Object refreshCV(ApiServer.Request r) throws Exception {
		JSONObject cv = owned("cvs", lastSegment(r), r.requireUser(), "This CV was not found");
		cv.put("lastUpdated", today());
		return cvList(Collections.singletonList(cv));
	}

	Object defaultCV(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser(), chosen = owned("cvs", lastSegment(r), u, "This CV was not found");
		List<JSONObject> cvs = db.all("cvs", "userId", u.optString("id"));
		for (JSONObject cv : cvs)
			cv.put("isDefault", cv == chosen);
		return cvList(cvs);
	}

	// ---------------------------------------------------------------- profile, stats, notification settings

	JSONObject profile(JSONObject u) throws JSONException {
		String id = u.optString("id");
		return o("username", u.optString("username"), "password", "", "myPicture", u.optString("myPicture"),
				"fname", u.optString("fname"), "lname", u.optString("lname"), "email", u.optString("email"),
				"lastModifiedOnDate", u.optString("lastModifiedOnDate"), "lastLoginOnDate", u.optString("lastLoginOnDate"),
				"phone1", u.optString("phone1"), "phone2", u.optString("phone2"),
				"addressLine1", u.optString("addressLine1"), "addressLine2", u.optString("addressLine2"),
				"mySavedSearches", db.all("alerts", "userId", id).size(),
				"myJobApplications", db.all("applications", "userId", id).size(), "myCVs", db.all("cvs", "userId", id).size());
	}

	Object updateProfile(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		for (String k : PROFILE_KEYS)
			if (r.form.containsKey(k))
				u.put(k, nz(r.form.get(k)));
		u.put("lastModifiedOnDate", today());
		return profile(u);
	}

	Object updatePicture(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(nz(r.param("picture")));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0)
			throw new ApiServer.Status(400, "The picture could not be read");
		for (JSONObject old : db.all("pictures", "userId", u.optString("id")))
			db.remove("pictures", old);
		boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		JSONObject pic = db.insert("pictures", o("userId", u.optString("id"), "contentType", png ? "image/png" : "image/jpeg",
				"data", Base64.getEncoder().encodeToString(data)));
		u.put("myPicture", server.baseUrl() + "/pictures/" + pic.optString("id"));
		u.put("lastModifiedOnDate", today());
		return profile(u);
	}

	Object picture(ApiServer.Request r) throws Exception {
		JSONObject pic = db.find("pictures", "id", lastSegment(r));
		if (pic == null)
			throw new ApiServer.Status(404, "Not found");
		r.contentType = pic.optString("contentType");
		return Base64.getDecoder().decode(pic.optString("data"));
	}

	Object stats(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject cv : db.all("cvs", "userId", r.requireUser().optString("id"))) {
			int views = cv.optInt("timesViewed"), searches = cv.optInt("timesSearched");
			list.put(o("cvID", cv.optInt("cvID"), "title", cv.optString("title"), "numTimesCVViewed", views,
					"numTimesCVSearched", searches, "cvSearchRatio", ratio(views, searches)));
		}
		return o("CVs", list);
	}

	JSONObject notifications(JSONObject u) throws JSONException {
		JSONObject stored = u.optJSONObject("notifications"), n = new JSONObject();
		for (String k : NOTIFICATION_KEYS)
			n.put(k, stored != null && stored.optBoolean(k));
		return o("notifications", new JSONArray().put(n));
	}

	Object updateNotifications(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject n = u.optJSONObject("notifications") == null ? new JSONObject() : u.optJSONObject("notifications");
		for (String k : NOTIFICATION_KEYS)
			if (r.form.containsKey(k))
				n.put(k, "true".equalsIgnoreCase(r.form.get(k)));
		u.put("notifications", n);
		return notifications(u);
	}
}
