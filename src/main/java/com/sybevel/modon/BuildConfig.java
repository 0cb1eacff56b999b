package com.sybevel.modon;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
