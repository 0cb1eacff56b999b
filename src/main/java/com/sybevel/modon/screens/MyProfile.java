/*
 * onCreate asks CustomActivity for the profile bar, shows the links with no profile yet and
 * requests the profile; each answer replaces profile and rebuilds the screen with showProfile. The
 * bar button drives a two-state cycle kept in isEditing. showEditProfile fills a form from
 * profile, and a second press copies the form back into that same object and sends it. The
 * answer's rebuild then ends editing. Because every switch calls setContentView, the view fields
 * user_image and spopup always point into the layout shown last.
 */
package com.sybevel.modon.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.activities.SlidingPanel;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.UserProfile;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.ImageDownloadService;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile: picture, name, e-mail, phones, address and the counts of saved
 * searches, applications and CVs, followed by the ways to job alerts, stats, recommendations and
 * recommended jobs. The bar's right button switches to editing and then saves (code 9). Tapping
 * the picture offers the camera or the gallery, and the picked picture is uploaded (code 13).
 * Every answer (8, 9 and 13) is the whole profile, its keys at the top level as UserProfile reads
 * them.
 */
public class MyProfile extends CustomActivity implements IHttpRequester {

	/**
	 * Activity request codes for onActivityResult, separate from the server request codes the
	 * IHttpRequester callbacks receive.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;

	/**
	 * Null until the first answer arrives.
	 */
	private UserProfile profile;
	private boolean isEditing = false;
	/**
	 * Set only when a profile row is built. A picture can only be picked from that row, so it is
	 * set by the time onActivityResult uses it.
	 */
	private ImageView user_image;
	private SlidingPanel spopup;
	private Animation animShow, animHide;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getTracker().trackView("My Profile");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// read by CustomActivity.onCreate to show the bar with the edit/save button
		isProfileBar = true;
		super.onCreate(savedInstanceState);

		AppModel.fix_language(screen_title, getString(R.string.my_info), tf);
		editSavebtn.setVisibility(View.VISIBLE);
		// With profile still null this shows only the four links, so the screen can be used while
		// the request runs.
		showProfile();

		// Its answer (code 8) reaches onRequestSuccess, which rebuilds the screen with the data.
		BaytRequestManager.loadProfileDetail(this);
	}

	/**
	 * Rebuilds the profile view from profile.
	 */
	private void showProfile() {
		// Resetting here lets a save's answer, which ends in showProfile, close the form, and
		// makes the next button press edit again.
		isEditing = false;
		// Replacing the whole layout drops the rows of the last build, so calling this again never
		// duplicates them.
		setContentView(R.layout.profile_view);
		AppModel.fix_language(editSavebtn, getString(R.string.edit), tf);

		LinearLayout list = (LinearLayout) findViewById(R.id.profile_item_list);
		if (profile != null) {
			// Inflated against list for its layout parameters but not attached; the addView below
			// adds it first, above the text rows.
			View pictureRow = LayoutInflater.from(this).inflate(R.layout.profile_picture_item, list, false);
			user_image = (ImageView) pictureRow.findViewById(R.id.user_image);
			// With no picture address, the row's image is left as inflated.
			if (!profile.myPictureURL.equals(""))
				new ImageDownloadService().execute(profile.myPictureURL, user_image, null, 8, this);
			pictureRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					spopup.setVisibility(View.VISIBLE);
					spopup.startAnimation(animShow);
				}
			});
			list.addView(pictureRow);

			// Both parts are joined with a space even when one is empty, e.g. first name "A" and
			// an empty last name give "A ".
			addItem(list, R.string.prof_name, profile.firstName + " " + profile.lastName);
			addItem(list, R.string.prof_email, profile.email);
			addItem(list, R.string.prof_contact, joinLines(profile.phone1, profile.phone2));
			String address = joinLines(profile.addressLine1, profile.addressLine2);
			// The no-address text is shown only when both address lines are empty.
			addItem(list, R.string.prof_address, address.equals("") ? getString(R.string.no_address) : address);
			addItem(list, R.string.savedSearches, Integer.toString(profile.mySavedSearches));
			addItem(list, R.string.job_applications, Integer.toString(profile.myJobApplications));
			addItem(list, R.string.my_cv, Integer.toString(profile.myCVs));
		}

		addLink(list, R.string.jobs_alerts, new Intent(this, JobAlerts.class));
		addLink(list, R.string.my_stats, new Intent(this, MyStats.class));
		addLink(list, R.string.my_recommendations, new Intent(this, MyRecommendation.class));
		Intent recommended = new Intent(this, JobsList.class);
		// The same extra, 1, is what the recommended-job notification gives JobsList.
		recommended.putExtra("request_code", 1);
		addLink(list, R.string.recommended_jobs, recommended);

		spopup = (SlidingPanel) findViewById(R.id.popup_window_profile);
		// Hidden until the picture row is tapped. It is looked up again on each rebuild because
		// setContentView replaced the last panel.
		spopup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		setSlidingLayoutButtons();
	}

	/**
	 * Empty parts are dropped so no blank line appears: ("050", "") gives "050", ("a", "b") gives
	 * "a\nb", and two empty strings give "".
	 */
	private String joinLines(String first, String second) {
		if (first.equals("")) return second;
		if (second.equals("")) return first;
		return first + "\n" + second;
	}

	private void addItem(LinearLayout list, int heading, String text) {
		View row;
		// Languages other than English get their own row layout; both layouts must hold the same
		// two TextView ids.
		if (AppModel.getAppModel().isLanguageEnglish())
			row = LayoutInflater.from(this).inflate(R.layout.profile_view_item, list, false);
		else
			row = LayoutInflater.from(this).inflate(R.layout.ar_profile_view_item, list, false);
		AppModel.fix_language((TextView) row.findViewById(R.id.profile_item_heading), getString(heading), tf);
		AppModel.fix_language((TextView) row.findViewById(R.id.profile_item_text), text, tf);
		list.addView(row);
	}

	private void addLink(LinearLayout list, int name, final Intent target) {
		View row = LayoutInflater.from(this).inflate(R.layout.profile_view_list_item_name, list, false);
		AppModel.fix_language((TextView) row.findViewById(R.id.profile_item_name), getString(name), tf);
		// The same Intent object is started on every tap.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(target);
			}
		});
		list.addView(row);
	}

	/**
	 * Each panel button first hides the panel with the hide animation, then runs its action.
	 */
	private void setSlidingLayoutButtons() {
		Button btn_camara = (Button) findViewById(R.id.btn_camara);
		btn_camara.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				spopup.setVisibility(View.GONE);
				spopup.startAnimation(animHide);
				// Without an output extra the camera returns only a small bitmap, in the "data"
				// extra that onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});
		Button btn_gallary = (Button) findViewById(R.id.btn_gallary);
		btn_gallary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				spopup.setVisibility(View.GONE);
				spopup.startAnimation(animHide);
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
			}
		});
		Button cancel_cv = (Button) findViewById(R.id.cancel_cv);
		cancel_cv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				spopup.setVisibility(View.GONE);
				spopup.startAnimation(animHide);
			}
		});
	}

	/**
	 * Only reached through onClick, whose guard makes sure profile is loaded.
	 */
	private void showEditProfile() {
		isEditing = true;
		setContentView(R.layout.profile_edit);
		AppModel.fix_language(editSavebtn, getString(R.string.save), tf);
		((EditText) findViewById(R.id.profile_first_name)).setText(profile.firstName);
		((EditText) findViewById(R.id.profile_last_name)).setText(profile.lastName);
		((EditText) findViewById(R.id.profile_email)).setText(profile.email);
		((EditText) findViewById(R.id.profile_phone1)).setText(profile.phone1);
		((EditText) findViewById(R.id.profile_phone2)).setText(profile.phone2);
		((EditText) findViewById(R.id.profile_address1)).setText(profile.addressLine1);
		((EditText) findViewById(R.id.profile_address2)).setText(profile.addressLine2);
	}

	/**
	 * The bar's right button: edit, or save while editing. It does nothing before the profile has
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		// Any other view routed here is ignored. So is the button before the first answer, because
		// both branches need profile.
		if (v != editSavebtn || profile == null)
			return;
		if (!isEditing) {
			showEditProfile();
		} else {
			// The form is copied into the loaded profile object itself, and that object is what
			// updateProfileDetail is given.
			profile.firstName = ((EditText) findViewById(R.id.profile_first_name)).getText().toString();
			profile.lastName = ((EditText) findViewById(R.id.profile_last_name)).getText().toString();
			profile.email = ((EditText) findViewById(R.id.profile_email)).getText().toString();
			profile.phone1 = ((EditText) findViewById(R.id.profile_phone1)).getText().toString();
			profile.phone2 = ((EditText) findViewById(R.id.profile_phone2)).getText().toString();
			profile.addressLine1 = ((EditText) findViewById(R.id.profile_address1)).getText().toString();
			profile.addressLine2 = ((EditText) findViewById(R.id.profile_address2)).getText().toString();
			// The answer (code 9) replaces profile and rebuilds the view, which ends editing.
			BaytRequestManager.updateProfileDetail(this, profile);
		}
	}

	/**
	 * A picture from the camera comes as the "data" extra, one from the gallery as a content
	 * address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves everything as it was.
		if (resultCode != RESULT_OK)
			return;
		Bitmap picture = null;
		if (requestCode == CAMERA_REQUEST) {
			picture = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == GALLERY_REQUEST) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream gives null for content that isn't an image, and then nothing is
				// uploaded.
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (picture != null) {
			// The new bitmap travels in profile to the upload, and the picture shows at once,
			// before the answer (code 13) comes.
			profile.picture = picture;
			user_image.setImageBitmap(picture);
			BaytRequestManager.updateProfilePic(this, profile);
		}
	}

	/**
	 * The sign-in answer (code 0) that a sign-in after an expired session hands here is no profile;
	 * the profile request is sent again after it.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		if (request_code == 0)
			return;
		try {
			// A malformed answer keeps the old profile and screen.
			profile = new UserProfile(new JSONObject(jsonRep));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// While editing, this closes the form, so a save's answer shows the saved profile.
		showProfile();
	}

	/**
	 * Failures are ignored; while editing, the form stays open.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}
}
