/*
 * Shows the employer's CV folders in one list grouped as Default, Custom and Shared, each group
 * led by a header row, and opens the CVs of a tapped folder. onCreate posts a folder list request
 * tagged 126. Its reply is parsed into folderdesc with a header entry (folder_id "-1") before each
 * group, sorted by group, and bound to the ListView. The adapter draws "-1" entries as headers and
 * the rest as folder rows with type and CV count. Tapping a folder row starts CvsListNew with that
 * folder's id, while a reply tagged 133 passes its raw JSON on to CVList.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderListView extends Activity implements IHttpRequester {
	ListView Folderlistview;
	/**
	 * Header and folder entries in display order once sorted; entries whose folder_id is "-1" are
	 * headers.
	 */
	List<FolderModel> folderdesc = new ArrayList<FolderModel>();
	/**
	 * Id of the row last tapped.
	 */
	String folder_id;
	ImageView jobdetails_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_list_view);

		Folderlistview = (ListView) findViewById(R.id.Folderlistview);
		jobdetails_back = (ImageView) findViewById(R.id.jobdetails_back);
		jobdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FolderListView.this.onBackPressed();
			}
		});

		// ======================
		FolderListFunc();
	}

	// =====================================
	@Override
	public void onRequestSuccess(String result, int tag) {

		switch (tag) {
		case 126: // Get Folder List
		{
			Log.d("key: ", "Get Folder List Successfully " + result);

			try {

				// Main Object
				JSONObject obj_main = new JSONObject(result);
				// Folders Object
				JSONArray json_arr_folder = obj_main.getJSONArray("folders");
				// Same reply shape as the folder list in FolderList: the group object sits inside
				// a nested array under "folders".
				JSONObject obj_folders = json_arr_folder.getJSONArray(0).getJSONObject(0);

				// default folders; section headers "Default CV Folders",
				// "Custom CV Folders", "Shared CV Folders" use folder_id -1
				JSONArray json_arr_default = obj_folders.getJSONArray("default");
				// Each header entry is added before its group's folders, and the stable sort below
				// keeps that order within the group.
				folderdesc.add(new FolderModel("Default", "-1",
						"Default CV Folders", "0"));
				for (int i = 0; i < json_arr_default.length(); i++) {
					JSONObject folderobj = json_arr_default.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					String foldertitle = folderobj.getString("title");
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Default", folderid,
							foldertitle, foldercount));
				}
				// custom folders
				folderdesc.add(new FolderModel("Custom", "-1",
						"Custom CV Folders", "0"));
				JSONArray json_arr_custom = obj_folders.getJSONArray("custom");
				for (int i = 0; i < json_arr_custom.length(); i++) {
					JSONObject folderobj = json_arr_custom.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					String foldertitle = folderobj.getString("title");
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Custom", folderid,
							foldertitle, foldercount));
				}

				// shared folders
				folderdesc.add(new FolderModel("Shared", "-1",
						"Shared CV Folders", "0"));
				JSONArray json_arr_shared = obj_folders.getJSONArray("shared");
				for (int i = 0; i < json_arr_shared.length(); i++) {
					JSONObject folderobj = json_arr_shared.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					String foldertitle = folderobj.getString("title");
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Shared", folderid,
							foldertitle, foldercount));
				}

			} catch (JSONException e) {
				// On a parse error, the entries added so far are still sorted and shown.
				e.printStackTrace();
			}

			// Sorts by header string in descending order, giving Shared, Default, Custom.
			// Collections.sort is stable, so [Default hdr, D1, Custom hdr, C1, Shared hdr, S1]
			// becomes [Shared hdr, S1, Default hdr, D1, Custom hdr, C1], and each header stays
			// first in its group.
			Collections.sort(folderdesc, new FolderModelComparator());

			FolderAdapter folderadapter = new FolderAdapter();
			Folderlistview.setAdapter(folderadapter);
			Folderlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// pos indexes folderdesc directly, which matches the adapter, since it draws
					// row pos from folderdesc.get(pos).
					folder_id = folderdesc.get(pos).getFolderID();

					// Header rows carry "-1", so tapping them does nothing.
					if (!folder_id.equals("-1")) {
						Intent in = new Intent(getApplicationContext(),
								CvsListNew.class);
						in.putExtra("folder_id", folder_id);
						in.putExtra("tag", "folder_list_view");
						startActivity(in);
					}
				}
			});

		}
			break;

		case 133: // view Folder
		{
			Log.d("key: ", "Folder view Successfully " + result);
			// The whole reply string goes to CVList as the "json" extra, and "tag" tells the next
			// screen it was opened from this list.
			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", result);
			in.putExtra("tag", "folder_list_view");
			startActivity(in);
		}
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

		switch (request_code) {
		case 126: // Folder List
		{
			Log.d("key: ", "Folder List Fail");
		}
			break;
		case 133: // view Folder
		{
			Log.d("key: ", "Folder view Fail ");
		}
			break;
		}
	}

	// =====================================
	// Core Functions
	private void FolderListFunc() {

		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Folder List...";
		task.execute("/emp/folders/list/", 126,
				FolderListView.this, "POST", null);
	}

	// ============================
	// Adapter Classes
	private class FolderAdapter extends BaseAdapter {
		private final static int TYPE_HEADER = 0;
		private final static int TYPE_ITEM = 1;

		@Override
		public int getCount() {
			return folderdesc.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			int type = getItemViewType(pos);
			View v = convertView;
			TextView textView1;
			TextView folder_title;
			TextView folder_type;
			TextView folder_count;
			if (type == TYPE_HEADER) {
				// if header
				v = getLayoutInflater().inflate(R.layout.folder_view_header,
						null);
				textView1 = (TextView) v.findViewById(R.id.textView1);

				textView1.setText(folderdesc.get(pos).getFolderTitle()
						.toString());
			} else {
				// if group list item
				v = getLayoutInflater().inflate(R.layout.folder_list_view_item,
						null);
				folder_title = (TextView) v.findViewById(R.id.folder_title);
				folder_title.setText(folderdesc.get(pos).getFolderTitle()
						.toString());

				folder_type = (TextView) v.findViewById(R.id.folder_type);
				// A folder row reads, for example, a title, " (Custom)" and "12 Cvs", built from
				// the entry's title, header and count.
				folder_type.setText(" ("
						+ folderdesc.get(pos).getFolderHeader().toString()
						+ ")");

				folder_count = (TextView) v.findViewById(R.id.folder_count);
				folder_count.setText(folderdesc.get(pos).getFolderCount()
						.toString() + " Cvs");
			}
			return v;
		}

		@Override
		public int getItemViewType(int position) {
			// The type comes from the "-1" header marker. getViewTypeCount must stay 2 to cover
			// both type constants.
			return folderdesc.get(position).folder_id.equals("-1") ? TYPE_HEADER
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	}

	// --- model
	public class FolderModel {

		private String folder_id;
		private String folder_title;
		private String header;
		private String folder_count;

		public FolderModel(String header, String folder_id,
				String folder_title, String folder_count) {
			this.header = header;
			this.folder_id = folder_id;
			this.folder_title = folder_title;
			this.folder_count = folder_count;
		}

		public String getFolderHeader() {
			return header;
		}

		public String getFolderID() {
			return folder_id;
		}

		public String getFolderTitle() {
			return folder_title;
		}

		public String getFolderCount() {
			return folder_count;
		}
	}

	// orders folders by header, descending
	public class FolderModelComparator implements Comparator<FolderModel> {
		@Override
		public int compare(FolderModel lhs, FolderModel rhs) {
			// Only header strings are compared, so entries in the same group compare equal and
			// keep their insertion order under a stable sort.
			return rhs.getFolderHeader().compareTo(lhs.getFolderHeader());
		}
	}
	// --- model end

}
