/*
 * Part of the stand-in for the app's backend API: the job seeker's recommendations (asks, invitations, received
 * and given recommendations) and the message to a Facebook friend.
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static api.SeekerApi.name;
import static api.SeekerApi.nz;
import static api.SeekerApi.o;
import static api.SeekerApi.today;

public class SeekerSocialApi {
	final Store db;
	final SeekerApi seeker;

	SeekerSocialApi(SeekerApi seeker) {
		this.seeker = seeker;
		this.db = seeker.db;
	}

	static void register(ApiServer s, SeekerApi seeker) {
		SeekerSocialApi a = new SeekerSocialApi(seeker);
		s.route("GET", "/social/recommendations/received/", r -> a.recommendations(r, "toUserId", "receivedRecommendations"));
		s.route("GET", "/social/recommendations/given/", r -> a.recommendations(r, "fromUserId", "givenRecommendations"));
		s.route("GET", "/social/recommendations/pending_ask_for_recommendations/", a::pendingAsks);
		s.route("GET", "/social/recommendations/invitations/", a::invitations);
		s.route("POST", "/social/recommendations/action", a::action);
		s.route("POST", "/social/recommendations/ask_for_recommendations/", a::ask);
		s.route("POST", "/social/recommendations/submit/", a::submit);
		s.route("POST", "/facebook/send_email/", a::facebookMail);
	}

	static String relation(String key) {
		String text = nz(key).replace('_', ' ');
		return text.isEmpty() ? "" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/** The company and position of the user's default CV's experience. */
	String[] work(String userId) {
		for (JSONObject cv : db.all("cvs", "userId", userId))
			if (cv.optBoolean("isDefault"))
				return new String[] { String.valueOf(SeekerApi.field(cv, "experience", "companyName")),
						String.valueOf(SeekerApi.field(cv, "experience", "position")) };
		return new String[] { "", "" };
	}

	/** The user's received (mine = toUserId) or given (mine = fromUserId) recommendations; each names the other side. */
	Object recommendations(ApiServer.Request r, String mine, String key) throws Exception {
		JSONObject u = r.requireUser();
		JSONArray list = new JSONArray();
		for (JSONObject rec : db.all("recommendations", mine, u.optString("id"))) {
			boolean received = "toUserId".equals(mine);
			JSONObject other = db.find("users", "id", rec.optString(received ? "fromUserId" : "toUserId"));
			String[] work = received ? new String[] { rec.optString("company"), rec.optString("position") } : work(rec.optString("toUserId"));
			list.put(o("recommendationId", rec.optString("id"), "fullName", name(other),
					"profileName", other == null ? "" : other.optString("email"),
					"relationToRecommended", relation(rec.optString("relation")), "position", work[1],
					"company", work[0], "date", rec.optString("date"), "message", rec.optString("text"),
					"isPublished", rec.optBoolean("isPublished"), "subsection", "rec", "recType", rec.optString("type", "rec")));
		}
		return o(key, list);
	}

	Object pendingAsks(ApiServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject ask : db.all("asks", "userId", r.requireUser().optString("id")))
			list.put(o("requestId", ask.optString("id"), "fullName", ask.optString("name"), "profileName", ask.optString("email"),
					"message", ask.optString("message"), "date", ask.optString("date"),
					"canRemind", ask.optString("remindedOn").isEmpty()));
		return o("pendingAskForRecommendations", list);
	}

	/** Asks sent to the user's email address by other users. */
	Object invitations(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONArray list = new JSONArray();
		for (JSONObject ask : db.all("asks", null, null)) {
			JSONObject asker = db.find("users", "id", ask.optString("userId"));
			if (ask.optString("email").equalsIgnoreCase(u.optString("email")) && asker != null)
				list.put(o("invitationId", ask.optString("id"), "fullName", name(asker), "profileName", asker.optString("email"),
						"message", ask.optString("message"), "date", ask.optString("date")));
		}
		return o("invitations", list);
	}

	Object action(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		String type = nz(r.param("action_type"));
		if (type.equals("delete_recommendation") || type.equals("publish") || type.equals("unpublish")) {
			JSONObject rec = db.find("recommendations", "id", nz(r.param("recommendation_id")));
			if (rec == null || !rec.optString("toUserId").equals(u.optString("id")))
				throw new ApiServer.Status(400, "This recommendation was not found");
			if (type.equals("delete_recommendation"))
				db.remove("recommendations", rec);
			else
				rec.put("isPublished", type.equals("publish"));
		} else if (type.equals("delete_request") || type.equals("remind")) {
			JSONObject ask = seeker.owned("asks", r.param("request_id"), u, "This request was not found");
			if (type.equals("delete_request"))
				db.remove("asks", ask);
			else if (!ask.optString("remindedOn").isEmpty())
				throw new ApiServer.Status(400, "A reminder has already been sent");
			else {
				ask.put("remindedOn", today());
				mail(u, "recommendation_remind", ask.optString("email"), "Reminder: " + name(u) + " asks for your recommendation",
						ask.optString("message"));
			}
		} else
			throw new ApiServer.Status(400, "Unknown action");
		return o("status", "done");
	}

	Object ask(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		String email = nz(r.param("email"));
		if (!SeekerApi.validEmail(email))
			throw new ApiServer.Status(400, "Please enter a valid email address");
		JSONObject ask = db.insert("asks", o("userId", u.optString("id"), "name", nz(r.param("fullname")), "email", email,
				"message", nz(r.param("message")), "date", today(), "remindedOn", ""));
		mail(u, "recommendation_ask", email, name(u) + " asks for your recommendation", ask.optString("message"));
		return o("requestId", ask.optString("id"));
	}

	/** Answers an invitation: the text becomes a recommendation of the asker written by the user. */
	Object submit(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		JSONObject ask = db.find("asks", "id", nz(r.param("invitation_id")));
		if (ask == null || !ask.optString("email").equalsIgnoreCase(u.optString("email")))
			throw new ApiServer.Status(400, "This invitation is no longer available");
		String text = nz(r.param("recommendation_text"));
		if (text.isEmpty())
			throw new ApiServer.Status(400, "Please write your recommendation");
		String company = nz(r.param("recommender_company")), position = nz(r.param("recommender_position"));
		if (company.isEmpty() && position.isEmpty()) {
			String[] work = work(u.optString("id"));
			company = work[0];
			position = work[1];
		}
		JSONObject rec = db.insert("recommendations", o("fromUserId", u.optString("id"), "toUserId", ask.optString("userId"),
				"relation", nz(r.param("relation")), "type", nz(r.param("recommendation_type")), "text", text, "date", today(),
				"isPublished", false, "company", company, "position", position));
		db.remove("asks", ask);
		return o("recommendationId", rec.optString("id"));
	}

	Object facebookMail(ApiServer.Request r) throws Exception {
		JSONObject u = r.requireUser();
		String to = nz(r.param("facebook_name"));
		if (to.isEmpty())
			throw new ApiServer.Status(400, "This friend has no Facebook address");
		mail(u, "facebook", to, nz(r.param("subject")), nz(r.param("message")));
		return o("status", "sent");
	}

	void mail(JSONObject from, String kind, String to, String subject, String message) throws JSONException {
		db.insert("mails", o("kind", kind, "fromUserId", from.optString("id"), "to", to, "subject", subject, "message", message,
				"date", today()));
	}
}
