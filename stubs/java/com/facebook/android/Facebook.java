// Stand-in for the old Facebook Android SDK's Facebook class (com.facebook.android), which is not
// served. authorize signs the user in at once and completes with a session (an access token and
// its expiry); the Graph API calls the app makes (me, me/friends, POST me/feed) are answered from
// this class's own small data for the holder of an issued token, in the Graph API's JSON shape.
// Posts are kept in memory in Facebook.posts. Nothing goes over the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	/**
	 * Sessions last 60 days, as Facebook's long-lived tokens do.
	 */
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

	/**
	 * Tokens handed out by authorize and not logged out.
	 */
	private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Posts made with request(path, params, "POST"), in order: the parameters of each, with
	 * "graph_path" and the "id" the post got.
	 */
	public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final JSONObject me;
	private static final JSONArray friends;

	static {
		try {
			me = user("100000000000001", "Sami Haddad", "Sami", "Haddad", "sami.haddad", "Gulf Soft Solutions", "Software Engineer")
					.put("gender", "male")
					.put("birthday", "05/14/1988")
					.put("email", "sami.haddad@example.com")
					.put("location", new JSONObject().put("id", "106204369410811").put("name", "Dubai, United Arab Emirates"));
			friends = new JSONArray()
					.put(user("100000000000002", "Lina Khoury", "Lina", "Khoury", "lina.khoury", "Gulf Soft Solutions", "QA Engineer"))
					.put(user("100000000000003", "Omar Farouk", "Omar", "Farouk", "omar.farouk", "Desert Apps", "Project Manager"))
					.put(user("100000000000004", "Rania Saleh", "Rania", "Saleh", "rania.saleh", null, null));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject user(String id, String name, String firstName, String lastName, String username,
			String employer, String position) throws JSONException {
		JSONObject user = new JSONObject().put("id", id).put("name", name).put("first_name", firstName)
				.put("last_name", lastName).put("username", username);
		if (employer != null) {
			user.put("work", new JSONArray().put(new JSONObject()
					.put("employer", new JSONObject().put("id", Integer.toString(employer.hashCode() & 0x7fffffff)).put("name", employer))
					.put("position", new JSONObject().put("id", Integer.toString(position.hashCode() & 0x7fffffff)).put("name", position))));
		}
		return user;
	}

	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		if (appId == null) {
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		mAppId = appId;
	}

	/**
	 * The user signs in and grants the permissions: the session is set on this object and the
	 * listener's onComplete gets its values (access_token, expires_in and access_expires) on the
	 * main thread, after the caller's current task.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		// No dialog opens and the permissions are ignored: the token is made here and accepted
		// only by this class, whereas the SDK shows Facebook's login dialog, which the user may
		// cancel.
		String token = mAppId + "|" + UUID.randomUUID().toString().replace("-", "");
		issuedTokens.add(token);
		setAccessToken(token);
		setAccessExpires(System.currentTimeMillis() + SESSION_SECONDS * 1000);

		final Bundle values = new Bundle();
		values.putString(TOKEN, token);
		values.putString(EXPIRES, Long.toString(SESSION_SECONDS));
		values.putLong("access_expires", getAccessExpires());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * authorize starts no activity here, so there is no result to take.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Ends the session; its token is no longer accepted.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		// Nothing is sent and no cookies are cleared, and "true" is returned fixed, unlike the
		// SDK, which calls auth.expireSession and returns its reply.
		if (mAccessToken != null)
			issuedTokens.remove(mAccessToken);
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters) throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * Answers GET me and me/friends (with the "fields" asked for) and POST me/feed; any other call,
	 * or one without a valid issued token, gets a Graph API error object.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException {
		try {
			// A token set from elsewhere, such as one saved from an earlier run, is refused here
			// since only issuedTokens counts, while the SDK sends any token to the Graph API.
			if (!isSessionValid() || !issuedTokens.contains(mAccessToken))
				return error("Invalid OAuth access token.", 190);

			if ("GET".equals(httpMethod) && "me".equals(graphPath))
				return fields(me, params).toString();

			if ("GET".equals(httpMethod) && "me/friends".equals(graphPath)) {
				JSONArray data = new JSONArray();
				for (int i = 0; i < friends.length(); i++)
					data.put(fields(friends.getJSONObject(i), params));
				return new JSONObject().put("data", data).toString();
			}

			if ("POST".equals(httpMethod) && "me/feed".equals(graphPath)) {
				Bundle post = new Bundle(params);
				String id;
				synchronized (posts) {
					id = me.getString("id") + "_" + (posts.size() + 1);
					post.putString("graph_path", graphPath);
					post.putString("id", id);
					posts.add(post);
				}
				return new JSONObject().put("id", id).toString();
			}

			// Other paths and methods all get this error here, though the Graph API serves many
			// more.
			return error("Unknown path components: /" + graphPath, 2500);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The user's fields named in the "fields" parameter ("picture.type(square)" names picture),
	 * or all of them when it is absent; id is always given.
	 */
	private static JSONObject fields(JSONObject user, Bundle params) throws JSONException {
		// Only top-level names are kept, and the data holds no picture, so "picture.type(square)"
		// yields no picture here, unlike the Graph API.
		String fields = params != null ? params.getString("fields") : null;
		if (fields == null)
			return new JSONObject(user.toString());
		JSONObject result = new JSONObject().put("id", user.getString("id"));
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.indexOf('.') >= 0)
				field = field.substring(0, field.indexOf('.'));
			if (user.has(field))
				result.put(field, user.get(field));
		}
		return result;
	}

	private static String error(String message, int code) throws JSONException {
		return new JSONObject().put("error",
				new JSONObject().put("message", message).put("type", "OAuthException").put("code", code)).toString();
	}

	/**
	 * A session is valid while it has a token that has not expired (an expiry of 0 never
	 * expires).
	 */
	public boolean isSessionValid() {
		return (getAccessToken() != null) && ((getAccessExpires() == 0) || (System.currentTimeMillis() < getAccessExpires()));
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
