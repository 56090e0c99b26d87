/*
 * Checks the timing parts on their own, with no session running. Frame states draw only into the
 * view they were built with, and RunningStateManege hands a lone unweighted repeat its whole
 * cycle. The countdown text is a duration, and progress is measured from a state's trigger. Two
 * RunningActManege objects on one act keep a single 100 ms tick.
 */
package brinetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import minevel.RunningActManege;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valnorio.myyoga.Device;

/** The rules that time an act: its states, how time is shared out, and the tick. */
@RunWith(RobolectricTestRunner.class)
public class TimedStatesTest {

	@Test
	public void statesDrawShareTimeAndCountAsTheirOwn() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Device.copied(a);
		RunningStateManege manege = new RunningStateManege();

		// each frame state draws into its own view
		ImageView first = new ImageView(a), second = new ImageView(a);
		// Two states are built but only the first is run. The second view staying empty shows that
		// running one state leaves the other state's view alone.
		ProperState firstState = new ProperState(0, 0, null, first, new String[] { "Tree_1" });
		new ProperState(0, 0, null, second, new String[] { "Tree_2" });
		firstState.running(0, manege);
		assertNotNull(first.getDrawable());
		assertNull(second.getDrawable());
		first = new ImageView(a);
		second = new ImageView(a);
		RepeatState firstRepeat = new RepeatState(1000, 0, first, 0, 0, new String[] { "Tree_3", "Tree_4" });
		new RepeatState(1000, 0, second, 0, 0, new String[] { "Tree_3", "Tree_4" });
		// Runs the first repeat at 0 ms and at 1 ms. Only its own view may receive a frame, and
		// the second repeat's view must stay empty.
		firstRepeat.running(0, manege);
		firstRepeat.running(1, manege);
		assertNotNull(first.getDrawable());
		assertNull(second.getDrawable());

		// with no weight anywhere a repeat still gets its whole cycle
		RepeatState repeat = new RepeatState(null, 300, 200, new String[] { "Tree_3", "Tree_4" });
		manege.addRunningState(repeat);
		// This repeat is the only state, with no weight to share the 5000 ms by. Its running time
		// must still equal the full cycle that updateT reports.
		manege.allotTime(5000);
		assertEquals(repeat.updateT(), repeat.getRunningTime());

		// the countdown is a duration, whatever the phone's time zone
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is offset from UTC by five and a half hours, so that offset would show up
		// in the text if the 5000 ms were formatted as a clock time. The finally block puts back
		// the default zone so that later tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			TextView time = new TextView(a);
			new ShowRunningTimeState(5000, 0, time).running(0, manege);
			assertEquals("00:05", time.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}

		// progress counts from the state's trigger
		ProgressBar bar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
		ProgressState progress = new ProgressState(3000, 1000, bar);
		progress.running(10, manege);
		assertEquals(0, bar.getProgress());
		progress.running(40, manege);
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void aSecondManagerKeepsOneTickEvery100Ms() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Device.copied(a);
		int[] runs = { 0 };
		Act act = new Act("Tree", new ImageView(a), new Handler(), a, 1) {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		// Both managers wrap the same act, but only the second is started. Over 1000 ms of looper
		// time, about ten runs (within a delta of one) show the tick stays at one every 100 ms
		// rather than doubling.
		RunningActManege first = new RunningActManege(act), second = new RunningActManege(act);
		second.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		first.release();
		second.release();
		assertEquals(10, runs[0], 1);
	}
}
