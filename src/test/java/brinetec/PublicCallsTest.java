/*
 * Checks the static calls of ActManager and SessionManager, and the accessors of Act, against the
 * bundled data that Device.copied puts on the sdcard. The act checks read each act's XML back
 * through count, so they depend on the files kept in the actions folder.
 */
package brinetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valnorio.myyoga.Device;

/** The public calls that nothing calls yet, on the bundled data copied to the sdcard. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	/**
	 * Keeps only the digits of instance_count by matching the whole text with a DOTALL regex. If
	 * the attribute is missing, nothing matches and the whole XML comes back, so the assertion
	 * fails and shows the file.
	 */
	static String count(String act) throws Exception {
		String xml = new String(Files.readAllBytes(new File("/sdcard/My Yoga/actions/" + act + ".xml").toPath()));
		return xml.replaceAll("(?s).*instance_count=\"(\\d+)\".*", "$1");
	}

	@Test
	public void publicCallsWorkOnTheBundledData() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Device.copied(a);

		// Deleting the file first makes the first addAct create the act, so counting starts at 1.
		// Each add raises the count by one, and delete, which returns true, takes it from 2 back
		// to 1.
		new File("/sdcard/My Yoga/actions/Cobra.xml").delete();
		ActManager.addAct("Cobra", a);
		assertEquals("1", count("Cobra"));
		ActManager.addAct("Cobra", a);
		assertEquals("2", count("Cobra"));
		assertTrue(ActManager.delete(a, "Cobra"));
		assertEquals("1", count("Cobra"));
		assertEquals("floor", ActManager.getActCategories("Cobra", a));
		assertNull(ActManager.getActCategories("Nothing", a));
		assertNull(ActManager.getActInstructions("Nothing", a));

		// The paths are sorted before comparing, and the titles are then asked for in that sorted
		// order.
		String[] paths = SessionManager.getSessionPaths(a);
		Arrays.sort(paths);
		assertArrayEquals(new String[] { "Balance", "Evening", "Morning" }, paths);
		assertArrayEquals(new String[] { "Balance Builder", "Evening Calm", "Morning Flow" },
				SessionManager.getSessionTitles(a, paths));
		assertEquals("Morning Flow", SessionManager.getSessionTitle("Morning", a));

		Act act = new Act("Tree", new ImageView(a), new Handler(), a, 1);
		assertNotNull(act.getActIcon());
		assertEquals("Tree Pose", act.getTitle());
		assertTrue(act.getInstructions().startsWith("Stand on your left leg"));
	}
}
