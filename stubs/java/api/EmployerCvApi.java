/*
 * Part of the stand-in for the app's backend API: the employer's CV paths (search, view, share, copy, folders,
 * saved searches).
 */
package api;

import static api.EmployerApi.emp;
import static api.EmployerApi.p;
import static api.SeekerApi.o;
import static api.SeekerApi.today;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class EmployerCvApi {
	static final int PAGE_SIZE = 10;
	static final String[] SEARCH_KEYS = { "keyword", "keyword_operator", "jb_title", "jb_title_operator", "residence",
			"nationality", "gender", "special_needs", "years_of_experience", "major" };

	static void register(ApiServer s) {
		final Store st = s.store;
		s.route("POST", "/emp/cv/search/", r -> search(st, r, emp(r)));
		s.route("POST", "/cv/view/*/", r -> view(st, r, emp(r)));
		s.route("POST", "/emp/cv/share/", r -> share(st, r, emp(r)));
		s.route("POST", "/emp/cv/copy/", r -> copy(st, r, emp(r)));
		s.route("POST", "/emp/folders/list/", r -> folders(st, emp(r)));
		s.route("POST", "/emp/folders/view/", r -> folder(st, r, emp(r)));
		s.route("POST", "/emp/saved-search/list/", r -> savedSearches(st, emp(r)));
	}

	/** A CV as the employer's lists show it; its icode is its owner's user id. */
	static JSONObject row(Store st, JSONObject cv) throws JSONException {
		JSONObject owner = st.find("users", "id", cv.optString("userId"));
		if (owner == null)
			owner = new JSONObject();
		String name = cv.optString("fname", owner.optString("fname")) + " " + cv.optString("lname", owner.optString("lname"));
		return o("cv_id", cv.getString("id"), "icode", cv.optString("userId"), "name", name.trim(),
				"cv_title", cv.optString("title"), "gender", EmployerApi.display(st, "gender", owner.optString("gender")),
				"age", EmployerApi.age(owner.optString("birthDate")));
	}

	/** The rows of the asked page (from 1). */
	static JSONArray page(JSONArray rows, String page) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			n = 1;
		}
		JSONArray out = new JSONArray();
		for (int i = (n - 1) * PAGE_SIZE; i < Math.min(rows.length(), n * PAGE_SIZE); i++)
			out.put(rows.opt(i));
		return out;
	}

	/** A list value that is set: not empty and not the placeholder "0". */
	static boolean set(String v) {
		return !v.isEmpty() && !v.equals("0");
	}

	/** Whether the text has the words: operator "2" any of them, "3" the exact phrase, else all of them. */
	static boolean matches(String text, String words, String operator) {
		text = text.toLowerCase(Locale.ROOT);
		words = words.toLowerCase(Locale.ROOT).trim();
		if (words.isEmpty())
			return true;
		if (operator.equals("3"))
			return text.contains(words);
		boolean any = false, all = true;
		for (String w : words.split("\\s+")) {
			boolean has = text.contains(w);
			any |= has;
			all &= has;
		}
		return operator.equals("2") ? any : all;
	}

	static Object search(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject c = new JSONObject();
		String agent = p(r, "agent_id");
		if (!agent.isEmpty()) {
			JSONObject saved = st.find("saved_searches", "id", agent);
			if (saved == null || !saved.optString("empId").equals(u.getString("id")))
				throw new ApiServer.Status(404, "No such saved search");
			c = saved.optJSONObject("criteria");
			saved.put("last_run", today());
		} else
			for (String k : SEARCH_KEYS)
				c.put(k, p(r, k));
		String[] exp = (c.optString("years_of_experience") + ",").split(",", -1);
		JSONArray found = new JSONArray();
		for (JSONObject cv : st.all("cvs", null, null)) {
			JSONObject owner = st.find("users", "id", cv.optString("userId"));
			if (owner == null)
				continue;
			String years = cv.optString("experienceYears", String.valueOf(SeekerApi.experienceYears(cv)));
			String major = cv.optString("major") + " " + SeekerApi.field(cv, "education", "institution");
			boolean ok = matches(SeekerApi.cvText(cv) + " " + major + " "
					+ owner.optString("fname") + " " + owner.optString("lname"), c.optString("keyword"), c.optString("keyword_operator"))
					&& matches(cv.optString("title") + " " + SeekerApi.field(cv, "targetJob", "title"), c.optString("jb_title"), c.optString("jb_title_operator"))
					&& (!set(c.optString("residence")) || c.optString("residence").equals(owner.optString("country")))
					&& (!set(c.optString("nationality")) || c.optString("nationality").equals(owner.optString("nationality")))
					&& (!set(c.optString("gender")) || c.optString("gender").equals(owner.optString("gender")))
					&& (!set(c.optString("special_needs")) || c.optString("special_needs").equals(owner.optString("specialNeeds", "1")))
					&& (exp[0].trim().isEmpty() || atLeast(years, exp[0]))
					&& (exp[1].trim().isEmpty() || atLeast(exp[1], years))
					&& major.toLowerCase(Locale.ROOT).contains(c.optString("major").trim().toLowerCase(Locale.ROOT));
			if (ok)
				found.put(cv);
		}
		JSONArray rows = page(found, p(r, "page"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject cv = rows.getJSONObject(i);
			cv.put("timesSearched", cv.optInt("timesSearched") + 1);
			rows.put(i, row(st, cv));
		}
		return o("CVs", rows);
	}

	/** Whether the number a is at least b (both as text; a missing a is 0). */
	static boolean atLeast(String a, String b) {
		try {
			return Double.parseDouble(a.trim().isEmpty() ? "0" : a.trim()) >= Double.parseDouble(b.trim());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The CV by its id whose owner is the icode, else 404. */
	static JSONObject cv(Store st, String id, String icode) throws ApiServer.Status {
		JSONObject cv = st.find("cvs", "id", id);
		if (cv == null || !cv.optString("userId").equals(icode))
			throw new ApiServer.Status(404, "No such CV");
		return cv;
	}

	static Object view(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject cv = cv(st, EmployerApi.segment(r, 3), p(r, "icode"));
		cv.put("timesViewed", cv.optInt("timesViewed") + 1);
		// the employer has now seen the applications this CV made to his jobs
		for (JSONObject a : st.all("applications", "cvId", cv.getString("id"))) {
			JSONObject job = st.find("jobs", "id", a.optString("jobId"));
			if (job != null && u.getString("id").equals(job.optString("employerId")))
				a.put("viewed", true);
		}
		return o("viewCV", new JSONArray().put(o("cvID", cv.getString("id"), "cvHTML", body(SeekerApi.cvHtml(st, cv)))));
	}

	/** What the page's body holds: the employer's screen wraps the CV in a page of its own. */
	static String body(String html) {
		return html.substring(html.indexOf("<body>") + 6, html.lastIndexOf("</body>"));
	}

	static Object share(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		String email = p(r, "email");
		if (!SeekerApi.validEmail(email))
			throw new ApiServer.Status(400, "Please enter a valid email address.");
		JSONObject cv = cv(st, p(r, "cvid"), p(r, "icode"));
		String name = row(st, cv).getString("name");
		st.insert("mails", o("kind", "cv_share", "to", email, "from", u.optString("email"), "cvId", cv.getString("id"),
				"subject", "CV of " + name + " from " + u.optString("group_name"), "message", SeekerApi.cvHtml(st, cv),
				"date", today()));
		return result("The CV of <b>" + name + "</b> has been sent to " + email + ".");
	}

	static JSONObject result(String message) throws JSONException {
		return o("share_cv", new JSONArray().put(o("status", "1", "message", message)));
	}

	/** The folder if it is the employer's own or shared with him, else 404. */
	static JSONObject folder(Store st, JSONObject u, String id) throws ApiServer.Status {
		JSONObject f = st.find("folders", "id", id);
		if (f == null || !(f.optString("empId").equals(u.optString("id")) || shared(f, u)))
			throw new ApiServer.Status(404, "No such folder");
		return f;
	}

	static boolean shared(JSONObject folder, JSONObject u) {
		JSONArray with = folder.optJSONArray("sharedWith");
		for (int i = 0; with != null && i < with.length(); i++)
			if (with.optString(i).equals(u.optString("id")))
				return true;
		return false;
	}

	static Object copy(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONObject cv = st.find("cvs", "id", p(r, "cvid"));
		if (cv == null)
			throw new ApiServer.Status(404, "No such CV");
		JSONObject f;
		if (!p(r, "folder_id").isEmpty())
			f = folder(st, u, p(r, "folder_id"));
		else if (!p(r, "folder_title").isEmpty())
			f = st.insert("folders", o("empId", u.getString("id"), "kind", "custom", "title", p(r, "folder_title"),
					"cvs", new JSONArray(), "sharedWith", new JSONArray()));
		else
			throw new ApiServer.Status(400, "Please pick a folder or enter the title of a new one.");
		JSONArray cvs = f.getJSONArray("cvs");
		for (int i = 0; i < cvs.length(); i++)
			if (cvs.optString(i).equals(cv.getString("id")))
				return result("This CV is already in the folder <b>" + f.optString("title") + "</b>.");
		cvs.put(cv.getString("id"));
		return result("The CV has been copied to the folder <b>" + f.optString("title") + "</b>.");
	}

	static Object folders(Store st, JSONObject u) throws JSONException {
		JSONArray def = new JSONArray(), custom = new JSONArray(), shared = new JSONArray();
		for (JSONObject f : st.all("folders", null, null)) {
			JSONObject row = o("folder_id", f.getString("id"), "title", f.optString("title"),
					"count", String.valueOf(f.getJSONArray("cvs").length()));
			if (f.optString("empId").equals(u.getString("id")))
				("default".equals(f.optString("kind")) ? def : custom).put(row);
			else if (shared(f, u))
				shared.put(row);
		}
		return o("folders", new JSONArray().put(new JSONArray().put(o("default", def, "custom", custom, "shared", shared))));
	}

	static Object folder(Store st, ApiServer.Request r, JSONObject u) throws Exception {
		JSONArray ids = folder(st, u, p(r, "folder_id")).getJSONArray("cvs"), rows = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject cv = st.find("cvs", "id", ids.getString(i));
			if (cv != null)
				rows.put(row(st, cv));
		}
		return o("folder", page(rows, p(r, "page")));
	}

	static Object savedSearches(Store st, JSONObject u) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject s : st.all("saved_searches", "empId", u.getString("id")))
			list.put(o("agent_id", s.getString("id"), "title", s.optString("title"), "frequency",
					s.optString("frequency"), "last_run", s.optString("last_run")));
		return o("saved_searches", list);
	}
}
