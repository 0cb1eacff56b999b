/*
 * Feeds a grid of tiles, each built from the shared grid item layout with its label from the given
 * array and an icon chosen by position. Home.isUserLoggedIn is read on every bind to decide the
 * sixth tile's label.
 */
package com.sybevel.modon.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.screens.Home;

public class EmpAdapter extends BaseAdapter {
    private Context context;
    /**
     * One label per tile; its length is the tile count and positions index into it directly.
     */
    private final String[] mobileValues;

    public EmpAdapter(Context context, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a null convertView is inflated; a recycled view is reused, and both label and icon
        // are reset below so it shows no stale content.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.modon_grid_item, null);
        }

        // set value into textview
        TextView textView = (TextView) convertView
                .findViewById(R.id.grid_item_label);
        textView.setText(mobileValues[position]);
        
        // Position 5 reads "Log In" instead of its array label while no user is logged in; with
        // the six dashboard labels, "Log Out" becomes "Log In".
        if(position == 5 && !Home.isUserLoggedIn())
		{
			textView.setText("Log In");
		}
        

        // set image based on position
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.grid_item_image);

        String mobile = mobileValues[position];
       
        if (position == 0) {
            imageView.setImageResource(R.drawable.modon_emp_myjob);
        } else if (position == 1) {
            imageView.setImageResource(R.drawable.modon_emp_savecv);
        } 
        else if (position == 2) {
            imageView.setImageResource(R.drawable.modon_search);
        } 
        else if (position == 3) {
            imageView.setImageResource(R.drawable.modon_emp_postcv);
        } 
        else if (position == 4) {
            imageView.setImageResource(R.drawable.modon_info);
        } 
        
        
        else {
            // Every position from 5 up gets the folder icon.
            imageView.setImageResource(R.drawable.modon_emp_folder);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mobileValues.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
