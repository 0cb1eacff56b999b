/*
 * Holds a fixed, ordered list of six employer menu entries, each pairing a drawable resource id
 * with a string resource id. The constructor fills the list once, and callers read entries by
 * zero-based position, bounded by getEmpDataSourceLength.
 */
package com.sybevel.modon.employer;

import com.sybevel.modon.R;

import java.util.ArrayList;
import java.util.List;

public class EmpDataSource {
	private List<EmpListModel> items = new ArrayList<EmpListModel>();

	/**
	 * Position must lie in 0 to size minus one, so 0..5 here; ArrayList.get throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public EmpListModel getMenuItem(int position) {
		return items.get(position);
	}

	public EmpDataSource() {
			items.add(new EmpListModel( R.drawable.search, R.string.search_cvs));
			items.add(new EmpListModel( R.drawable.jobapplication, R.string.my_jobs));
			items.add(new EmpListModel( R.drawable.personal_info, R.string.personal_info));
			items.add(new EmpListModel( R.drawable.jobpostnew, R.string.post_a_job));
			items.add(new EmpListModel( R.drawable.cv, R.string.savedSearches));
			items.add(new EmpListModel( R.drawable.foldernew, R.string.cv_folder));
	}

	public int getEmpDataSourceLength() {
		 return items.size();
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing EmpDataSource.
	 */
	public class EmpListModel {
		Integer item_icon;
		Integer item_text;

		public EmpListModel(Integer item_icon, Integer item_text) {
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

}
