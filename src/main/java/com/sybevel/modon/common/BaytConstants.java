package com.sybevel.modon.common;

/**
 * Values shared by all screens.
 */
public class BaytConstants {

	/**
	 * GCM registration id of this device; "" until the device is registered. The job seeker and
	 * employer registrations send it as android_registration_id.
	 */
	public static String reg_id = "";

	/**
	 * Permissions asked for on Facebook authorize: the profile fields and friends' workplaces that
	 * SocialMedia reads, and posting to the wall.
	 */
	public static final String[] facebook_permissions = { "email", "user_birthday", "user_location",
			"user_work_history", "friends_work_history", "publish_stream" };
}
