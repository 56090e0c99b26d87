/*
 * Starts the app's launcher activity under Robolectric, prints the visible text of its home screen
 * and saves a 480 by 800 PNG of it. start() mounts external storage and calls Device.decoder
 * before launching. It resolves the launcher activity from the package manager, builds it and
 * drains the main looper. It then walks the view tree with print() and draws the same tree into a
 * bitmap. The output path is relative, so a target folder must exist in the working directory.
 */
package valnorio.myyoga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README): launches the app the way the phone's launcher does, under Robolectric, prints
 * the home screen's visible text and writes target/start.png. The host's part only: the sdcard is
 * mounted and the player's decoder knows every clip. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Device.decoder();
		// The launch intent comes from the manifest's launcher entry, so the test starts whichever
		// activity the app declares there.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		// Drains tasks the activity posted during setup, so text set after onResume is in place
		// before printing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + main.getSimpleName() + " ==");
		print(root);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Exact measure specs force the 480 by 800 size; draw() needs the view measured and laid
		// out first, and native graphics mode makes the canvas hold real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE (INVISIBLE or GONE) is skipped with its whole
	 * subtree, and empty texts print nothing; buttons are TextViews, so their labels print too.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
