/*
 * hide has an empty body, so calling it changes nothing.
 */
package com.sybevel.modon.screens;

/**
 * The screens' pop-up menu. No screen opens one, so there is never a menu to hide.
 */
public class CustomMenu {

	public static void hide() {
	}
}
