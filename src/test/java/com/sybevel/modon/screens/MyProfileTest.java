/*
 * Robolectric test of the profile screen reached from Home. It checks the seven detail rows, edits
 * the phone number and attaches a camera photo. It then opens a fresh screen to confirm that both
 * changes come back from the fake server. The helpers read the screen's state defensively, so
 * waitUntil can poll them before the views exist.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyProfileTest extends ModonTestCase {

	/** The texts of the profile's detail rows, in order. */
	private static List<String> details(Activity a) {
		List<String> texts = new ArrayList<String>();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.profile_item_list);
		// A missing list gives an empty result and rows without a text view are skipped, so the
		// size check passes only once all seven detail rows are built.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.profile_item_text);
			if (t != null)
				texts.add(t.getText().toString());
		}
		return texts;
	}

	private static int pictureWidth(Activity a) {
		ImageView v = (ImageView) a.findViewById(R.id.user_image);
		Drawable d = v == null ? null : v.getDrawable();
		// Zero stands for no view, no drawable or a drawable that isn't a bitmap, so polling for
		// 40 waits for the decoded photo.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void showsTheProfileSavesAPhoneAndAPicture() throws Exception {
		Home home = signIn(SEEKER, SEEKER_PASSWORD);
		home.findViewById(R.id.personal_infoArea).performClick();
		MyProfile profile = start(MyProfile.class, nextStarted(home));
		waitUntil(() -> details(profile).size() == 7);
		assertEquals(Arrays.asList("Sami Haddad", SEEKER, "+971 50 123 4567", "Al Barsha 1\nDubai", "2", "2", "1"), details(profile));

		// The same button first opens editing and then saves.
		profile.findViewById(R.id.rightBlackButton).performClick();
		((EditText) profile.findViewById(R.id.profile_phone1)).setText("+971 55 000 1111");
		profile.findViewById(R.id.rightBlackButton).performClick();
		waitUntil(() -> details(profile).contains("+971 55 000 1111"));

		((LinearLayout) profile.findViewById(R.id.profile_item_list)).getChildAt(0).performClick();
		profile.findViewById(R.id.btn_camara).performClick();
		Intent camera = nextStarted(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40 by 30 bitmap; its width of 40 identifies it when the picture is read back.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Delivers the photo the way a camera thumbnail arrives, in the "data" extra.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> api.store.find("pictures", "userId", "1") != null);

		// A new screen instance, so the phone at index 2 and the picture come from the server, not
		// from the edited views.
		MyProfile again = start(MyProfile.class);
		waitUntil(() -> pictureWidth(again) == 40 && details(again).size() == 7);
		assertEquals("+971 55 000 1111", details(again).get(2));
	}
}
