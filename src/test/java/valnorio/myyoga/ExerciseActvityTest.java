/*
 * Plays the Morning session in ExerciseActvity, opened as the session screen's start button opens
 * it. Device.decoder gives files under the musics folder a length of one second and every other
 * source one minute, so acts move on by themselves. setUp sets the screen-off timeout to 30000 ms
 * so that the last test can see it replaced while exercising and restored on finish.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A whole session played act after act, and what it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActvityTest {
	SessionActvity session;

	@Before
	public void setUp() {
		Device.decoder();
		session = SessionScreenTest.openMorning();
		Settings.System.putInt(session.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
	}

	/**
	 * Builds the exercise screen from the intent the session screen fired, so it receives the
	 * session's extras. The 100 ms tick lets the first act start before any assertion runs.
	 */
	ActivityController<ExerciseActvity> start() {
		session.findViewById(R.id.start).performClick();
		Intent i = shadowOf(session).getNextStartedActivity();
		ActivityController<ExerciseActvity> c = Robolectric.buildActivity(ExerciseActvity.class, i).setup();
		SessionScreenTest.tick(100);
		return c;
	}

	static String actName(ExerciseActvity e) {
		return ((TextView) e.findViewById(R.id.actname)).getText().toString();
	}

	@Test
	public void sessionPlaysActAfterActToTheLast() {
		ExerciseActvity e = start().get();
		// Morning has three acts, so the gallery holds three items and mActIndex runs from 0 to 2.
		assertEquals(3, e.mGallery.getAdapter().getCount());
		assertEquals("Mountain Pose", actName(e));
		assertTrue(e.mMediaPlayer.isPlaying());
		assertTrue(e.mBackAudio.isPlaying() && e.mBackAudio.isLooping());
		// waitFor runs the looper in 100 ms steps while the app's own threads play the clip, and
		// gives up after 600 steps. The gallery selection must follow the act index.
		Device.waitFor(() -> e.mActIndex == 1);
		assertEquals(1, e.mGallery.getSelectedItemPosition());
		assertEquals("Tree Pose", actName(e));
		Device.waitFor(() -> e.mActIndex == 2);
		assertEquals(2, e.mGallery.getSelectedItemPosition());
		assertEquals("Cobra Pose", actName(e));
		// after the last act's end clip the session stays on it
		SessionScreenTest.tick(12000);
		assertEquals(2, e.mActIndex);
		assertEquals("Cobra Pose", actName(e));
	}

	@Test
	public void voiceOffSkipsTheClips() {
		// With MediaPlayOn set to false before start, no media player is made, yet the session
		// still moves on to Tree.
		voice(false);
		ExerciseActvity e = start().get();
		assertNull(e.mMediaPlayer);
		Device.waitFor(() -> e.mActIndex == 1);
		assertEquals("Tree Pose", actName(e));
		assertNull(e.mMediaPlayer);
	}

	void voice(boolean on) {
		session.getSharedPreferences("MediaPlay", Context.MODE_PRIVATE).edit().putBoolean("MediaPlayOn", on).commit();
	}

	@Test
	public void playBoxAndInstructionsPauseAndResume() {
		ExerciseActvity e = start().get();
		ProgressBar progress = (ProgressBar) e.findViewById(R.id.progress);
		CheckBox play = (CheckBox) e.findViewById(R.id.play);
		// After 4 s of play, unchecking the box must hold the progress through 1 s of clock.
		// Checking it again must make the progress grow within 500 ms.
		SessionScreenTest.tick(4000);
		play.performClick();
		int shown = progress.getProgress();
		SessionScreenTest.tick(1000);
		assertEquals(shown, progress.getProgress());
		play.performClick();
		SessionScreenTest.tick(500);
		assertTrue(progress.getProgress() > shown);

		// Opening the instructions dialog unchecks play. Cancelling the dialog checks it again
		// after a short tick.
		e.findViewById(R.id.ibutton).performClick();
		Dialog ins = ShadowDialog.getLatestDialog();
		assertEquals("Mountain Pose", ((TextView) ins.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) ins.findViewById(R.id.content)).getText().toString().startsWith("Stand tall"));
		assertFalse(play.isChecked());
		ins.cancel();
		SessionScreenTest.tick(10);
		assertTrue(play.isChecked());
	}

	@Test
	public void ringingCallPausesAndIdleResumes() {
		ExerciseActvity e = start().get();
		TelephonyManager tm = (TelephonyManager) e.getSystemService(Context.TELEPHONY_SERVICE);
		CheckBox play = (CheckBox) e.findViewById(R.id.play);
		// The shadow's call-state change reaches the screen at once, with no looper run. Ringing
		// pauses the box and both players; idle resumes the box and the background audio.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(play.isChecked());
		assertFalse(e.mMediaPlayer.isPlaying());
		assertFalse(e.mBackAudio.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(play.isChecked());
		assertTrue(e.mBackAudio.isPlaying());

		// after leaving, calls no longer reach the screen
		e.finish();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(play.isChecked());
	}

	@Test
	public void volumeSettingsAreSavedAndKeysMoveTheDeviceBar() {
		ActivityController<ExerciseActvity> c = start();
		ExerciseActvity e = c.get();
		AudioManager am = (AudioManager) e.getSystemService(Context.AUDIO_SERVICE);
		e.findViewById(R.id.volumsize).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		SeekBar device = (SeekBar) d.findViewById(R.id.volumset_divic);
		int level = device.getProgress();
		assertEquals(level, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Volume-down on the dialog moves the device seek bar, the music stream and the saved
		// VolumeSize together, each one step below the level read first. The earlier check shows
		// the bar starts at the stream's level.
		d.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(level - 1, device.getProgress());
		assertEquals(level - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(level - 1, e.getSharedPreferences("Volume", 0).getInt("VolumeSize", -1));

		((SeekBar) d.findViewById(R.id.volumset_audio)).setProgress(40);
		assertEquals(40, e.getFrontAudioSize());
		((SeekBar) d.findViewById(R.id.volumset_back)).setProgress(30);
		assertEquals(30, e.getBackAudioSize());
		((CheckBox) d.findViewById(R.id.volumset_audio_check)).setChecked(false);
		assertFalse(e.getSharedPreferences("MediaPlay", 0).getBoolean("MediaPlayOn", true));
		((CheckBox) d.findViewById(R.id.volumset_back_check)).setChecked(false);
		assertFalse(e.isOffBackAudio());
		assertNull(e.mBackAudio);
		((CheckBox) d.findViewById(R.id.volumset_back_check)).setChecked(true);
		assertTrue(e.mBackAudio.isPlaying());
		d.findViewById(R.id.dailog_ok).performClick();
		assertFalse(d.isShowing());
		shadowOf(e).clickMenuItem(8);
		assertEquals("http://yogaapp.example/products.php", shadowOf(e).getNextStartedActivity().getDataString());

		// the screen timeout is kept on while exercising and restored on leaving
		assertEquals(-1, Settings.System.getInt(e.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		// Finishing must put back the 30000 ms that setUp wrote.
		e.finish();
		assertEquals(30000, Settings.System.getInt(e.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
	}
}
