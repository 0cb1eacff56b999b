package com.sybevel.modon.employer;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.screens.Home;

/** Signs the seeded employer in as a returning user: credentials kept, Home signs in with them. */
public abstract class EmployerTestCase extends ModonTestCase {
	protected void signInEmployer() {
		saveCredentials("acme_hr", "employer1");
		start(Home.class);
		waitUntil(() -> Home.isEmployer);
	}
}
