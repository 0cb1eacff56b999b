package com.sybevel.modon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Cities;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RegionsRequestTest extends ModonTestCase {

	/** A screen that only records what the requests hand it. */
	public static class Requester extends Activity implements IHttpRequester {
		final List<String> answers = new ArrayList<String>();
		final List<Integer> failures = new ArrayList<Integer>();

		public void onRequestSuccess(String json, int code) {
			answers.add(json);
		}

		public void onRequestFailure(int error, int code) {
			failures.add(code);
		}
	}

	@Test
	public void countriesFillTheModelAndCitiesReachTheRequester() throws Exception {
		Requester r = start(Requester.class);
		BaytRequestManager.loadCountries(r, false);
		waitUntil(() -> r.answers.size() == 1);
		assertTrue(AppModel.getAppModel().countries.GetCountryList().contains("Saudi Arabia"));

		BaytRequestManager.getCityForCountry(r, "Saudi Arabia", false);
		waitUntil(() -> r.answers.size() == 2);
		assertTrue(new Cities(new JSONObject(r.answers.get(1))).GetCityList().contains("Riyadh"));
		assertTrue(r.failures.isEmpty());
	}

	@Test
	public void aStoppedServerIsAFailure() {
		Requester r = start(Requester.class);
		api.stop();
		BaytRequestManager.loadCountries(r, false);
		waitUntil(() -> !r.failures.isEmpty());
		assertEquals(Integer.valueOf(27), r.failures.get(0));
		assertTrue(r.answers.isEmpty());
	}

	@Test
	public void unreadErrorAnswersLeaveTheConnectionsFree() {
		Requester r = start(Requester.class);
		for (int i = 0; i < 3; i++) // the client keeps two connections to a host
			BaytRequestManager.redirectRequest(api.baseUrl() + "/no/such/path/", 40, r, "GET", null);
		BaytRequestManager.loadCountries(r, false);
		waitUntil(() -> r.answers.size() == 1);
		assertEquals(3, r.failures.size());
	}
}
