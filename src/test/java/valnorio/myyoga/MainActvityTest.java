/*
 * Starts MainActvity with the package's launch intent, as the launcher would, then checks the home
 * buttons, the share, feedback, audio and info dialogs, the options menu and the exit dialog.
 * Other screen tests also use launch as their entry point. nextStarted idles the main looper
 * first, so any posted work has run before the next started intent is read.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, through MainActvity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActvityTest {

	/**
	 * Asks the package manager for the launch intent, so the activity gets the same action and
	 * category as a launcher start.
	 */
	static MainActvity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("valnorio.myyoga");
		return Robolectric.buildActivity(MainActvity.class, launcher).setup().get();
	}

	static Intent nextStarted(MainActvity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void launchShowsButtonsAndRegistersAdsOnlyOnce() {
		MainActvity a = launch();
		for (int id : new int[] { R.id.share, R.id.email, R.id.sessionmanager, R.id.actmanager,
				R.id.musicmanager, R.id.info })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ADS", false));
		// later launch: no valid registration data, so registration is rescheduled and no launch is counted
		launch();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("count"));
	}

	@Test
	public void shareOffersEmailAndSms() {
		MainActvity a = launch();
		a.findViewById(R.id.share).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, d.getListView().getAdapter().getCount());
		// Item 0 is email. It starts a chooser that wraps an ACTION_SEND intent, with
		// share_email_title as its text and app_name as its subject.
		shadowOf(d).clickOnItem(0);
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(a.getString(R.string.share_email_title), email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));

		a.findViewById(R.id.share).performClick();
		// Item 1 is SMS. It starts a view intent of the messaging type, carrying the same text as
		// its sms_body extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(a.getString(R.string.share_email_title), sms.getStringExtra("sms_body"));
	}

	@Test
	public void feedbackEmailGoesToTheFeedbackAddress() {
		MainActvity a = launch();
		a.findViewById(R.id.email).performClick();
		// The feedback button also goes through a chooser. Its wrapped intent has the feedback
		// address as the first recipient and connect_email_title as its subject.
		Intent email = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@developer.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(a.getString(R.string.connect_email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void audioChoiceIsSavedAndPreselected() {
		MainActvity a = launch();
		a.findViewById(R.id.musicmanager).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 starts out checked. Choosing item 1 writes FrontVolumSet as false, and reopening
		// the dialog shows item 1 checked, so the saved choice is read each time the dialog opens.
		assertEquals(0, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(1);
		assertFalse(a.getSharedPreferences("FrontVolumSet", 0).getBoolean("FrontVolumSet", true));
		d.dismiss();
		a.findViewById(R.id.musicmanager).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(0);
		assertTrue(a.getSharedPreferences("FrontVolumSet", 0).getBoolean("FrontVolumSet", false));
	}

	@Test
	public void infoShowsTheInfoText() {
		MainActvity a = launch();
		a.findViewById(R.id.info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.infotitlt), ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.info), ((TextView) d.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void menuShowsAboutAndOpensPages() {
		MainActvity a = launch();
		// Menu item 5 opens the about dialog, whose neutral button opens the developer's index
		// page. Item 8 opens the products page.
		assertTrue(shadowOf(a).clickMenuItem(5));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.about_message), shadowOf(about).getMessage().toString());
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("http://developer.example/index.php", nextStarted(a).getDataString());
		shadowOf(a).clickMenuItem(8);
		assertEquals("http://developer.example/products.php", nextStarted(a).getDataString());
	}

	@Test
	public void backShowsTheExitDialog() {
		MainActvity a = launch();
		// onKeyDown returns true for back, so the key is consumed and the exit dialog is shown
		// instead of closing the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Top_Rated), shadowOf(d).getTitle().toString());
		// Each of the three views in the dialog opens a market details page.
		for (int id : new int[] { R.id.back, R.id.myyoga, R.id.back1 }) {
			d.findViewById(id).performClick();
			assertTrue(nextStarted(a).getDataString().startsWith("https://market.android.com/details?id="));
		}
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("http://www.developer.example/products.php", nextStarted(a).getDataString());
		assertFalse(a.isFinishing());
		// The neutral button leaves the activity running; the negative button finishes it.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
