package valnorio.myyoga;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

	/**
	 * The phone's decoder for ShadowMediaPlayer: it knows a clip by the file behind its descriptor; the
	 * voice clips last a second, the background music a minute.
	 */
	public static void decoder() {
		DataSource.setFileDescriptorTransform((fd, offset) -> path(fd) + "@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				read(DataSource.class, "dataSource", source).toString().contains("/musics/") ? 1000 : 60000, 0));
	}

	private static String path(FileDescriptor fd) {
		try {
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + read(FileDescriptor.class, "fd", fd))).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object read(Class<?> type, String field, Object o) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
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
