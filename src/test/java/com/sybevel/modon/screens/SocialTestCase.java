package com.sybevel.modon.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.sybevel.modon.R;
import com.sybevel.modon.common.SocialMedia;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import api.LinkedInStandIn;
import api.TwitterStandIn;

/**
 * Starts the Twitter and LinkedIn stand-ins for each test and points the libraries at them: twitter4j through its
 * own settings (system properties), linkedin-j's addresses (LinkedIn's hosts, see its LinkedInApiUrls.properties)
 * through the JVM's proxy selection. Forgets the social profiles and Facebook posts of earlier tests.
 */
public abstract class SocialTestCase extends JobsTestCase {
	/** One for the whole run: twitter4j keeps the sign-in page's address that it reads first. */
	protected static TwitterStandIn twitter;
	protected LinkedInStandIn linkedIn;

	private static final String[] SETTINGS = { "twitter4j.http.useSSL", "twitter4j.restBaseURL", "twitter4j.oauth.requestTokenURL",
			"twitter4j.oauth.authorizationURL", "twitter4j.oauth.accessTokenURL" };
	private ProxySelector jvmProxies;

	@Before
	public void startSocialStandIns() throws Exception {
		if (twitter == null)
			twitter = TwitterStandIn.start(0);
		twitter.statuses.clear();
		linkedIn = LinkedInStandIn.start(0);
		String[] values = { "false", twitter.baseUrl() + "1.1/", twitter.baseUrl() + "oauth/request_token",
				twitter.baseUrl() + "oauth/authorize", twitter.baseUrl() + "oauth/access_token" };
		for (int i = 0; i < SETTINGS.length; i++)
			System.setProperty(SETTINGS[i], values[i]);
		jvmProxies = ProxySelector.getDefault();
		Proxy toLinkedIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", linkedIn.port()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				boolean li = uri.getHost().endsWith("linkedin.com") || uri.getHost().endsWith("licdn.com");
				return Collections.singletonList(li ? toLinkedIn : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		SocialMedia.getInstance().ClearAllProfiles();
		Facebook.posts.clear();
	}

	@After
	public void stopSocialStandIns() {
		for (String s : SETTINGS)
			System.clearProperty(s);
		ProxySelector.setDefault(jvmProxies);
		linkedIn.stop();
	}

	/** The user approves the app on a sign-in page: the address the page then sends the browser to. */
	protected static String approve(String page) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
			c.setInstanceFollowRedirects(false);
			c.getResponseCode();
			return c.getHeaderField("Location");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Signs in on the LinkedinActivity that the caller started, as the user does on its page, until it finishes. */
	protected void signInToLinkedIn(Activity caller) {
		LinkedinActivity li = start(LinkedinActivity.class, nextStarted(caller));
		WebView page = li.findViewById(R.id.webView_linkedin);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, approve(shadowOf(page).getLastLoadedUrl()));
		waitUntil(li::isFinishing);
	}
}
