// Stand-in for the old Facebook Android SDK's DialogError (com.facebook.android), which is not
// served: a failure of the login dialog reported to a DialogListener.
package com.facebook.android;

/**
 * No message, error code or failing URL, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
