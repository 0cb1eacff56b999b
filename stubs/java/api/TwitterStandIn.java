/*
 * Stand-in for Twitter's OAuth sign-in and REST API 1.1 as twitter4j calls them, which cannot be had here: the
 * token exchange (OAuthStandIn) under /oauth/ and the status update POST /1.1/statuses/update.json for its one
 * user, answered in Twitter's JSON shape. Statuses are kept in memory in order (statuses); the same text twice is
 * refused as Twitter refuses a duplicate (403, error code 187). twitter4j is pointed here through its own
 * settings (system properties twitter4j.http.useSSL, twitter4j.restBaseURL and twitter4j.oauth.*URL).
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Status ids count up from 400000000001 with the number of statuses kept, unlike Twitter's
 * time-based ids.
 */
public class TwitterStandIn extends OAuthStandIn {

	private static final long USER_ID = 200000001L;

	/** The texts of the statuses posted, in order. */
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	public static TwitterStandIn start(int port) throws IOException {
		return new TwitterStandIn(port);
	}

	private TwitterStandIn(int port) throws IOException {
		super(port);
	}

	/** The address that twitter4j's restBaseURL names; the OAuth addresses are baseUrl() + "oauth/...". */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	@Override
	String userId() {
		return Long.toString(USER_ID);
	}

	@Override
	Object answer(Call c) throws Exception {
		if (c.method.equals("POST") && c.path.equals("/oauth/request_token"))
			return requestToken(c);
		if (c.method.equals("GET") && c.path.equals("/oauth/authorize"))
			return authorize(c);
		if (c.method.equals("POST") && c.path.equals("/oauth/access_token")) {
			String answer = accessToken(c);
			return c.status == 200 ? answer + "&user_id=" + USER_ID + "&screen_name=sami_haddad" : answer;
		}
		if (c.method.equals("POST") && c.path.equals("/1.1/statuses/update.json"))
			return update(c);
		return null;
	}

	private Object update(Call c) throws JSONException {
		if (!signedIn(c))
			return error(c, 401, 89, "Invalid or expired token.");
		String text = c.params.get("status");
		if (text == null || text.isEmpty())
			return error(c, 403, 170, "Missing required parameter: status.");
		if (statuses.contains(text))
			return error(c, 403, 187, "Status is a duplicate.");
		statuses.add(text);
		String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
		long id = 400000000000L + statuses.size();
		c.type = "application/json; charset=utf-8";
		return new JSONObject().put("id", id).put("id_str", Long.toString(id)).put("text", text).put("created_at", now)
				.put("source", "web").put("truncated", false).put("favorited", false).put("retweeted", false)
				.put("user", new JSONObject().put("id", USER_ID).put("id_str", Long.toString(USER_ID))
						.put("name", "Sami Haddad").put("screen_name", "sami_haddad").put("created_at", now));
	}

	@Override
	String error(Call c, int status, String message) {
		try {
			return error(c, status, status == 404 ? 34 : 32, message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String error(Call c, int status, int code, String message) throws JSONException {
		c.status = status;
		c.type = "application/json; charset=utf-8";
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)))
				.toString();
	}
}
