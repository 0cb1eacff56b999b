/*
 * Shows a file browser inside a LinearLayout: a path label over a list of the current folder's
 * entries. setDir rebuilds the shown names and the paths list side by side, so a row's position
 * finds its file in paths. onItemClick either calls setDir again for a readable folder or hands
 * the File to the listener. The constructor lists external storage at once, so the listener can
 * only be set after the first listing.
 */
package com.sybevel.modon.screens;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a folder, starting at the device's storage. A tapped folder is opened in
 * place ("../" goes up); a tapped file, or a folder that cannot be read, is reported to the
 * registered IFolderItemListener.
 */
public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	private IFolderItemListener folderListener;
	private String currentPath;
	// Full paths of the rows, in the order they are listed.
	private List<String> paths;
	private TextView pathView;
	private ListView listView;

	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.folderview, this);
		pathView = (TextView) findViewById(R.id.path);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		setDir(Environment.getExternalStorageDirectory().getPath());
	}

	public void setIFolderItemListener(IFolderItemListener folderItemListener) {
		this.folderListener = folderItemListener;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setDir(String dirPath) {
		File dir = new File(dirPath);
		currentPath = dir.getPath();
		pathView.setText(currentPath);

		List<String> names = new ArrayList<String>();
		paths = new ArrayList<String>();
		// The root has no parent and so no ../ row; in any other folder that row is always first
		// and points to the parent.
		if (dir.getParent() != null) {
			names.add("../");
			paths.add(dir.getParent());
		}
		// listFiles gives null for a folder that cannot be listed; it is then shown empty.
		File[] files = dir.listFiles();
		if (files != null) {
			// File sorts by its path name, so folders and files are mixed in one order.
			Arrays.sort(files);
			for (File file : files) {
				names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				paths.add(file.getPath());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.row, R.id.rowtext, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, a tap on a file or on an unreadable folder does nothing.
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			if (file.canRead()) {
				setDir(file.getPath());
			} else if (folderListener != null) {
				folderListener.OnCannotFileRead(file);
			}
		} else if (folderListener != null) {
			folderListener.OnFileClicked(file);
		}
	}

	public interface IFolderItemListener {
		void OnCannotFileRead(File file);

		void OnFileClicked(File file);
	}
}
