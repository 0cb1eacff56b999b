/*
 * Stand-in for LinkedIn's OAuth sign-in and REST API v1 as linkedin-j calls them, which cannot be had here: the
 * token exchange (OAuthStandIn) under /uas/oauth/, its one user's connections (GET /v1/people/~/connections, in
 * LinkedIn's XML), messages to them (POST /v1/people/~/mailbox, kept in memory in messages; a recipient who is
 * not a connection is refused) and the connections' pictures under /mpr/. linkedin-j keeps LinkedIn's addresses
 * in its LinkedInApiUrls.properties (the copy in stubs/data uses http for the sign-in too); the JVM's proxy
 * selection for LinkedIn's hosts (a ProxySelector naming the http proxy 127.0.0.1:port()) brings them here.
 */
package api;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LinkedInStandIn extends OAuthStandIn {

	/** The user's connections: id, first name, last name, headline, location. */
	private static final String[][] CONNECTIONS = {
			{ "kh7LinaQ2", "Lina", "Khoury", "QA Lead at Gulf Soft Solutions", "Dubai, United Arab Emirates" },
			{ "ns3KarimW8", "Karim", "Nasser", "Senior Developer at Gulf Soft Solutions", "Dubai, United Arab Emirates" },
			{ "mn5HudaR4", "Huda", "Mansour", "UX Designer at Desert Apps", "Riyadh, Saudi Arabia" } };

	private static final Pattern RECIPIENT = Pattern.compile("/people/([^\"<\\s]+)");

	/** Messages sent, in order: "to" (the connection's id), "subject", "body". */
	public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());

	public static LinkedInStandIn start(int port) throws IOException {
		return new LinkedInStandIn(port);
	}

	private LinkedInStandIn(int port) throws IOException {
		super(port);
	}

	@Override
	String userId() {
		return "sm9SamiH1";
	}

	@Override
	Object answer(Call c) throws Exception {
		if (c.method.equals("POST") && c.path.equals("/uas/oauth/requestToken"))
			return requestToken(c);
		if (c.method.equals("GET") && c.path.equals("/uas/oauth/authorize"))
			return authorize(c);
		if (c.method.equals("POST") && c.path.equals("/uas/oauth/accessToken"))
			return accessToken(c);
		if (c.method.equals("GET") && c.path.startsWith("/mpr/"))
			return picture(c);
		if (c.path.startsWith("/v1/") && !signedIn(c))
			return error(c, 401, "[unauthorized]. The token used in the OAuth request is not valid.");
		if (c.method.equals("GET") && c.path.equals("/v1/people/~/connections"))
			return connections(c);
		if (c.method.equals("POST") && c.path.equals("/v1/people/~/mailbox"))
			return message(c);
		return null;
	}

	private String connections(Call c) {
		// The start and count query parameters are ignored in this stub, which always answers
		// every connection with start 0; LinkedIn's v1 connections call pages its answer by them.
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<connections total=\""
				+ CONNECTIONS.length + "\" start=\"0\" count=\"" + CONNECTIONS.length + "\">\n");
		for (String[] p : CONNECTIONS)
			x.append("  <person>\n    <id>").append(p[0]).append("</id>\n    <first-name>").append(xml(p[1]))
					.append("</first-name>\n    <last-name>").append(xml(p[2])).append("</last-name>\n    <headline>")
					.append(xml(p[3])).append("</headline>\n    <location>\n      <name>").append(xml(p[4]))
					.append("</name>\n    </location>\n    <picture-url>http://media.licdn.com/mpr/mprx/").append(p[0])
					.append(".png</picture-url>\n  </person>\n");
		c.type = "text/xml; charset=utf-8";
		return x.append("</connections>\n").toString();
	}

	private String message(Call c) throws JSONException {
		String xml = new String(c.body, StandardCharsets.UTF_8);
		List<String> to = new ArrayList<String>();
		for (Matcher m = RECIPIENT.matcher(xml); m.find();)
			to.add(m.group(1));
		if (to.isEmpty())
			return error(c, 400, "A message needs a recipient");
		for (String id : to)
			if (connection(id) == null)
				return error(c, 403, "Member " + id + " is not one of your connections");
		for (String id : to)
			messages.add(new JSONObject().put("to", id).put("subject", text(xml, "subject")).put("body", text(xml, "body")));
		c.status = 201;
		return "";
	}

	/** A connection's picture: a small PNG coloured from its id. */
	private Object picture(Call c) throws IOException {
		String name = c.path.substring(c.path.lastIndexOf('/') + 1);
		if (!name.endsWith(".png") || connection(name.substring(0, name.length() - 4)) == null)
			return error(c, 404, "Not found");
		BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 80; x++)
				img.setRGB(x, y, (x - 40) * (x - 40) + (y - 30) * (y - 30) < 225 || y > 56 ? 0xffffff : colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		c.type = "image/png";
		return out.toByteArray();
	}

	private static String[] connection(String id) {
		for (String[] p : CONNECTIONS)
			if (p[0].equals(id))
				return p;
		return null;
	}

	@Override
	String error(Call c, int status, String message) {
		c.status = status;
		c.type = "text/xml; charset=utf-8";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<error>\n  <status>" + status
				+ "</status>\n  <timestamp>" + System.currentTimeMillis() + "</timestamp>\n  <request-id>" + Integer.toHexString(c.hashCode())
				+ "</request-id>\n  <error-code>0</error-code>\n  <message>" + xml(message) + "</message>\n</error>\n";
	}

	/** The text of the first element of that name in the XML, unescaped. */
	private static String text(String xml, String element) {
		Matcher m = Pattern.compile("<" + element + ">(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&") : "";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
