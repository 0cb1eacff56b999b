/*
 * Checks that ForgotPassword sends the typed email to the server, shows the server's answer in a
 * dialog, and that the server records a password mail to that address.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForgotPasswordTest extends ModonTestCase {

	@Test
	public void theEmailReachesTheServerWhoseAnswerIsShown() {
		ForgotPassword fp = start(ForgotPassword.class);
		((EditText) fp.findViewById(R.id.other_email)).setText("hr@acme.example");
		fp.findViewById(R.id.btnSubmit).performClick();
		// The progress shown during the request is also an AlertDialog, so the wait ends only at a
		// dialog that is not a ProgressDialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String shown = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
		assertEquals("Your login details have been sent to hr@acme.example.", shown);
		JSONObject mail = api.store.find("mails", "kind", "password");
		assertEquals("hr@acme.example", mail.optString("to"));
	}
}
