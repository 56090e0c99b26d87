/*
 * Drives the Morning session screen and the study screen of one act under Robolectric, on the main
 * looper's simulated clock. session() builds each screen from an Intent that names the session,
 * after Device.copied and after emptying the static SessionView.mActItems list. The tests check
 * the act list, the info dialog, and the intents that rows, buttons and menu items start. They
 * also check the study screen's timed ready, set and countdown phases, pause, replay, stepping
 * between acts, and the wake lock across recreation. tick() advances that clock, so each expected
 * text or progress value follows from the time elapsed since play.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import dorrelia.SessionView;

/** One session's screen, and the study screen of its acts. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {

	/** The session screen as the session list opens it for Morning Flow. */
	static SessionActvity openMorning() {
		// setup() runs create, start and resume, so the act list is filled by the time the screen
		// is returned.
		return session("Morning", "Morning Flow").setup().get();
	}

	static ActivityController<SessionActvity> session(String name, String title) {
		Device.copied(RuntimeEnvironment.getApplication());
		// mActItems is a static field, so its contents would outlive one test; clearing it makes
		// each new screen start from an empty list.
		SessionView.mActItems.clear();
		// The extras carry the session file's name ("Morning") and the title shown on screen
		// ("Morning Flow") separately.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionActvity.class)
				.putExtra("sessioneName", name).putExtra("sessionTitle", title);
		// The controller is returned before setup(), so a caller can still write files the screen
		// will read when it is created.
		return Robolectric.buildActivity(SessionActvity.class, i);
	}

	@Test
	public void sessionWithoutActsOpensEmpty() throws Exception {
		ActivityController<SessionActvity> c = session("Empty", "Empty");
		// The session file has to exist before setup(), because setup() drives onCreate, which
		// reads it; this one holds a yoga_class element with no acts, so the list adapter counts
		// 0.
		Files.write(Paths.get(FileTool.ACT_L_SDCARD_PATH + "Empty.xml"), "<yoga_class mName=\"Empty\"/>".getBytes());
		SessionActvity s = c.setup().get();
		assertEquals(0, ((ListView) s.findViewById(R.id.sessionlist)).getAdapter().getCount());
		assertEquals("Empty", text(s, R.id.sessiontitle));
	}

	@Test
	public void rotatingKeepsOneListAndOneWakeLock() {
		ActivityController<SessionActvity> sc = session("Morning", "Morning Flow").setup();
		// Recreating runs the same lifecycle as a rotation; a count of 3 afterwards shows the acts
		// were not added a second time.
		sc.recreate();
		assertEquals(3, ((ListView) sc.get().findViewById(R.id.sessionlist)).getAdapter().getCount());

		ActivityController<StudyActvity> c = Robolectric.buildActivity(StudyActvity.class,
				new Intent(sc.get(), StudyActvity.class).putExtra("ActIndex", 1)).setup();
		// getLatestWakeLock returns the last lock created, so after recreate() it is the new
		// screen's lock, while the variable still holds the first one.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		c.recreate();
		assertFalse(lock.isHeld());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Tree Pose", text(c.get(), R.id.actname));
	}

	static void tick(long ms) {
		// Runs every main-looper task due within ms of simulated time, so timers and animations
		// advance exactly that far and no further.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sessionScreenListsItsActsAndOpensThem() {
		SessionActvity s = openMorning();
		ListView acts = (ListView) s.findViewById(R.id.sessionlist);
		assertEquals(3, acts.getAdapter().getCount());
		// Builds row 1 outside the ListView's own layout so its act name and icon can be read
		// directly.
		View row = acts.getAdapter().getView(1, null, acts);
		assertEquals("Tree Pose", ((TextView) row.findViewById(R.id.actname)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.itemicon)).getDrawable());
		assertEquals("Morning Flow", text(s, R.id.sessiontitle));

		s.findViewById(R.id.info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(R.id.content)).getText().toString().startsWith("Start standing"));

		// The click passes position 1 and id 1, and the started intent carries 1 as ActIndex, the
		// act's index in the list.
		acts.performItemClick(row, 1, 1);
		Intent study = shadowOf(s).getNextStartedActivity();
		assertEquals(StudyActvity.class.getName(), study.getComponent().getClassName());
		assertEquals(1, study.getIntExtra("ActIndex", -1));
		s.findViewById(R.id.start).performClick();
		assertEquals(ExerciseActvity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// 8 is the menu item's id; the item starts a view intent whose data string is checked
		// next.
		shadowOf(s).clickMenuItem(8);
		assertEquals("http://studio.example/products.php", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void studyScreenRunsTheActAndItsControls() {
		SessionActvity s = openMorning();
		Intent i = new Intent(s, StudyActvity.class).putExtra("ActIndex", 1);
		ActivityController<StudyActvity> c = Robolectric.buildActivity(StudyActvity.class, i).setup();
		StudyActvity st = c.get();
		ProgressBar progress = (ProgressBar) st.findViewById(R.id.progress);
		ImageView canvas = (ImageView) st.findViewById(R.id.studycanvers);
		assertEquals("Tree Pose", text(st, R.id.actname));
		assertEquals(View.VISIBLE, st.findViewById(R.id.prev).getVisibility());

		// it waits for play
		tick(2000);
		assertEquals(0, progress.getProgress());
		st.findViewById(R.id.play).performClick();
		// The ticks add up: ready shows by 150 ms after play, set by 1150 ms, and a two-digit
		// countdown by 3150 ms.
		tick(150);
		assertEquals(st.getString(R.string.ready), text(st, R.id.timerText));
		tick(1000);
		assertEquals(st.getString(R.string.set), text(st, R.id.timerText));
		tick(2000);
		assertTrue(text(st, R.id.timerText).matches("00:0\\d"));
		// Holds the current frame so its bitmap can be compared with the one drawn 500 ms later,
		// showing the pose animation moved on.
		Drawable frame = canvas.getDrawable();
		tick(500);
		assertNotEquals(((BitmapDrawable) frame).getBitmap(), ((BitmapDrawable) canvas.getDrawable()).getBitmap());
		int shown = progress.getProgress();
		assertTrue(shown > 0);

		// pause holds the clock, play resumes it
		st.findViewById(R.id.play).performClick();
		// Play toggles: this second click pauses, so a full second passes with progress unchanged;
		// the third click resumes it.
		tick(1000);
		assertEquals(shown, progress.getProgress());
		st.findViewById(R.id.play).performClick();
		tick(500);
		assertTrue(progress.getProgress() > shown);

		// replay starts the act again
		st.findViewById(R.id.replay).performClick();
		tick(100);
		assertEquals(st.getString(R.string.ready), text(st, R.id.timerText));

		// at its end the act is reset and waits
		tick(12000);
		assertEquals(0, progress.getProgress());
		assertFalse(st.findViewById(R.id.replay).isEnabled());

		// instructions tab
		st.findViewById(R.id.ins).performClick();
		ViewFlipper flipper = (ViewFlipper) st.findViewById(R.id.studyView);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(text(st, R.id.actInc).startsWith("Stand on your left leg"));

		// next to the last act hides next; previous to the first hides previous
		st.findViewById(R.id.next).performClick();
		assertEquals("Cobra Pose", text(st, R.id.actname));
		assertEquals(View.INVISIBLE, st.findViewById(R.id.next).getVisibility());
		st.findViewById(R.id.prev).performClick();
		st.findViewById(R.id.prev).performClick();
		assertEquals("Mountain Pose", text(st, R.id.actname));
		assertEquals(View.INVISIBLE, st.findViewById(R.id.prev).getVisibility());

		// leaving pauses
		st.findViewById(R.id.play).performClick();
		tick(3500);
		c.pause();
		shown = progress.getProgress();
		tick(1000);
		assertEquals(shown, progress.getProgress());
	}
}
