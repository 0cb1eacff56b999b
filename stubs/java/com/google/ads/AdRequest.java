// Stand-in for AdMob's AdRequest (com.google.ads), which is not served: a request for an ad, with
// no targeting.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
