package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.sybevel.modon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ShareJobTest extends SocialTestCase {

	private static final String TWEET = "Senior Java Developer Jobs in Dubai, United Arab Emirates | CareerHub "
			+ "http://careers.example/en/job/?xid=1 via @CareerHub";

	@Test
	public void shareOnFacebookPostsTheJobToTheWall() {
		JobDetail d = detail(1);
		d.findViewById(R.id.share_facebook).performClick();
		waitUntil(() -> "This job has been posted to your wall.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Facebook.posts.size());
		assertEquals("Senior Java Developer - Gulf Soft Solutions - Dubai, United Arab Emirates", Facebook.posts.get(0).getString("message"));
	}

	/** Taps tweet on the job and starts the TwitterActivity it opens. */
	private ActivityController<TwitterActivity> tweet(JobDetail d) {
		d.findViewById(R.id.twitter_share).performClick();
		return Robolectric.buildActivity(TwitterActivity.class, nextStarted(d)).setup();
	}

	/** The user approves the app on Twitter's page, which sends the browser to the app's callback address. */
	private void signIn(JobDetail d, ActivityController<TwitterActivity> c) {
		WebView page = c.get().findViewById(R.id.webView_linkedin);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(approve(shadowOf(page).getLastLoadedUrl())));
		assertEquals(TwitterActivity.class.getName(), d.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		c.newIntent(back);
	}

	/** Waits for TwitterActivity to finish and gives JobDetail its result. */
	private void answer(JobDetail d, ActivityController<TwitterActivity> c) {
		waitUntil(c.get()::isFinishing);
		shadowOf(d).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
	}

	@Test
	public void tweetSignsInToTwitterAndPostsTheJob() {
		JobDetail d = detail(1);
		ActivityController<TwitterActivity> c = tweet(d);
		signIn(d, c);
		answer(d, c);
		assertEquals("Tweet sent !", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(TWEET), twitter.statuses);
	}

	@Test
	public void aSecondTweetOfTheJobUsesTheKeptSignInAndIsRefusedAsADuplicate() {
		JobDetail d = detail(1);
		ActivityController<TwitterActivity> c = tweet(d);
		signIn(d, c);
		answer(d, c);
		answer(d, tweet(d));
		assertEquals("You have already tweeted this job.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(TWEET), twitter.statuses);
	}

	@Test
	public void aTweetWhoseTwitterSignInCannotStartEndsWithTheError() {
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter.baseUrl() + "oauth/nowhere");
		JobDetail d = detail(1);
		answer(d, tweet(d));
		assertEquals("Error tweeting this job.", ShadowToast.getTextOfLatestToast());
	}
}
