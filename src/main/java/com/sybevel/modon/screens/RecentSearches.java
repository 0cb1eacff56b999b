/*
 * Shows the in-memory recent-search list from AppModel and hands the tapped search back to the
 * calling screen as an activity result. onCreate applies the stored language, then either binds
 * the list through RecentSearchesAdapter or swaps in the empty layout. Each row carries its list
 * position as a tag and sends clicks to onClick, which reads that entry back and returns searchKey
 * and regionIso. Clearing the history empties the shared list and switches to the empty layout,
 * after which onClick returns RESULT_CANCELED. A fast downward swipe also closes the screen with
 * RESULT_CANCELED.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.SavedSearches;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Locale;

public class RecentSearches extends Activity implements
        View.OnClickListener, GestureDetector.OnGestureListener {
	RecentSearchesAdapter adapter;
    private Typeface tf;
    private ListView list = null;
    private ImageButton clearHistory = null;
    private ImageView gripper = null;
	/**
	 * Set to true once the empty layout is shown; onClick uses it to pick RESULT_CANCELED and to
	 * skip reading the list.
	 */
	boolean isEmpty = false;
	private GestureDetector gestureScanner;
    /**
     * A fling closes the screen only if it travels more than 120 px downward and its vertical
     * speed exceeds 200 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onResume() {
		super.onResume();
		// force update language
		updateLangLocale();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Recent Searches");
	}

	/**
	 * Reads preferredLanguage (default "en"), stores it in the shared AppModel, then makes it the
	 * JVM default locale and the base context's resource locale. For example, a stored "ar"
	 * produces new Locale("ar").
	 */
	private void updateLangLocale() {
		// Update layout according to language
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = mySharedPreferences
				.getString("preferredLanguage", "en");
		Locale myLocale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The locale must be set before setContentView so that the layout and strings resolve in
		// the chosen language.
		updateLangLocale();
        tf = Farsi.GetFarsiFont(this);
        if (Build.VERSION.SDK_INT >= 7) {
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        // This detector gets its touch events from onTouchEvent and reports gestures back to this
        // activity's callbacks.
        gestureScanner = new GestureDetector(this);

        setContentView(R.layout.recent_list);
        list = (ListView) findViewById(R.id.listview);
        clearHistory = (ImageButton) findViewById(R.id.btn_clearHistory);

        if(AppModel.getAppModel().recentSearches!=null && AppModel.getAppModel().recentSearches.size()>0)
        {
            // The adapter wraps the shared list itself, not a copy, so row positions map straight
            // to indexes in AppModel.getAppModel().recentSearches.
            RecentSearchesAdapter adapter = new RecentSearchesAdapter(this, R.layout.recent_list_item, AppModel.getAppModel().recentSearches);
            list.setAdapter(adapter);

            clearHistory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // delete saved searches
                    AppModel.getAppModel().recentSearches.clear();
                    // Replacing the content view removes the list and its adapter from the screen
                    // after the shared list has been cleared.
                    ShowEmptyView();
                }
            });
        }
        else
        {
            ShowEmptyView();
        }

    }

	/**
	 * Replaces the whole content view, so the list and clear button are no longer shown. The
	 * message is first styled by AppModel.fix_language with the loaded font, then passed through
	 * Farsi.Convert before display.
	 */
	private void ShowEmptyView() {
		isEmpty = true;
		setContentView(R.layout.empty_layout);
		TextView msg = (TextView) findViewById(R.id.diplayMessage);
		String title_str = getString(R.string.txt_no_recent_searches);
		AppModel.fix_language(msg, title_str, tf);
		msg.setText(Farsi.Convert(title_str));

		gripper = (ImageView) findViewById(R.id.gripper);
		gripper.setVisibility(View.VISIBLE);
	}

    @Override
    public void onClick(View v)
    {
        Object tag=v.getTag();
        int result = isEmpty? RESULT_CANCELED: RESULT_OK;
        Intent data = new Intent();
        if (!isEmpty) {
        	// The tag is the row position stored by getView, so tapping the third row reads
        	// recentSearches.get(2).
        	SavedSearches searchItem = AppModel.getAppModel().recentSearches
				.get((Integer) tag);
        	data.putExtra("searchKey", searchItem.searchKey);
        	data.putExtra("regionIso", searchItem.region);
        }
        // When this screen runs inside a parent activity, the result is set on the parent instead.
        if (getParent() == null) {
            setResult(result, data);
        } else {
            getParent().setResult(result, data);
        }
        finish();
    }

    class RecentSearchesAdapter extends ArrayAdapter<SavedSearches> {
        public RecentSearchesAdapter(Context context, int textViewResourceId, ArrayList<SavedSearches> items) {
            super(context, textViewResourceId, items);
        }
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // Reuses the recycled row when one is given and inflates a new one only when
            // convertView is null.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.recent_list_item,
                        null);
            }

            TextView searchDetail = (TextView) row.findViewById(R.id.searchDetail);
            TextView searchResults = (TextView) row.findViewById(R.id.searchResults);

            SavedSearches rowItem = getItem(position);
			String searchText = rowItem.searchKey;
			// The region is appended only when it is non-null and non-empty. A key "engineer" with
			// region code X becomes "engineer in " followed by getRegionName(X).
			if(rowItem.region != null && !rowItem.region.equals(""))
			{
				searchText = searchText
						+ " in "
						+ AppModel.getAppModel().getRegionName(
								rowItem.region);
			}
            searchDetail.setText(searchText);
            searchResults.setText(Integer.toString(rowItem.totalResults) + " results");
            // The context is the RecentSearches instance passed in onCreate, so every row click
            // reaches its onClick.
            row.setOnClickListener((View.OnClickListener) getContext());
            // The tag is reset on every bind because a recycled row still carries the position of
            // the item it last showed.
            row.setTag(position);

            return row;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureScanner.onTouchEvent(me);
    }

    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the detector keeps receiving the later motion
        // events that make up a fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            // a downward swipe closes the screen
            if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Intent data = new Intent();
                if (getParent() == null) {
                    setResult(Activity.RESULT_CANCELED, data);
                } else {
                    getParent().setResult(Activity.RESULT_CANCELED, data);
                }
                finish();

            }

        } catch (Exception e) {
        }

        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

}
