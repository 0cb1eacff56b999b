/*
 * Tests the employer's CV screens against the test API: CvDetail rendering a CV in a WebView,
 * sharing it by email, and FolderList copying it into a new or an existing folder. openCv signs
 * in, opens CV 510 with the extras a list row passes, and waits until the WebView has been loaded,
 * so each test starts from a rendered page. Assertions read both the screen (field errors, toasts)
 * and the server's store, which records folders and sent mails.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CvDetailTest extends EmployerTestCase {

	/** CvDetail of Ahmed Saleh's CV, as a CV list row opens it. */
	private CvDetail openCv() {
		signInEmployer();
		// cvid and icode both carry the id that the seeded CV has in the store.
		CvDetail detail = start(CvDetail.class, new Intent(RuntimeEnvironment.getApplication(), CvDetail.class)
				.putExtra("cvid", "510").putExtra("icode", "510"));
		WebView page = detail.findViewById(R.id.cvDetail_view);
		// The shadow records the last loadDataWithBaseURL call, so a non-null value means the
		// fetched CV has been put on the page.
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	@Test
	public void theCvPageKeepsAHashAPercentAndArabicText() throws Exception {
		// The title is changed in the server's store before the screen fetches it. The page must
		// then show the hash, percent sign and Arabic letters, which URL or HTML encoding could
		// lose.
		api.store.find("cvs", "id", "510").put("title", "C# developer, 100% remote, مطور");
		WebView page = openCv().findViewById(R.id.cvDetail_view);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("C# developer, 100% remote, مطور"));
	}

	@Test
	public void shareSendsTheCvToAValidAddressOnly() {
		CvDetail detail = openCv();
		detail.findViewById(R.id.btn_share).performClick();
		EditText email = detail.findViewById(R.id.editText1);
		// An address ending in .c is rejected before any request is made, and the error is set on
		// the field itself.
		email.setText("friend@example.c");
		detail.findViewById(R.id.btn_done).performClick();
		assertEquals("Email not valid", email.getError().toString());

		email.setText("friend@example.com");
		detail.findViewById(R.id.btn_done).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The CV of Ahmed Saleh has been sent to friend@example.com.", ShadowToast.getTextOfLatestToast());
		// Exactly one cv_share mail proves the earlier invalid address sent nothing.
		List<JSONObject> mails = api.store.all("mails", "kind", "cv_share");
		assertEquals(1, mails.size());
		assertEquals("friend@example.com", mails.get(0).optString("to"));
	}

	@Test
	public void copyWantsATitleOrAPickedFolder() {
		signInEmployer();
		FolderList copy = start(FolderList.class, new Intent(RuntimeEnvironment.getApplication(), FolderList.class).putExtra("cvid", "510"));
		copy.findViewById(R.id.newfolder).performClick();
		copy.findViewById(R.id.btnDone).performClick();
		assertEquals("Required", ((EditText) copy.findViewById(R.id.edtTitle)).getError().toString());

		copy.findViewById(R.id.existing_folder).performClick();
		Spinner folders = copy.findViewById(R.id.folders);
		// A count above one means the folders loaded past the prompt row. With the prompt still
		// selected, Done must refuse and the screen must stay open.
		waitUntil(() -> folders.getCount() > 1);
		copy.findViewById(R.id.btnDone).performClick();
		assertEquals("Please Select Folder", ShadowToast.getTextOfLatestToast());
		assertFalse(copy.isFinishing());
	}

	@Test
	public void copyToANewFolderAndToAnExistingOne() throws Exception {
		CvDetail detail = openCv();
		detail.findViewById(R.id.btnCv).performClick();
		// The Copy button's intent is reused below to start two separate FolderList screens.
		Intent toFolders = nextStarted(detail);

		FolderList toNew = start(FolderList.class, toFolders);
		toNew.findViewById(R.id.newfolder).performClick();
		((EditText) toNew.findViewById(R.id.edtTitle)).setText("Shortlist");
		toNew.findViewById(R.id.btnDone).performClick();
		waitUntil(toNew::isFinishing);
		assertEquals("The CV has been copied to the folder Shortlist.", ShadowToast.getTextOfLatestToast());
		// The newly created folder holds this CV alone.
		assertEquals("[\"510\"]", api.store.find("folders", "title", "Shortlist").getJSONArray("cvs").toString());

		FolderList toExisting = start(FolderList.class, toFolders);
		toExisting.findViewById(R.id.existing_folder).performClick();
		Spinner folders = toExisting.findViewById(R.id.folders);
		waitUntil(() -> folders.getCount() > 1);
		// Row 2 is expected to be Favorites. The wait that follows lets the real spinner selection
		// land on a later layout.
		folders.setSelection(2, false);
		waitUntil(() -> ((TextView) folders.getSelectedView()).getText().toString().equals("Favorites (default)"));
		toExisting.findViewById(R.id.btnDone).performClick();
		waitUntil(toExisting::isFinishing);
		assertEquals("The CV has been copied to the folder Favorites.", ShadowToast.getTextOfLatestToast());
		// Favorites is listed with one CV in the seed data, so a length of two means this CV was
		// added to it.
		assertEquals(2, api.store.find("folders", "id", "501").getJSONArray("cvs").length());
	}
}
