/*
 * Feeds the dashboard grid: each tile gets a label from the array, a default icon by position, and
 * then a highlighted icon when its position equals AppModel's grid_pos. Home.isUserLoggedIn and
 * grid_pos are read on every bind, so the grid reflects changes to them only when its views are
 * rebound.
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
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private final String[] mobileValues;

    public ImageAdapter(Context context, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled views are reused; since the icon is set on every path below, a reused view
        // never keeps the previous tile's image.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.modon_grid_item, null);
        }

        // set value into textview
        TextView textView = (TextView) convertView
                .findViewById(R.id.grid_item_label);
        textView.setText(mobileValues[position]);
        
        // Position 5 shows "Log In" while no user is logged in, yet its highlighted icon below is
        // still the logout image.
        if(position == 5 && !Home.isUserLoggedIn())
		{
			textView.setText("Log In");
		}

        // set image based on position
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.grid_item_image);

        String mobile = mobileValues[position];
       
        // Default icons; any position from 5 up falls through to the login icon.
        if (position == 0) {
        	imageView.setImageResource(R.drawable.modon_job_application);
        } else if (position == 1) {
            imageView.setImageResource(R.drawable.modon_info);
        } 
        else if (position == 2) {
            imageView.setImageResource(R.drawable.modon_search);
        } 
        else if (position == 3) {
            imageView.setImageResource(R.drawable.modon_mycvs);
        } 
        else if (position == 4) {
            imageView.setImageResource(R.drawable.modon_notification);
        } 
        
        
        else {
            imageView.setImageResource(R.drawable.modon_login);
        }
         
         // highlight the currently selected item
         if(position==AppModel.getAppModel().grid_pos && position == 0){
             imageView.setImageResource(R.drawable.modon_job_app_on);
         }
         else if(position==AppModel.getAppModel().grid_pos && position == 1){
            imageView.setImageResource(R.drawable.modon_personal_info_on);
        }
         else if(position==AppModel.getAppModel().grid_pos && position == 2){
            imageView.setImageResource(R.drawable.modon_search_on);
        }
         else if(position==AppModel.getAppModel().grid_pos && position == 3){
            imageView.setImageResource(R.drawable.modon_my_cv_on);
        }
         else if(position==AppModel.getAppModel().grid_pos && position == 4){
            imageView.setImageResource(R.drawable.modon_notification_on);
        }
         else if(position==AppModel.getAppModel().grid_pos && position == 5){
            imageView.setImageResource(R.drawable.modon_logout_on);
        }
         
        return convertView;
    }

    @Override
    public int getCount() {
        // The tile count equals the array length; positions past 5 would get the login icon and
        // never a highlight.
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
