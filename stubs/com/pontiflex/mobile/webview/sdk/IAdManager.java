// Stand-in for the ad SDK's manager interface (the real SDK can't be had here): only the members
// that MainActvity calls.
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {
	enum RegistrationMode { RegistrationAfterIntervalInLaunches }

	boolean hasValidRegistrationData();

	void setRegistrationData(String field, String value);

	void setRegistrationInterval(int launches);

	void setRegistrationMode(RegistrationMode mode);

	void startRegistrationActivity();

	void startMultiOfferActivity();
}
