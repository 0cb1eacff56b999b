/*
 * Shows the device's email contacts in a list and hands the tapped one back to the activity that
 * started it. onCreate asks for READ_CONTACTS when it is missing, and loadContacts runs only once
 * the permission is granted, either at once or from onRequestPermissionsResult. If the user
 * refuses, the list stays empty. The row's cursor, positioned by the ListView, supplies the name
 * and address for the result.
 */
package com.sybevel.modon.screens;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.sybevel.modon.R;

/**
 * Lists the device's contacts that have an email address, one row per address. The tapped row
 * is returned to the caller as RESULT_OK with the String extras "selectedContactName" and
 * "selectedContactEmail".
 */
public class ContactsListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_fragment);

		// The contacts are read only once the user has allowed it.
		if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
			loadContacts();
		else
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request is cancelled; that case, like a refusal, loads
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			loadContacts();
	}

	private void loadContacts() {
		String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA };

		// Sorted by display name without regard to case, so a person with two addresses gets two
		// adjacent rows.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				PROJECTION, null, null,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE");
		// The activity closes the cursor when it is destroyed.
		startManagingCursor(cursor);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.contact_list_item, cursor,
				new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Email.DATA },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is the adapter's cursor, already moved to this row.
		Cursor cursor = (Cursor) l.getItemAtPosition(position);

		Intent data = new Intent();
		data.putExtra("selectedContactName", cursor.getString(
				cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
		data.putExtra("selectedContactEmail", cursor.getString(
				cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
		setResult(RESULT_OK, data);
		finish();
	}
}
