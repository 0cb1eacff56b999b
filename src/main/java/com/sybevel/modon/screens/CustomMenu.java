package com.sybevel.modon.screens;

import android.widget.PopupWindow;

/**
 * The screens' pop-up menu. Only one menu is on screen at a time, so it is kept here and hidden
 * through the class, e.g. when a screen is left with Back.
 */
public class CustomMenu {

	private static PopupWindow menuWindow;

	public static synchronized void hide() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		menuWindow = null;
	}
}
