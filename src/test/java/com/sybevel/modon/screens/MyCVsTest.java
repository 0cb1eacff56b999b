/*
 * Robolectric tests of the My CVs screen against the in-process fake server, whose store
 * (api.store) holds the user's CVs and the mails sent. Most tests seed a second CV, tap its row to
 * select it and then press an action button. Each action must therefore apply to the tapped CV
 * rather than the first one, and the assertions check both the refreshed row and the store record.
 * Row order follows store order: the seeded CV 1 is at index 0 and any inserted CV comes after it.
 * Other tests cover the empty state, surviving a window change, the Arabic font and uploading a
 * file from device storage.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.util.Farsi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class MyCVsTest extends JobsTestCase {

	/** Gives the seeded job seeker a second CV (listed after CV 1) and opens My CVs signed in through the stored credentials. */
	private MyCVs myCVsWithTwo() throws Exception {
		// The record carries both id "7", used for store lookups, and cvID 7, the number later
		// checked in the sent mail and passed to makeCVDefault.
		api.store.insert("cvs", new JSONObject().put("id", "7").put("cvID", 7).put("userId", "1").put("title", "Sales Lead")
				.put("lastUpdated", "2023-01-05").put("fileName", "sales.pdf").put("file", ""));
		return myCVs(2);
	}

	/**
	 * getChildAt counts laid-out children, not adapter positions, so this index equals the CV's
	 * position only while the list is unscrolled and every row fits.
	 */
	private View row(MyCVs a, int i) {
		return ((ListView) a.findViewById(R.id.cv_list)).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheUsersCVs() {
		// The expected texts are the seeded CV 1's title, date, view count, search count and
		// application count.
		View row = row(myCVs(1), 0);
		assertEquals("Java Developer", text(row, R.id.cv_title));
		assertEquals("2024-04-15", text(row, R.id.last_modified));
		assertEquals("12", text(row, R.id.cv_views));
		assertEquals("40", text(row, R.id.cv_searches));
		assertEquals("2", text(row, R.id.cv_applied_app));
	}

	@Test
	public void aUserWithoutCVsSeesTheCreateFirstCVView() {
		// Removing the only seeded CV leaves the signed-in user with an empty list.
		api.store.remove("cvs", api.store.find("cvs", "id", "1"));
		// Stored credentials let the screen sign in on its own when it is started directly.
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		MyCVs a = start(MyCVs.class);
		waitUntil(() -> a.findViewById(R.id.cv_empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.cv_list).getVisibility());
		assertEquals("You have not created any CV yet.", ((TextView) a.findViewById(R.id.diplayMessage)).getText().toString());
		assertEquals("Create a new CV", ((TextView) a.findViewById(R.id.create_first_cv)).getText().toString());
	}

	@Test
	public void afterAWindowChangeTheCreateFirstCVButtonStillWorks() {
		api.store.remove("cvs", api.store.find("cvs", "id", "1"));
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		// The controller is kept, unlike with start, because configurationChange must be driven
		// through it; setup runs the activity up to resumed.
		ActivityController<MyCVs> c = Robolectric.buildActivity(MyCVs.class).setup();
		MyCVs a = c.get();
		waitUntil(() -> a.findViewById(R.id.cv_empty_layout).getVisibility() == View.VISIBLE);
		// the window is resized within its size class, a change the screen takes without being recreated
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.windowConfiguration.setBounds(new Rect(0, 0, 320, 400));
		// Passing CONFIG_WINDOW_CONFIGURATION as the changed mask lets the same instance a take
		// the change, so the later click tests the listener still attached to the existing view.
		c.configurationChange(config, a.getResources().getDisplayMetrics(), ActivityInfo.CONFIG_WINDOW_CONFIGURATION);
		waitUntil(() -> a.findViewById(R.id.cv_empty_layout).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.create_first_cv).performClick();
		// Only the intent's action is checked, not its target.
		assertEquals(Intent.ACTION_VIEW, nextStarted(a).getAction());
	}

	@Test
	public void inArabicTheRowsUseTheFarsiFont() {
		// commit, unlike apply, writes the language synchronously, before the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		View row = row(myCVs(1), 0);
		// assertSame demands the very Typeface object returned by GetFarsiFont, so this holds only
		// while that method hands out one shared instance.
		assertSame(Farsi.GetFarsiFont(row.getContext()), ((TextView) row.findViewById(R.id.cv_title)).getTypeface());
		assertSame(Farsi.GetFarsiFont(row.getContext()), ((TextView) row.findViewById(R.id.cvViewsText)).getTypeface());
	}

	@Test
	public void viewShowsTheTappedCVsHtml() throws Exception {
		MyCVs a = myCVsWithTwo();
		// Row 1 is CV 7; tapping it makes it the CV that the action buttons use.
		row(a, 1).performClick();
		a.findViewById(R.id.view_mycv).performClick();
		Intent i = nextStarted(a);
		assertEquals(ViewCV.class.getName(), i.getComponent().getClassName());
		ViewCV v = start(ViewCV.class, i);
		WebView web = (WebView) v.findViewById(R.id.cv_html);
		// The page is loaded asynchronously, so the test waits until the shadow records loadData.
		waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		// The recorded data may be percent-encoded, so it is decoded before the text search; the
		// assertion message prints the page on failure.
		String html = Uri.decode(shadowOf(web).getLastLoadData().data);
		assertTrue(html, html.contains("Sales Lead") && html.contains("sales.pdf"));
	}

	@Test
	public void emailSendsTheTappedCVAndRefusesAnEmptyAddress() throws Exception {
		MyCVs a = myCVsWithTwo();
		row(a, 1).performClick();
		a.findViewById(R.id.email_mycv).performClick();
		// The latest dialog is the address prompt, and its custom view is the EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("hr@company.example");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Email Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> mails = api.store.all("mails", "kind", "cv");
		assertEquals(1, mails.size());
		assertEquals("hr@company.example", mails.get(0).optString("to"));
		// cvId "7" proves the mail was sent for the tapped row, not for CV 1.
		assertEquals("7", mails.get(0).optString("cvId"));

		// Second round: the prompt is confirmed with nothing typed.
		a.findViewById(R.id.email_mycv).performClick();
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the request's progress dialog comes first, then the server's refusal
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != empty && "Please enter a valid email address".equals(
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
		// Still one mail, because the refused request stored nothing.
		assertEquals(1, api.store.all("mails", "kind", "cv").size());
	}

	@Test
	public void refreshSetsTheTappedRowsLastUpdateToToday() throws Exception {
		MyCVs a = myCVsWithTwo();
		row(a, 1).performClick();
		a.findViewById(R.id.refresh_mycv).performClick();
		// Formatted with the same pattern that the row and the store use.
		String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		waitUntil(() -> today.equals(text(row(a, 1), R.id.last_modified)));
		// Row 0 and CV 1's record keep their seeded date, so only the selected CV is touched.
		assertEquals("2024-04-15", text(row(a, 0), R.id.last_modified));
		assertEquals(today, api.store.find("cvs", "id", "7").optString("lastUpdated"));
		assertEquals("2024-04-15", api.store.find("cvs", "id", "1").optString("lastUpdated"));
	}

	@Test
	public void makeDefaultAndDeviceUploadAreListed() throws Exception {
		// A small text file in the emulated external storage, which the screen's local folder list
		// is expected to offer.
		File file = new File(Environment.getExternalStorageDirectory(), "resume.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "Sami Haddad, Java developer".getBytes("UTF-8"));
		MyCVs a = myCVsWithTwo();

		// Called directly with CV number 7 instead of through the UI; the reply updates AppModel
		// asynchronously.
		BaytRequestManager.makeCVDefault(a, 7);
		waitUntil(() -> AppModel.getAppModel().myCVs.get(1).isDefault);
		// Making CV 7 the default clears the flag on CV 1 in the model.
		assertFalse(AppModel.getAppModel().myCVs.get(0).isDefault);
		assertTrue(api.store.find("cvs", "id", "7").optBoolean("isDefault"));

		ListView files = (ListView) a.findViewById(R.id.localfolders).findViewById(R.id.list);
		int pos = 0;
		// Searches the adapter for the file's entry, since its position depends on what else the
		// folder holds.
		while (!"resume.txt".equals(files.getAdapter().getItem(pos)))
			pos++;
		// No view is passed; the position and the id are both the entry's index.
		files.performItemClick(null, pos, pos);
		// Confirms the upload prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) a.findViewById(R.id.cv_list);
		// Uses the adapter count rather than the child count, so the check doesn't depend on
		// layout.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// getView builds row 2 fresh, and its title is the file name without its extension.
		assertEquals("resume", text(list.getAdapter().getView(2, null, list), R.id.cv_title));
		JSONObject stored = api.store.find("cvs", "fileName", "resume.txt");
		// The store keeps the file's bytes Base64-encoded; decoding them gives back exactly the
		// UTF-8 text written above.
		assertEquals("Sami Haddad, Java developer", new String(Base64.getDecoder().decode(stored.optString("file")), "UTF-8"));
		assertNull(stored.opt("cv"));
	}
}
