// Stand-in for the ad banner that four screens create (the ad service is not rebuilt here): it
// shows no ad.
package valnorio.myyoga;

import android.app.Activity;

public class ComAd {
	public ComAd(Activity activity) {
	}
}
