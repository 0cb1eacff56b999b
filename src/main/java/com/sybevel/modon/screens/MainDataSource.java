/*
 * Builds the home menu as an ordered list of icon and label resource id pairs, read back by
 * position through getMenuItem and sized by getMainDataSourceLength. The list is fixed once, at
 * construction, from the login state Home reports at that moment.
 */
package com.sybevel.modon.screens;

import com.sybevel.modon.R;

import java.util.ArrayList;
import java.util.List;

public class MainDataSource {
	private List<HomeListModel> items = new ArrayList<HomeListModel>();
	
	public HomeListModel getMenuItem(int position) {
		return items.get(position);
	}
	public MainDataSource() {
		items.add(new HomeListModel(R.drawable.search, R.string.job_search));
		items.add(new HomeListModel(R.drawable.jobapplication, R.string.job_applications));
		items.add(new HomeListModel(R.drawable.personal_info, R.string.personal_info));
		items.add(new HomeListModel(R.drawable.cv, R.string.my_cv));
		items.add(new HomeListModel(R.drawable.setting, R.string.settings));
		items.add(new HomeListModel(R.drawable.signout, R.string.sign_out));
		// The employer entry is appended as the seventh item when no user is logged in, or when
		// the logged-in user is an employer; a logged-in non-employer gets only six items.
		if (!Home.isUserLoggedIn())
			items.add(new HomeListModel(R.drawable.personal_info, R.string.employer));
		if (Home.isUserLoggedIn() && Home.isEmployer)
			items.add(new HomeListModel(R.drawable.personal_info, R.string.employer));
	}
	
	public class HomeListModel {
		Integer item_icon;
		Integer item_text;
		
		public HomeListModel(Integer item_icon, Integer item_text) {
			this.item_icon = item_icon;
			this.item_text = item_text;
		}

		public Integer getItem_icon() {
			return item_icon;
		}

		public void setItem_icon(Integer item_icon) {
			this.item_icon = item_icon;
		}

		public Integer getItem_text() {
			return item_text;
		}

		public void setItem_text(Integer item_text) {
			this.item_text = item_text;
		}

		
	}
	
	
	public int getMainDataSourceLength()
	{
		return items.size();
	}
	

}
