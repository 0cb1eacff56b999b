package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.junit.Test;

public class ViewProfileTest extends EmployerTestCase {

	static String shown(ViewProfile v) {
		StringBuilder b = new StringBuilder();
		LinearLayout c = (LinearLayout) v.findViewById(R.id.view_profile_container);
		for (int i = 0; i < c.getChildCount(); i++)
			b.append(((TextView) c.getChildAt(i)).getText()).append('\n');
		return b.toString();
	}

	@Test
	public void profileShowsTheEmployerAndEditProfileChangesTheMobile() {
		signInEmployer();
		ViewProfile view = start(ViewProfile.class);
		waitUntil(() -> shown(view).contains("Acme Trading LLC"));
		assertTrue(shown(view).contains("Mobile\n50-7654321\n"));

		view.findViewById(R.id.btn_take_picture).performClick();
		EditProfile edit = start(EditProfile.class, nextStarted(view));
		Spinner city = (Spinner) edit.findViewById(R.id.ha_city_code);
		waitUntil(() -> city.getAdapter() != null && "Dubai".equals(city.getSelectedItem()));
		((EditText) edit.findViewById(R.id.mobile_phone)).setText("9988776");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("50-9988776", api.store.find("users", "username", "acme_hr").optString("mobile"));

		ViewProfile again = start(ViewProfile.class);
		waitUntil(() -> shown(again).contains("Mobile\n50-9988776\n"));
	}
}
