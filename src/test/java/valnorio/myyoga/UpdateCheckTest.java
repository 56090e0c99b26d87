/*
 * Tests SessionList's session-list update against a local UpdateServer that serves
 * classesmanager.xml and a zip from the data folder. Each test starts a fresh server on a free
 * port. setUp points the JVM's http.proxyHost and http.proxyPort at that server, and tearDown
 * stops it and clears both properties. Tests open SessionList and trigger a check from the update
 * button, menu item 8, or an old last-check time. dialogSaying() then waits for the dialog with
 * the expected message before its buttons are pressed.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vendorserver.UpdateServer;

/** The session-list update against the vendor's server stand-in, reached through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	Application app;
	UpdateServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Device.copied runs before any SessionList is opened, so each screen reads the same
		// starting data; the local list has 4 rows.
		Device.copied(app);
		// Port 0 lets the system choose a free port, which port() reports.
		server = new UpdateServer(new File("stubs/vendorserver/data"), 0);
		proxy(server.port());
	}

	@After
	public void tearDown() {
		// Clearing the proxy properties keeps later tests in the same JVM from being sent to a
		// stopped server.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		// HTTP clients that honor these JVM properties send requests for the vendor host to the
		// local server, whatever host name the app uses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static SessionList open() {
		return Robolectric.buildActivity(SessionList.class).setup().get();
	}

	static int rows(SessionList list) {
		return ((ListView) list.findViewById(R.id.sessionlist)).getAdapter().getCount();
	}

	/** Waits for the app's answer dialog with this message. */
	static AlertDialog dialogSaying(SessionList list, int message) {
		// The message is compared with the string resource text; String.valueOf turns a missing
		// message into "null", so the wait continues instead of failing on null.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& list.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateButtonDownloadsTheNewListAndKeepsTheInstalledStates() throws Exception {
		SessionList list = open();
		list.findViewById(R.id.update).performClick();
		// Accepting the positive button starts the download; the list then grows from 4 to 5 rows.
		dialogSaying(list, R.string.classUpdateMasseger).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> rows(list) == 5);
		assertEquals("Full Stretch", SessionListTest.rowText(list, 4, R.id.sessionname));
		assertEquals("free download", SessionListTest.rowText(list, 4, R.id.state));
		// Row 0 keeps its installed state and row 3 shows upgrade, so the merge kept the states
		// already on the device.
		assertEquals(list.getString(R.string.installed), SessionListTest.rowText(list, 0, R.id.state));
		assertEquals(list.getString(R.string.upgrade), SessionListTest.rowText(list, 3, R.id.state));
		assertTrue(new File("/sdcard/My Yoga/images/icon_session_Stretch.icon").exists());
		String saved = new String(Files.readAllBytes(new File(FileTool.CLASS_MANAGER_PATH).toPath()));
		// The manager file saved on the device now carries the downloaded versionCode 2.
		assertTrue(saved.contains("versionCode=\"2\""));
	}

	@Test
	public void upToDateListSaysSoFromTheMenu() throws Exception {
		File local = new File(FileTool.CLASS_MANAGER_PATH);
		// Raising the local versionCode from 1 to 2 makes it equal to the server's, and the server
		// answers rc YES only for a strictly greater code, so the check finds nothing new.
		Files.write(local.toPath(), new String(Files.readAllBytes(local.toPath())).replace("versionCode=\"1\"", "versionCode=\"2\"").getBytes());
		SessionList list = open();
		shadowOf(list).clickMenuItem(8);
		dialogSaying(list, R.string.masseger);
		assertEquals(4, rows(list));
	}

	@Test
	public void unreachableServerShowsTheError() throws Exception {
		// The socket takes a free port and is closed at once, leaving a port with no listener, so
		// the app's request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxy(closed.getLocalPort());
		}
		SessionList list = open();
		list.findViewById(R.id.update).performClick();
		dialogSaying(list, R.string.errormassger);
		assertEquals(4, rows(list));
	}

	@Test
	public void aWeekAfterTheLastCheckOpeningTheListAsksByItself() {
		app.getSharedPreferences("checktime", 0).edit()
				.putLong("prevCheckTime", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		SessionList list = open();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button declines the update, so the list keeps its 4 rows.
		dialogSaying(list, R.string.classUpdateMasseger).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(list));
	}
}
