package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.sybevel.modon.R;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EmpLoginTest extends EmployerTestCase {

	@Test
	public void employerSignsInFromHomeAndHomeShowsTheEmployerArea() {
		Home home = start(Home.class);
		home.findViewById(R.id.empArea).performClick();
		Login login = start(Login.class, nextStarted(home));
		EmpLogin emp = start(EmpLogin.class, nextStarted(login));

		((EditText) emp.findViewById(R.id.emp_name)).setText("acme_hr");
		((EditText) emp.findViewById(R.id.emp_password)).setText("wrong");
		emp.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to login.  Please check your user name and password and try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(emp).getNextStartedActivity());

		((EditText) emp.findViewById(R.id.emp_password)).setText("employer1");
		emp.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> shadowOf(emp).peekNextStartedActivity() != null);
		assertEquals(EmpHome.class.getName(), nextStarted(emp).getComponent().getClassName());

		// a later Home finds the employer signed in
		assertEquals(View.VISIBLE, start(Home.class).findViewById(R.id.empArea).getVisibility());
	}
}
