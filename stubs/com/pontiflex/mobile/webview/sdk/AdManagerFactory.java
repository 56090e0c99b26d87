// Stand-in for the ad SDK's factory (the real SDK can't be had here): its manager shows nothing
// and never holds valid registration data.
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

public class AdManagerFactory {
	public static IAdManager createInstance(Application application) {
		return new IAdManager() {
			public boolean hasValidRegistrationData() {
				return false;
			}

			public void setRegistrationData(String field, String value) {
			}

			public void setRegistrationInterval(int launches) {
			}

			public void setRegistrationMode(RegistrationMode mode) {
			}

			public void startRegistrationActivity() {
			}

			public void startMultiOfferActivity() {
			}
		};
	}
}
