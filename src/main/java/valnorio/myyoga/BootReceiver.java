/*
 * Receives a broadcast and does nothing in response.
 */
package valnorio.myyoga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent i) {

	}
}
