/*
 * Checks the employer's CV folders. FolderMainActivity's expandable list groups the seeded folders
 * into default, custom and shared. CvsListNew loads a folder's CVs ten at a time and asks for the
 * next page when the list reaches its end. The second test holds the server's lock to keep a page
 * request in flight. It shows that only one page is requested at a time and that a failed page is
 * asked for again on the next tap of the footer.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FoldersTest extends EmployerTestCase {

	@Test
	public void theThreeGroupsListTheFoldersAndAFolderPagesItsCvs() {
		signInEmployer();
		FolderMainActivity main = start(FolderMainActivity.class);
		ExpandableListView groups = main.findViewById(R.id.lvExp);
		waitUntil(() -> groups.getExpandableListAdapter() != null);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		// Each row holds a group header followed by its folders' labels, with their CV counts in
		// brackets.
		String[][] shown = { { "Default CV Folders", "General (12)", "Favorites (1)" },
				{ "Custom CV Folders", "Java developers (3)" }, { "Shared CV Folders", "Sales candidates (3)" } };
		assertEquals(3, a.getGroupCount());
		for (int g = 0; g < 3; g++) {
			assertEquals(shown[g][0], ((TextView) a.getGroupView(g, false, null, groups).findViewById(R.id.lblListHeader)).getText());
			// The count is length - 1 because the first entry is the header.
			assertEquals(shown[g].length - 1, a.getChildrenCount(g));
			for (int c = 1; c < shown[g].length; c++)
				assertEquals(shown[g][c], ((TextView) a.getChildView(g, c - 1, false, null, groups).findViewById(R.id.lblListItem)).getText());
		}

		groups.expandGroup(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// In the expanded list, flat position 0 is the group header and position 1 is its first
		// child, the General folder.
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		CvsListNew general = start(CvsListNew.class, nextStarted(main));
		ListView cvs = general.findViewById(R.id.CVlistview);
		// Footer rows are subtracted so only CVs are counted. General holds 12, so the first page
		// shows 10.
		waitUntil(() -> cvs.getAdapter() != null && cvs.getCount() - cvs.getFooterViewsCount() == 10);
		// scrolling to the end asks for the next page
		cvs.setSelection(9);
		// 10 from the first page plus 2 from the second gives the folder's 12 CVs.
		waitUntil(() -> cvs.getCount() - cvs.getFooterViewsCount() == 12);
		assertEquals("Salma Idris", ((TextView) cvs.getAdapter().getView(11, null, cvs).findViewById(R.id.name)).getText());
		// a third, empty page ends the paging
		waitUntil(() -> cvs.getFooterViewsCount() == 0);
	}

	@Test
	public void aPageIsAskedOnceAtATimeAndAFailedOneAgainOnTheNextTap() throws Exception {
		signInEmployer();
		CvsListNew general = start(CvsListNew.class, new Intent(RuntimeEnvironment.getApplication(), CvsListNew.class)
				.putExtra("tag", "folder_list_view").putExtra("folder_id", "500"));
		ListView cvs = general.findViewById(R.id.CVlistview);
		waitUntil(() -> cvs.getAdapter() != null && cvs.getCount() - cvs.getFooterViewsCount() == 10);
		JSONObject folder = api.store.find("folders", "id", "500");
		// footer is read directly from CvsListNew. Its text view asks for more, and its progress
		// bar shows that a page is in flight.
		View more = general.footer.findViewById(R.id.footerTextView), busy = general.footer.findViewById(R.id.progressMoreJobs);
		// the stand-in answers under its own lock: page 2 stays in flight while it is held
		synchronized (api) {
			folder.put("empId", "501"); // and then fails: the folder is not this employer's
			more.performClick();
			cvs.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, general.pageIndex); // scrolling to the end asked for no other page
		}
		// After the lock is released the held request fails. The progress bar hiding means the
		// activity has given up on that page.
		waitUntil(() -> busy.getVisibility() != View.VISIBLE);
		// Giving the folder back to this employer lets the retry on the next tap load page 2.
		folder.put("empId", "500");
		more.performClick();
		waitUntil(() -> cvs.getCount() - cvs.getFooterViewsCount() == 12);
		assertEquals("Salma Idris", ((TextView) cvs.getAdapter().getView(11, null, cvs).findViewById(R.id.name)).getText());
	}
}
