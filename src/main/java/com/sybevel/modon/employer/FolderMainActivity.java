/*
 * Shows the employer's CV folders in three expandable groups (default, custom and shared), each
 * child being one folder. onCreate sets up the list view and immediately posts the folder-list
 * request with code 126. The reply arrives in onRequestSuccess, which parses the folders into the
 * three member lists, keys them by the localized group titles in listDataChild, and installs a new
 * adapter. Tapping a folder reads its id back through listDataHeader and listDataChild, so those
 * two structures must stay in step with the adapter's group order.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderMainActivity extends Activity implements IHttpRequester {

	/**
	 * Parsed folders per group. They are appended to and never cleared, and the same list
	 * instances become the child lists in listDataChild.
	 */
	List<FolderModel> defaultList = new ArrayList<FolderModel>();
	List<FolderModel> customList = new ArrayList<FolderModel>();
	List<FolderModel> sharedList = new ArrayList<FolderModel>();

	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	/**
	 * Maps each group title in listDataHeader to its folder list. It is rebuilt on each successful
	 * 126 response.
	 */
	HashMap<String, List<FolderModel>> listDataChild;
	/**
	 * Id of the last tapped folder, overwritten on every child click before it is sent to
	 * CvsListNew.
	 */
	String folder_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_main);

		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setDivider(null);
		// The null divider removes the drawable, and this restores a 2px gap between rows.
		expListView.setDividerHeight(2);
		expListView.setGroupIndicator(null);
		// Must run after expListView is assigned, because the response handler sets the adapter on
		// it.
		FolderListFunc();

		ImageView home_back = (ImageView) findViewById(R.id.home_back);
		home_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(FolderMainActivity.this, Home.class);
				// With CLEAR_TOP, an existing Home in the task is brought forward and the
				// activities above it are closed; finish() also removes this screen when Home is
				// started fresh.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
			}
		});

		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Listview Group click listener
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the click unconsumed, so the view still expands or
				// collapses the group by default.
				return false;
			}

		});
	}

	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		// Expected JSON shape: {"folders":[[{"default":[...],"custom":[...],"shared":[...]}]]},
		// where each entry has string fields folder_id, title and count.
		case 126: {
			Log.d("key: ", "Get Folder List Successfully " + json);
			JSONObject obj_main = null;
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<FolderModel>>();
			// Header order fixes group positions: 0 is default, 1 is custom and 2 is shared. The
			// puts below and the child-click lookup both rely on these indexes.
			listDataHeader.add(AppModel.getAppModel().applicationContext
					.getString(R.string.default_cv_folders));
			listDataHeader.add(AppModel.getAppModel().applicationContext
					.getString(R.string.custom_cv_folders));
			listDataHeader.add(AppModel.getAppModel().applicationContext
					.getString(R.string.shared_cv_folders));
			try {
				obj_main = new JSONObject(json);
				// Only the first object of the first inner array is read; any further entries are
				// ignored.
				JSONObject obj_folders = obj_main.getJSONArray("folders")
						.getJSONArray(0).getJSONObject(0);

				JSONArray json_arr_default = obj_folders.getJSONArray("default");
				for (int i = 0; i < json_arr_default.length(); i++) {
					JSONObject folderobj = json_arr_default.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");

					defaultList.add(new FolderModel("Default", folder_id,
							title, count));
				}

				JSONArray json_arr_custom = obj_folders.getJSONArray("custom");
				for (int i = 0; i < json_arr_custom.length(); i++) {
					JSONObject folderobj = json_arr_custom.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					customList.add(new FolderModel("Custom", folder_id, title,
							count));
				}

				JSONArray json_arr_shared = obj_folders.getJSONArray("shared");
				for (int i = 0; i < json_arr_shared.length(); i++) {
					JSONObject folderobj = json_arr_shared.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					sharedList.add(new FolderModel("Shared", folder_id, title,
							count));
				}

			} catch (JSONException e) {
				// On a parse error, any folders added before the failure stay in their lists, and
				// the adapter below is still built from them.
				e.printStackTrace();
			}

			// Header, Child data
			listDataChild.put(listDataHeader.get(0), defaultList);
			listDataChild.put(listDataHeader.get(1), customList);
			listDataChild.put(listDataHeader.get(2), sharedList);

			listAdapter = new ExpandableListAdapter(this, listDataHeader,
					listDataChild);

			// setting list adapter
			expListView.setAdapter(listAdapter);
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					// Example: tapping the second folder of the "custom" group gives groupPosition
					// 1 and childPosition 1, so the lookup returns customList.get(1), and its id
					// is sent on.
					folder_id = listDataChild.get(
							listDataHeader.get(groupPosition)).get(
							childPosition).getFolderID();
					Intent in = new Intent(getApplicationContext(),
							CvsListNew.class);
					in.putExtra("folder_id", folder_id);
					in.putExtra("tag", "folder_list_view");
					startActivity(in);
					// Returning false leaves the child click unconsumed by this listener.
					return false;

				}
			});

		}
			break;
		// This code is not issued in this class. The raw response is handed unparsed to CVList.
		case 133:
			Log.d("key: ", "Folder view Successfully " + json);

			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", json);
			in.putExtra("tag", "folder_list_view");
			startActivity(in);

			break;

		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		case 126:
			Log.d("key: ", "Folder List Fail");
			break;
		case 133:
			Log.d("key: ", "Folder view Fail ");
			break;
		}
	}

	private void FolderListFunc() {
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Folder List...";
		// The code 126 passed here is the one onRequestSuccess and onRequestFailure switch on. No
		// body is posted.
		task.execute("/emp/folders/list/", 126, this, "POST", null);
	}

	/**
	 * Holds one folder row. count is kept as the string the server sent, not as a number, and
	 * header holds the group label "Default", "Custom" or "Shared".
	 */
	public class FolderModel {
		private String header;
		private String folder_id;
		private String folder_title;
		private String folder_count;

		public FolderModel(String header, String folder_id,
				String folder_title, String folder_count) {

			this.header = header;
			this.folder_id = folder_id;
			this.folder_title = folder_title;
			this.folder_count = folder_count;

		}

		public String getFolderHeader() {
			return this.header;
		}

		public String getFolderID() {
			return this.folder_id;
		}

		public String getFolderTitle() {
			return this.folder_title;
		}

		public String getFolderCount() {
			return this.folder_count;
		}
	}

}
