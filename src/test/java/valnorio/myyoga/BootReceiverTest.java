/*
 * Checks that exactly one receiver, BootReceiver, is registered for boot-completed, and that
 * delivering that broadcast starts no activity.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boot receiver is registered and does nothing by design. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	@Test
	public void bootIsReceivedAndChangesNothing() {
		Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(boot);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof BootReceiver);
		// After sending the broadcast and idling the looper, the boot intent is still the only
		// broadcast on record, so the receiver sent nothing further.
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
