package com.sybevel.modon.common;

/**
 * Implemented by the screens that start a BaytServiceManager request. The service calls back on
 * the UI thread with the request code the request was started with.
 */
public interface IHttpRequester {

	/**
	 * The request answered 200/201/204; jsonRep is the response body after fixJsonResult.
	 */
	public void onRequestSuccess(String jsonRep, int request_code);

	/**
	 * error_code is the HTTP status, or 0 when no response was received.
	 */
	public void onRequestFailure(int error_code, int request_code);
}
