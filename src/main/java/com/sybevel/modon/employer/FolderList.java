/*
 * Lets an employer copy one CV, whose id arrives in the "cvid" intent extra, either into a new
 * folder named in the title field or into an existing folder picked from a spinner. A radio group
 * decides which of the two inputs is enabled. Checking the existing-folder option posts a folder
 * list request tagged 126, and its reply fills folderdesc and the spinner. The spinner's selection
 * listener stores the chosen folder id in folder_id, which the Done button reads. Done posts a
 * copy request tagged 127 carrying either folder_title or folder_id; a reply that parses shows the
 * server message and closes the screen.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderList extends Activity implements IHttpRequester,
		AdapterView.OnItemSelectedListener {
	EditText edtTitle;
	String folder_title;

	/**
	 * folder_id holds the tag of the spinner row last selected. It stays null until a row is
	 * selected, and "0" marks the placeholder row.
	 */
	String folder_id, cv_id;

	Button btnDone;
	ImageView jobdetails_back;
	Spinner folders;
	/**
	 * Spinner rows in display order: the placeholder first, then the default, custom and shared
	 * folders parsed from the last 126 reply.
	 */
	List<FolderModel> folderdesc = new ArrayList<FolderModel>();
	String key = "";
	RadioGroup copy_type;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The starting intent must carry extras containing "cvid", because that id is sent with
		// every copy request.
		cv_id = getIntent().getExtras().getString("cvid");
		// Both layouts must define every view id looked up below, since the lookups run the same
		// way for either language.
		if ( AppModel.getAppModel().isLanguageArabic() ){
			setContentView(R.layout.ar_folder_list);
		}else{
			setContentView(R.layout.folder_list);
		}
		// ---- Keyboard Settings Start
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hides
																	// keypad
		// ---- Keyboard Settings End

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		btnDone = (Button) findViewById(R.id.btnDone);
		folders = (Spinner) findViewById(R.id.folders);

		copy_type = (RadioGroup) findViewById(R.id.copy_type);
		
		jobdetails_back = (ImageView) findViewById(R.id.jobdetails_back);
		jobdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FolderList.this.onBackPressed();
			}
		});

		// Both inputs start disabled until a radio option is checked, so nothing can be entered
		// before a copy type is chosen.
		edtTitle.setEnabled(false);
		folders.setEnabled(false);

		// 1.radio group check
		copy_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// get selected radio button id from radio group
						int id_selected_copy_type = copy_type
								.getCheckedRadioButtonId();

						// map the returned id to a string
						String id_selected_copy_type_str = "";
						// -----------------------------------
						switch (id_selected_copy_type) {
						case R.id.existing_folder:
							id_selected_copy_type_str = R.id.existing_folder
									+ "";
							break;
						case R.id.newfolder:
							id_selected_copy_type_str = R.id.newfolder + "";
							break;
						default:
							break;
						}

						// ------
						if (id_selected_copy_type_str.equals(R.id.newfolder + "")) {
							edtTitle.setEnabled(true);
							folders.setEnabled(false);
						}

						if (id_selected_copy_type_str
								.equals(R.id.existing_folder + "")) {
							folders.setEnabled(true);
							edtTitle.setEnabled(false);
							// The folder list is requested again each time the existing-folder
							// option is checked. The 126 handler clears folderdesc first, so rows
							// do not pile up.
							FolderListFunc();
						}

					}
				});

		// 2. on btnDone click
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// get selected radio button id from radio group
				int id_selected_copy_type = copy_type
						.getCheckedRadioButtonId();

				// map the returned id to a string
				String id_selected_copy_type_str = "";
				// -----------------------------------
				switch (id_selected_copy_type) {
				case R.id.existing_folder:
					id_selected_copy_type_str = R.id.existing_folder + "";
					break;
				case R.id.newfolder:
					id_selected_copy_type_str = R.id.newfolder + "";
					break;
				default:
					break;
				}

				if (id_selected_copy_type_str.equals(R.id.newfolder + "")) {
					// === new_folder block starts

					folder_title = edtTitle.getText().toString().trim();
					// validation
					if (folder_title.length() == 0) {
						edtTitle.setError("Required");
					} else {
						Map<String, String> postValues = new HashMap<String, String>();
						postValues.put("cvid", cv_id);
						postValues.put("folder_title", folder_title);

						BaytServiceManager task = new BaytServiceManager();
						task.progressMsg = "CV Coping...";
						// Tag 127 routes the reply to the CV Copy case of onRequestSuccess or
						// onRequestFailure.
						task.execute("/emp/cv/copy/", 127,
								FolderList.this, "POST", postValues);
					}
					// === new_folder block end
				}

				if (id_selected_copy_type_str
						.equals(R.id.existing_folder + "")) {
					// === existing_folder block starts

					if (folder_id == null || folder_id.equals("0")) {
						Toast.makeText(
								getApplicationContext(),
								"Please Select Folder",
								Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> postValues = new HashMap<String, String>();
						postValues.put("cvid", cv_id);
						postValues.put("folder_id", folder_id);

						BaytServiceManager task = new BaytServiceManager();
						task.progressMsg = "CV Coping...";
						task.execute("/emp/cv/copy/", 127,
								FolderList.this, "POST", postValues);
					}
					// ---- existing_folder block end
				}

			}
		});

		
	}

	// =====================================

	@Override
	public void onRequestSuccess(String result, int tag) {
		switch (tag) {
		case 126: // Get Folder List
		{
			Log.d("key: ", "Get Folder List Successfully " + result);
			// Cleared before refilling, because this request runs again each time the
			// existing-folder option is re-checked.
			folderdesc.clear();
			// A placeholder row with id "0" keeps index 0 as the prompt, and Done rejects that id.
			folderdesc.add(new FolderModel("Shared", "0", getString(R.string.select_folder), "0"));

			try {

				// Main Object
				JSONObject obj_main = new JSONObject(result);
				// Folders Object
				JSONArray json_arr_folder = obj_main.getJSONArray("folders");
				JSONObject obj_folders = json_arr_folder.getJSONArray(0).getJSONObject(0);
								
				// default folders
				JSONArray json_arr_default = obj_folders.getJSONArray("default"); 
				for (int i = 0; i < json_arr_default.length(); i++) {
					JSONObject folderobj = json_arr_default.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					// A suffix naming the group is added to each title, since the spinner shows
					// titles only.
					String foldertitle = folderobj.getString("title")+" (default)";
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Default", folderid, foldertitle, foldercount));
				}
				// custom folders
				JSONArray json_arr_custom = obj_folders.getJSONArray("custom");
				for (int i = 0; i < json_arr_custom.length(); i++) {
					JSONObject folderobj = json_arr_custom.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					String foldertitle = folderobj.getString("title")+" (custome)";
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Custom", folderid, foldertitle, foldercount));
				}

				// shared folders
				JSONArray json_arr_shared = obj_folders.getJSONArray("shared");
				for (int i = 0; i < json_arr_shared.length(); i++) {
					JSONObject folderobj = json_arr_shared.getJSONObject(i);
					String folderid = folderobj.getString("folder_id");
					String foldertitle = folderobj.getString("title")+" (shared)";
					String foldercount = folderobj.getString("count");

					folderdesc.add(new FolderModel("Shared", folderid, foldertitle, foldercount));
				}
				
			} catch (JSONException e) {
				// A malformed reply stops parsing at the failing entry. The rows added so far, at
				// least the placeholder, are still bound by the adapter below.
				e.printStackTrace();
			}
			FolderAdapter folderadapter = new FolderAdapter();
			folders.setAdapter(folderadapter);
			folders.setOnItemSelectedListener(this);

		}
			break;
		case 127: // CV Copy
		{
			Log.d("key: ", "Copy cv Successfully " + result);
			
			try {

				// Main Object
				JSONObject obj = new JSONObject(result);
				// Copy reply shape: {"share_cv":[{"message":...}]}. The message may hold HTML,
				// which Html.fromHtml reduces to plain text for the toast.
				JSONArray json_arr = obj.getJSONArray("share_cv");
				JSONObject obj_new = json_arr.getJSONObject(0);
				String message = obj_new.getString("message");
				Toast.makeText(getApplicationContext(), Html.fromHtml(message).toString(), Toast.LENGTH_LONG).show();
				// The screen closes only when the reply parses; on a JSONException it stays open
				// with no message.
				this.finish();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

		// Failures are only logged. No message is shown, and the inputs keep their state, so Done
		// can be pressed again.
		switch (request_code) {
		case 126: // Folder List
		{
			Log.d("key: ", "Get Folder List Error ");
		}
			break;
		case 127: // CV Copy
		{
			Log.d("key: ", "COPY CV FAIL ");
		}
			break;

		}
	}

	// =====================================
	// Core Functions
	private void FolderListFunc() {
		// Posts to the folder list endpoint with no body values; the reply is handled under tag
		// 126.
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Folder List...";
		task.execute("/emp/folders/list/", 126,
				FolderList.this, "POST", null);
		
	}

	// ===
	// Listener Functions
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Log.d("mydebug", "Spinner Value is: " + view.getTag());
		switch (parent.getId()) {
		case R.id.folders:
			// The folder id is read back from the row view's tag, which the adapter sets to the
			// FolderModel's id, rather than by indexing folderdesc with pos.
			folder_id = (String) view.getTag();
			break;
	
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// =====================================

	// ============================
	// Adapter Classes
	// ============================
	private class FolderAdapter extends BaseAdapter {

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
		public View getDropDownView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_dropdown_item, null);
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);

			textView.setText(folderdesc.get(pos).getFolderTitle());
			textView.setTag(folderdesc.get(pos).getFolderID());

			return convertView;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						android.R.layout.simple_spinner_item, null);
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);

			textView.setText(folderdesc.get(pos).getFolderTitle());
			textView.setTag(folderdesc.get(pos).getFolderID());

			return convertView;
		}
	}
	
	/**
	 * Holder for one spinner row. header records the group (Default, Custom or Shared), but the
	 * spinner shows only the title.
	 */
	public class FolderModel {
		private String folder_id;
		private String folder_title;
		private String folder_count;
		private String header;

		public FolderModel(String header, String folder_id, String folder_title,
				String folder_count) {
			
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

}
