package valnorio.myyoga;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

/** The host's part of a phone for the tests: a mounted sdcard, fresh or holding the copied data. */
public final class Device {
	static final File DATA = new File("/sdcard/My Yoga");

	public static void fresh() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(DATA);
		FileTool.dirIsSdcard = true;
	}

	/** A phone on which the bundled data was copied once, by the app's own copy. */
	public static void copied(Context context) {
		fresh();
		FileTool.copyAssetsTosdcard(context, FileTool.filesystem, "/sdcard/My Yoga/",
				new Handler(Looper.getMainLooper()));
		context.getSharedPreferences("boxIsMoveData", Activity.MODE_PRIVATE).edit()
				.putBoolean("boxIsMoveData", true).commit();
	}

	/** Runs the main looper, 100 ms of clock at a time, until the app's own threads have made cond true. */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (!cond.getAsBoolean())
			throw new AssertionError("timed out");
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
