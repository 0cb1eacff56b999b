// Stand-in for the old Facebook Android SDK's FacebookError (com.facebook.android), which is not
// served: an error reported by Facebook to a DialogListener.
package com.facebook.android;

/**
 * No message, type or code, unlike the SDK's FacebookError.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
