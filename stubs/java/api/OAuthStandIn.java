/*
 * Stand-in for the OAuth 1.0a sign-in of the social networks the app posts to (Twitter and LinkedIn), which cannot
 * be had here: the common part of TwitterStandIn and LinkedInStandIn. A small local HTTP server that hands out a
 * request token for the callback the client names, lets its one user approve it on the authorize page (which
 * sends the browser to the callback with a verifier), exchanges token and verifier for an access token, and tells
 * the network's own paths which issued access token signed a request. Signatures are not checked.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class OAuthStandIn {

	/** One request to a stand-in: its path, its parameters (query and form) and its OAuth parameters (header or form). */
	static class Call {
		String method, path;
		byte[] body;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> oauth = new HashMap<String, String>();
		int status = 200;
		String type = "text/plain; charset=utf-8", location;
	}

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	/** Request tokens not yet exchanged: token -> {secret, callback, verifier or null until approved}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Set<String> accessTokens = new HashSet<String>();

	OAuthStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The network's answer to a call, or null when it has no such path. */
	abstract Object answer(Call c) throws Exception;

	/** The user's id as the network writes it first in its access tokens. */
	abstract String userId();

	/** The answer for a refused call; status is set on the call. */
	abstract String error(Call c, int status, String message);

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The oauth_consumer_key is never read in this stub, so a key of any app gets a request token;
	 * an OAuth 1.0a provider refuses a consumer key it did not issue.
	 */
	String requestToken(Call c) {
		String token = token(), secret = token();
		requestTokens.put(token, new String[] { secret, c.oauth.get("oauth_callback"), null });
		return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
	}

	/** The user approves the app at once: the browser goes on to the callback with the verifier. */
	String authorize(Call c) {
		String token = c.params.get("oauth_token");
		String[] t = token == null ? null : requestTokens.get(token);
		if (t == null || t[1] == null)
			return error(c, 401, "Invalid request token");
		t[2] = token();
		c.status = 302;
		// A callback of "oob" is used here as if it were an address, so the browser is sent to
		// "oob?oauth_token=..."; an OAuth 1.0a provider instead treats "oob" as out-of-band and
		// shows the verifier to the user.
		c.location = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2];
		return "";
	}

	String accessToken(Call c) {
		String[] t = requestTokens.get(c.oauth.get("oauth_token"));
		if (t == null || t[2] == null || !t[2].equals(c.oauth.get("oauth_verifier")))
			return error(c, 401, "Invalid verifier");
		requestTokens.remove(c.oauth.get("oauth_token"));
		String token = userId() + "-" + token(), secret = token();
		accessTokens.add(token);
		return "oauth_token=" + token + "&oauth_token_secret=" + secret;
	}

	/** True when the call is signed with an access token this stand-in issued. */
	boolean signedIn(Call c) {
		return accessTokens.contains(c.oauth.get("oauth_token"));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		Call c = new Call();
		c.method = ex.getRequestMethod();
		c.path = ex.getRequestURI().getPath();
		c.body = ApiServer.readAll(ex.getRequestBody());
		ApiServer.parse(ex.getRequestURI().getRawQuery(), c.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			ApiServer.parse(new String(c.body, StandardCharsets.UTF_8), c.params);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth "))
			for (Matcher m = HEADER_PARAM.matcher(auth); m.find();)
				c.oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		for (Map.Entry<String, String> p : c.params.entrySet())
			if (p.getKey().startsWith("oauth_") && !c.oauth.containsKey(p.getKey()))
				c.oauth.put(p.getKey(), p.getValue());
		Object answer;
		try {
			answer = answer(c);
			if (answer == null)
				answer = error(c, 404, "Not found");
		} catch (Exception e) {
			answer = error(c, 500, String.valueOf(e));
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", c.type);
		if (c.location != null)
			ex.getResponseHeaders().set("Location", c.location);
		ex.sendResponseHeaders(c.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
