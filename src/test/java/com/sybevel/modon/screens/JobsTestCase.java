/*
 * Shared steps for the job seeker screen tests, built on ModonTestCase's start, nextStarted and
 * waitUntil. search drives JobSearch into a loaded JobsList. row, rows and texts flatten the
 * adapter's row views into "|"-separated strings that tests compare whole. detail and myCVs open a
 * screen and wait until its asynchronous load has shown something, so callers can assert straight
 * away.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;

import org.robolectric.RuntimeEnvironment;

/** Steps the job seeker screens' tests share: searching, reading list rows, opening a job and My CVs. */
public abstract class JobsTestCase extends ModonTestCase {

	/** Types the keyword on JobSearch, taps search and starts the JobsList it opens, once its answer is shown. */
	protected JobsList search(JobSearch screen, String keyword) {
		((EditText) screen.findViewById(R.id.find_job_text)).setText(keyword);
		screen.findViewById(R.id.search_area).performClick();
		// The tap starts JobsList by intent; it is started from that intent and returned only once
		// loaded.
		return loaded(start(JobsList.class, nextStarted(screen)));
	}

	/** Waits until JobsList shows its list or its empty message. */
	protected JobsList loaded(JobsList list) {
		// Either condition ends the wait: the message view for an empty answer, or an adapter for
		// a list.
		waitUntil(() -> list.findViewById(R.id.diplayMessage) != null
				|| ((ListView) list.findViewById(R.id.listview)).getAdapter() != null);
		return list;
	}

	/** The row the list's adapter makes for a position, as the user sees it when scrolled there. */
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh view, which is not attached to the
		// ListView, so any position can be read without scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of all rows, one line a row. */
	protected static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Every adapter position is read, including ad and footer rows, so each one adds a line
		// even when it holds no visible text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(texts(row(list, i))).append('\n');
		return s.toString();
	}

	/** The texts of the shown TextViews in a view. */
	protected static String texts(View v) {
		// A hidden or gone view and all its children add nothing, so a row with no visible text
		// yields an empty line.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Subclasses of TextView such as buttons and edit fields count too, each followed by "|".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		// Any other view that is not a ViewGroup, such as an image, adds an empty string.
		return s.toString();
	}

	/** An upward swipe of the finger over the screen. */
	protected static void swipeUp(Activity a) {
		// The finger goes down at y = 400, moves to 250 and lifts at 100 over 80 ms at a fixed x,
		// which makes an upward gesture.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 250, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 150, 100, 0));
	}

	/** JobDetail of a job, as a list row opens it, once its details are shown. */
	protected JobDetail detail(int jobId) {
		JobDetail d = start(JobDetail.class, new Intent(RuntimeEnvironment.getApplication(), JobDetail.class).putExtra("JobId", jobId));
		// A non-empty education text is taken as the sign that the job's details have been shown.
		waitUntil(() -> ((TextView) d.findViewById(R.id.education)).length() > 0);
		return d;
	}

	/** Opens My CVs signed in through the stored credentials, until it lists the given number of CVs. */
	protected MyCVs myCVs(int count) {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		MyCVs a = start(MyCVs.class);
		ListView list = a.findViewById(R.id.cv_list);
		// A laid-out child is required as well as the adapter count, so the list has actually
		// drawn its rows.
		waitUntil(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == count);
		return a;
	}
}
