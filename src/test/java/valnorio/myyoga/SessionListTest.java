/*
 * Follows the session list from the home screen's Sessions button. It covers the notice shown with
 * no sdcard, the first copy of the bundled data, each row's state, and what a tap does on
 * installed, not-downloaded, upgradable and plug-in sessions. installPlugin fakes a plug-in by
 * writing a small apk with its own assets and registering it with the shadow package manager. Most
 * tests begin with openList, which copies the data first.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** From the Sessions button to the session list and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Copies the bundled data first, so the list reads the copied session files.
	 */
	SessionList openList() {
		Device.copied(app);
		return Robolectric.buildActivity(SessionList.class).setup().get();
	}

	static String rowText(SessionList list, int row, int id) {
		return AsanaLibraryTest.text(AsanaLibraryTest.row(list, R.id.sessionlist, row), id);
	}

	/**
	 * Clicks through the list's item-click path with no view, then idles the looper so that any
	 * dialog or activity the tap posts is ready to be read.
	 */
	static void tapRow(SessionList list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.sessionlist);
		lv.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A session plug-in as the host installs it: a package whose apk holds its own "My Yoga" assets. */
	void installPlugin(String pkg, int versionCode, String session) throws Exception {
		// The apk is a zip written by hand: directory entries first, then a class file holding one
		// Cobra act of 6000 ms, then its text file. The session name serves as both the file name
		// and the class's mName.
		File apk = File.createTempFile(pkg, ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String dir : new String[] { "assets/", "assets/My Yoga/", "assets/My Yoga/classes/",
					"assets/My Yoga/classes/default/", "assets/My Yoga/laug/", "assets/My Yoga/laug/default/" })
				zip.putNextEntry(new ZipEntry(dir));
			zip.putNextEntry(new ZipEntry("assets/My Yoga/classes/default/" + session + ".xml"));
			zip.write(("<yoga_class mName=\"" + session + "\"><act><act_name>Cobra</act_name>"
					+ "<runningTime>6000</runningTime></act></yoga_class>").getBytes());
			zip.putNextEntry(new ZipEntry("assets/My Yoga/laug/default/" + session + "_l.xml"));
			zip.write(("<act_l><title>" + session + "</title><Instructions>Twist gently.</Instructions></act_l>").getBytes());
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// The package shares the app's user id, and its source dirs point at the temp apk, so the
		// plug-in's assets can be read from that file.
		info.sharedUserId = "valnorio.myyoga";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void noSdcardShowsOnlyTheNotice() {
		// With the sdcard removed, the tap only shows a dialog titled Sdcard Not able and starts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActvity a = MainActvityTest.launch();
		a.findViewById(R.id.sessionmanager).performClick();
		assertEquals("Sdcard Not able", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void firstTapCopiesTheDataThenLaterTapsOpenTheListAtOnce() {
		// On a fresh sdcard the first tap shows a dialog while the copy runs on the app's own
		// thread. waitFor runs the looper until the list has been started.
		Device.fresh();
		MainActvity a = MainActvityTest.launch();
		a.findViewById(R.id.sessionmanager).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Device.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SessionList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File("/sdcard/My Yoga/classmanager/classesmanager.xml").exists());
		assertTrue(new File("/sdcard/My Yoga/images/Cobra_1.act").exists());
		assertTrue(new File("/sdcard/My Yoga/musics/Cobra_start.m").exists());
		// The copy leaves the class manager, image and music files on the sdcard and sets the
		// boxIsMoveData flag, so the second tap starts the list at once.
		assertTrue(MainActvity.boxIsMoveData(a));

		a.findViewById(R.id.sessionmanager).performClick();
		assertEquals(SessionList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsEachSessionWithItsState() {
		SessionList list = openList();
		// There are four rows: Morning and Evening are installed, row 2 is a free download and row
		// 3 offers an upgrade. The extra line joins the act count, minutes and size, as in 3
		// asanas, 1 mins, 120KB.
		assertEquals(4, ((ListView) list.findViewById(R.id.sessionlist)).getAdapter().getCount());
		assertEquals("Morning Flow", rowText(list, 0, R.id.sessionname));
		assertEquals("Wake up and stretch", rowText(list, 0, R.id.title));
		assertEquals("3 asanas, 1 mins, 120KB", rowText(list, 0, R.id.extr));
		assertEquals(list.getString(R.string.installed), rowText(list, 0, R.id.state));
		assertEquals("free download", rowText(list, 2, R.id.state));
		assertEquals(list.getString(R.string.upgrade), rowText(list, 3, R.id.state));
	}

	@Test
	public void installedSessionOpensTheSessionScreen() {
		SessionList list = openList();
		tapRow(list, 1);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(SessionActvity.class.getName(), i.getComponent().getClassName());
		// The session screen gets the session's file name under sessioneName and its title under
		// sessionTitle.
		assertEquals("Evening", i.getStringExtra("sessioneName"));
		assertEquals("Evening Calm", i.getStringExtra("sessionTitle"));
	}

	@Test
	public void notDownloadedSessionLeadsToTheMarketAndHomepage() {
		SessionList list = openList();
		// A not-downloaded row first asks for confirmation. Its positive button leads to a
		// two-item list, and the first item opens the plug-in's market page.
		tapRow(list, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(0);
		assertEquals("https://market.android.com/details?id=valnorio.yogaplug.twist&feature=search_result",
				shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void upgradeDialogContinuesIntoTheSessionAndKeepsTheManual() {
		SessionList list = openList();
		// An upgradable row opens a three-item list, and item 2 goes on into the session as it
		// stands.
		tapRow(list, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(2);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(SessionActvity.class.getName(), i.getComponent().getClassName());
		assertEquals("Balance", i.getStringExtra("sessioneName"));

		tapRow(list, 3);
		// A second tap followed by the positive button opens the download-and-installation page
		// instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(list).getNextStartedActivity().getDataString()
				.startsWith("http://www.vendor.example/plugin-download-and-installation.php"));
	}

	@Test
	public void installedPluginIsInitialisedFromItsOwnAssets() throws Exception {
		// With a matching plug-in installed, the Twist row reads uninite. Tapping it copies the
		// plug-in's class file to the sdcard and records its file name, version and package in the
		// class manager, and the row then reads installed.
		installPlugin("valnorio.yogaplug.twist", 1, "Twist");
		SessionList list = openList();
		assertEquals(list.getString(R.string.uninite), rowText(list, 2, R.id.state));
		tapRow(list, 2);
		Device.waitFor(() -> list.getString(R.string.installed).equals(rowText(list, 2, R.id.state)));
		assertTrue(new File("/sdcard/My Yoga/classes/default/Twist.xml").exists());
		String saved = new String(Files.readAllBytes(new File(FileTool.CLASS_MANAGER_PATH).toPath()));
		assertTrue(saved.contains("<fileName>Twist</fileName>"));
		// Whitespace is stripped so that the version and package tags are found side by side,
		// however the saved XML is indented.
		assertTrue(saved.replaceAll("\\s", "").contains("<installedVersion>1</installedVersion><pakagename>valnorio.yogaplug.twist"));
	}

	@Test
	public void boughtPluginCopiesNothingWithoutPurchase() throws Exception {
		// Even with the Balance plug-in installed and its class file removed, five seconds of
		// looper time copy nothing and the row stays uninite.
		installPlugin("valnorio.yogaplug.balance", 3, "Balance");
		SessionList list = openList();
		new File("/sdcard/My Yoga/classes/default/Balance.xml").delete();
		assertEquals(list.getString(R.string.uninite), rowText(list, 3, R.id.state));
		tapRow(list, 3);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertFalse(new File("/sdcard/My Yoga/classes/default/Balance.xml").exists());
		assertEquals(list.getString(R.string.uninite), rowText(list, 3, R.id.state));
	}

	@Test
	public void addedPluginPackageMarksItsSessionUninite() throws Exception {
		SessionList list = openList();
		installPlugin("valnorio.yogaplug.twist", 1, "Twist");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:valnorio.yogaplug.twist"));
		// The manifest registers AddPlugBroadcast for package-added. Delivering the broadcast
		// marks the new Twist row uninite in the list that is already open.
		assertTrue(shadowOf(app).getReceiversForIntent(added).get(0) instanceof AddPlugBroadcast);
		// Robolectric's manifest reader drops the filter's data scheme, so the system's delivery is
		// addressed to the receiver that the manifest registers
		app.sendBroadcast(added.setClassName(app, AddPlugBroadcast.class.getName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.uninite), rowText(list, 2, R.id.state));
	}

	@Test
	public void missingSessionListOpensEmpty() {
		Device.copied(app);
		// With the class manager file gone, the list still opens, with no rows.
		new File(FileTool.CLASS_MANAGER_PATH).delete();
		SessionList list = Robolectric.buildActivity(SessionList.class).setup().get();
		assertEquals(0, UpdateCheckTest.rows(list));
	}

	@Test
	public void moreOpensTheProductsPage() {
		SessionList list = openList();
		// The More button opens the vendor's products page.
		list.findViewById(R.id.more).performClick();
		assertEquals("http://www.vendor.example/products.php", shadowOf(list).getNextStartedActivity().getDataString());
	}
}
