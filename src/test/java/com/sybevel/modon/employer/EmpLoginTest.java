/*
 * Follows an employer from Home through Login to EmpLogin. The test taps the employer tile with a
 * real touch and tries the register button. It then makes a failed sign-in with a wrong password
 * and a successful one with the seeded password, and finally checks that a later Home still shows
 * the employer area.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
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
		// scrolled to the tile at the bottom, a finger's tap on it, which reaches it only when it is shown
		View tile = home.findViewById(R.id.empArea);
		// Scrolls Home until the tile at the bottom is on screen, because a touch sent to
		// coordinates outside the visible area would miss it.
		tile.requestRectangleOnScreen(new Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		// Centre of the tile in window coordinates. For example, a tile at (0, 900) sized 400 by
		// 100 gives (200, 950).
		float x = at[0] + tile.getWidth() / 2, y = at[1] + tile.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap. Unlike performClick, this
		// reaches the tile only if it is actually shown there.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// peek leaves the intent queued so nextStarted can take it.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Login login = start(Login.class, nextStarted(home));
		EmpLogin emp = start(EmpLogin.class, nextStarted(login));
		emp.findViewById(R.id.btnReg).performClick();
		assertEquals(Registration.class.getName(), nextStarted(emp).getComponent().getClassName());

		((EditText) emp.findViewById(R.id.emp_name)).setText("acme_hr");
		((EditText) emp.findViewById(R.id.emp_password)).setText("wrong");
		emp.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to login.  Please check your user name and password and try again.", ShadowToast.getTextOfLatestToast());
		// A failed sign-in only shows a toast and starts no screen.
		assertNull(shadowOf(emp).getNextStartedActivity());

		((EditText) emp.findViewById(R.id.emp_password)).setText("employer1");
		emp.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> shadowOf(emp).peekNextStartedActivity() != null);
		assertEquals(EmpHome.class.getName(), nextStarted(emp).getComponent().getClassName());

		// a later Home finds the employer signed in
		assertEquals(View.VISIBLE, start(Home.class).findViewById(R.id.empArea).getVisibility());
	}
}
