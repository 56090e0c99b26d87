/*
 * Finds the yoga data (action, class, language and manager XML, images, music) either under fixed
 * "/sdcard/My Yoga" paths or inside the APK assets under "My Yoga", chosen by the static
 * dirIsSdcard flag, and copies that asset tree to the sdcard behind a progress dialog. The copy
 * runs in stages: getAssetsSize totals the bytes to set the bar's maximum in KB, then
 * copyAssetsTosdcard runs on a Timer thread. It sends each file's size in KB to a Handler, and
 * sends -1 when the top-level call ends. getActManagerPathName can clear dirIsSdcard, which
 * changes where every later reader looks.
 */
package valnorio.myyoga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

/**
 * get sdcard resource
 * 
 */
public class FileTool {

	/**
	 * Read by the assets branch of getBitmap and by getActManagerPathName, so it must be set
	 * before those run.
	 */
	public static Context context = null;
	public static final String ACT_SDCARD_ROOT_PATH = "/sdcard/My Yoga/actions/";
	public static final String IMAGES_ROOT_PATH = "/sdcard/My Yoga/images/";
	public static final String MUSIC_ROOT_PATH = "/sdcard/My Yoga/musics/";
	public static final String ACT_L_SDCARD_PATH = "/sdcard/My Yoga/classes/default/";
	public static final String CLASS_MANAGER_PATH = "/sdcard/My Yoga/classmanager/classesmanager.xml";
	public static final String SESSION_DOWNLOAD_PATH = "/sdcard/My Yoga/classmanager";
	public static final String SESSION_DOWNLOAD_PATH_FILE = "/sdcard/My Yoga/classmanager/download_manager.xml";
	public static final String SESSION_DOWNLOAD_PATH_ZIP_FILE = "/sdcard/My Yoga/classmanager/yoga_classmanager_extr.zip";
	/**
	 * filesystem is a compile-time constant, so this forward reference is inlined and gives "My
	 * Yoga/actions/".
	 */
	public static final String ACT_ASSETS_ROOT_PATH = FileTool.filesystem + "/actions/";
	public static final String filesystem = "My Yoga";
	/**
	 * True reads from the /sdcard paths and false reads from assets; within this class it is only
	 * ever set back to false, in getActManagerPathName.
	 */
	public static boolean dirIsSdcard = true;

	// 拷贝到sdcard
	public static void copyAssetsTosdcard(Context inContext, String inAssetDir,
			String outSdcardDir, Handler handler) {
		// Walks the asset folder recursively: an entry whose name contains "." is copied as a
		// file, and any other entry is treated as a folder. If the list call throws, nothing is
		// copied.
		AssetManager am = inContext.getResources().getAssets();
		String[] files;
		try {
			files = am.list(inAssetDir);
		} catch (IOException e1) {
			return;
		}
		int index = -1;

		{// images 下的子目录统一拷贝到images 目录
			// Flattens every images subfolder into one folder, e.g. "/sdcard/My
			// Yoga/images/Sun_Salutation_icons/" becomes "/sdcard/My Yoga/images/", which is the
			// single folder the sdcard branch of getBitmap reads.
			if ((index = outSdcardDir.indexOf("images/")) != -1) {
				Log.d("dir", outSdcardDir);
				outSdcardDir = outSdcardDir.substring(0, index)
						+ "images/";

			}
			Log.d("dir", outSdcardDir);
			Log.d("dir", inAssetDir);
		}

		File destDir = new File(outSdcardDir);
		if (!destDir.exists())
			destDir.mkdirs();
		for (int i = 0; i < files.length; i++) {
			try {
				String tmp = files[i];
				if (tmp.contains(".")) {
					String dsName = tmp;
					// Renames extensions to the ones the readers expect: ".icon" and ".act" in
					// getBitmap, ".m" for music. replace changes every occurrence of the text, not
					// just the extension, e.g. "a.png" becomes "a.icon".
					if (dsName.contains(".png")) {
						dsName = dsName.replace("png", "icon");
					} else if (dsName.contains(".jpg")) {
						dsName = dsName.replace("jpg", "act");
					} else if (dsName.contains(".ogg")) {
						dsName = dsName.replace("ogg", "m");
					}

					File file = new File(destDir, dsName);
					Log.d("dir", file.getAbsolutePath());
					// Deletes an existing copy first so the new file replaces it.
					if (file.exists()) {
						file.delete();
					}
					InputStream is;
					// An empty folder name means the asset root, where the path takes no "/"
					// prefix.
					if (inAssetDir.length() != 0) {
						is = inContext.getAssets().open(
								inAssetDir + "/" + tmp);
					} else {
						is = inContext.getAssets().open(tmp);
					}
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					// 关闭流
					is.close();
					os.close();
					// Pauses the copying thread for 10 ms after each file.
					Thread.sleep(10);
					Log.d("suc", file.getAbsolutePath());

					// Reports the file's size in KB, rounded, as the message code, e.g. 1536 bytes
					// gives 2. The Handler adds these codes to the bar, and since they are never
					// negative they never clash with -1.
					handler.sendEmptyMessage((int) Math.round(file.length()
							/ (double) 1024));
				} else {
					// 目录
					if (inAssetDir.length() == 0) {
						Log.d("dev", "assetDir.length()=0 ===========" + tmp);
						// Builds the matching sdcard folder, e.g. asset "My Yoga/actions" goes to
						// "/sdcard/My Yoga/actions/", which is ACT_SDCARD_ROOT_PATH.
						copyAssetsTosdcard(inContext, tmp, outSdcardDir + tmp
								+ "/", handler);
					} else {
						Log.d("dev", ">>>>>>>>>>>>>>>" + inAssetDir + "/" + tmp);
						copyAssetsTosdcard(inContext, inAssetDir + "/" + tmp,
								outSdcardDir + tmp + "/", handler);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only the top-level call, whose folder is exactly "My Yoga", sends the -1 that ends the
		// copy; nested calls have paths such as "My Yoga/images". If the early return above is
		// taken, no -1 is sent.
		if (inAssetDir.equals(filesystem)) {
			Log.d("dev", "拷贝结束");
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 获取图片
	 */

	public static Bitmap getBitmap(String bitMapName, String fomat) {
		Bitmap bitmap = null;
		long gc = System.currentTimeMillis();
		if (dirIsSdcard) {
			// Maps the caller's extension to the renamed one, e.g. ("Cat_1", ".jpg") opens
			// "/sdcard/My Yoga/images/Cat_1.act". Other extensions are left as they are.
			// decodeFile gives null if the file is missing.
			if (fomat.equals(".png")) {
				fomat = ".icon";
			} else if (fomat.equals(".jpg")) {
				fomat = ".act";
			}
			String path = IMAGES_ROOT_PATH + bitMapName + fomat;
			bitmap = BitmapFactory.decodeFile(path);
			gc = System.currentTimeMillis() - gc;
			Log.d("gc", "============gc=" + gc);
			Log.d("bitMapName", bitMapName);

		} else {
			// 从assets文件夹中
			AssetManager am = context.getAssets();
			try {
				String assetDir;
				// A jpg lives in the asset folder named by the text before the last "_", e.g.
				// "Cat_1" gives "My Yoga/images/Cat/Cat_1.jpg". Other formats come from
				// Sun_Salutation_icons. A name with no "_" makes substring throw
				// StringIndexOutOfBoundsException, which this catch does not handle.
				if (fomat.equals(".jpg")) {
					assetDir = bitMapName.substring(0,
							bitMapName.lastIndexOf("_"));
				} else {
					assetDir = "Sun_Salutation_icons";
				}
				String path = filesystem + "/images/" + assetDir + "/"
						+ bitMapName + fomat;
				Log.d("dev", assetDir);
				InputStream is = am.open(path);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				Log.d("dev", "shi jian "+ (System.currentTimeMillis() - gc));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	// 获取动作文件路径

	public static InputStream getActFile(String name, Context context) {
		// Returns null if the XML cannot be opened; otherwise the caller owns the stream and must
		// close it.
		InputStream actStream = null;
		Log.d("dev", (ACT_SDCARD_ROOT_PATH + name + ".xml"));
		if (dirIsSdcard) {

			try {
				actStream = new FileInputStream(ACT_SDCARD_ROOT_PATH + name
						+ ".xml");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("dev", e.getMessage());
			}
		}
		// 如果没有拷贝数据文件
		else {
			try {
				AssetManager am = context.getAssets();
				actStream = am.open(ACT_ASSETS_ROOT_PATH + name + ".xml");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return actStream;
	}

	// 获取课程文件

	public static InputStream getDefualtClassStream(String className,
			Context context) {
		InputStream actStream = null;
		// Same sdcard-or-assets choice as getActFile, but reads "classes/default/<className>.xml";
		// returns null on failure.
		if (dirIsSdcard) {
			try {
				System.out.println("className=" + className);
				Log.d("dev", "className=" + className);
				actStream = new FileInputStream(ACT_L_SDCARD_PATH + className
						+ ".xml");
				Log.d("dev", "className=" + className);
				if (actStream == null) {
					Log.d("dev", "is == null");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				System.out.println("className=" + className);
				Log.d("dev", "className=" + className);
				AssetManager am = context.getAssets();

				actStream = am.open(filesystem + "/classes/default/"
						+ className + ".xml");
				Log.d("dev", "className=" + className);
				if (actStream == null) {
					Log.d("dev", "is == null");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return actStream;
	}

	public static InputStream getActLaug(String actname, Context context) {
		InputStream inputStream = null;
		if (dirIsSdcard) {
			try {
				// Language XML for one action, read from "laug/default".
				String path = "/sdcard/My Yoga/laug/default/" + actname + ".xml";
				Log.d("dev", path);
				inputStream = new FileInputStream(path);
				Assert.assertNotNull(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				AssetManager am = context.getAssets();
				String path = filesystem + "/laug/default/" + actname + ".xml";
				Log.d("dev", path);
				inputStream = am.open(path);
				Assert.assertNotNull(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}

	public static String[] getSessionsPath(Context context) {
		String[] sessions = null;
		if (dirIsSdcard) {
			File sessionsDir = new File(
					"/sdcard/My Yoga/classes/default");
			// File.list gives null if the folder is missing, so callers must handle null as well
			// as an empty array.
			sessions = sessionsDir.list();
		} else { // 如果asset当中没有拷贝到sdcard
			try {

				String rootPth = "My Yoga/classes/default";
				AssetManager am = context.getResources().getAssets();
				sessions = am.list(rootPth);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sessions;
	}

	public static String[] getActManagerPathName() {

		// Falls back to assets when the "/sdcard/My Yoga" root is missing or
		// MainActvity.boxIsMoveData returns false. The flag stays cleared, so every later lookup
		// in this class reads from assets too.
		if (!isFileSystemCreated() || !MainActvity.boxIsMoveData(context)) {
			dirIsSdcard = false;
		}

		String[] actsMangerName = null;
		if (dirIsSdcard) {
			actsMangerName = new File("/sdcard/My Yoga/actmanager")
					.list();
		} else {
			try {
				AssetManager am = context.getResources().getAssets();
				actsMangerName = am.list(filesystem + "/actmanager");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return actsMangerName;
	}

	/**
	 * Opens one entry by the bare name returned by getActManagerPathName, using the same source
	 * that method chose.
	 */
	public static InputStream getActManagerIS(String name, Context context) {
		InputStream inputStream = null;
		if (dirIsSdcard) {
			try {
				inputStream = new FileInputStream(
						"/sdcard/My Yoga/actmanager/" + name);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {

			try {
				AssetManager am = context.getResources().getAssets();
				inputStream = am.open(filesystem + "/actmanager/" + name);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}

	/**
	 * Reads from the sdcard only, whatever dirIsSdcard says.
	 */
	private static InputStream getActManagerIS(String name) {
		InputStream inputStream = null;
		
		try {
			inputStream = new FileInputStream(
					"/sdcard/My Yoga/actmanager/" + name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Adds into size[0] because a one-element array lets recursive calls share one running total.
	 * It uses the same "." file-or-folder rule as copyAssetsTosdcard, so both walk the same
	 * entries, summing what available() reports for each file.
	 */
	public static void getAssetsSize(Context context, String inAssetDir,
			long[] size) {

		AssetManager am = context.getResources().getAssets();
		String[] files;
		Log.d("dev", ">>>>>>=" + inAssetDir);
		try {
			files = am.list(inAssetDir);
		} catch (IOException e1) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			Log.d("dev", files[i]);
			try {
				String tmp = files[i];
				if (tmp.contains(".")) {
					InputStream is;
					if (inAssetDir.length() != 0) {
						is = context.getAssets().open(
								inAssetDir + "/" + tmp);
					} else {
						is = context.getAssets().open(tmp);
					}
					size[0] += is.available();
					is.close();

				} else {
					// 目录
					if (inAssetDir.length() == 0) {
						Log.d("dev", "assetDir.length()=0 ===========" + tmp);
						getAssetsSize(context, tmp, size);
					} else {
						Log.d("dev", ">>>>>>>>>>>>>>>" + inAssetDir + "/" + tmp);
						getAssetsSize(context, inAssetDir + "/" + tmp, size);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 显示进度对话框，把assets中的资源拷贝到sdcard，结束后执行runnable
	public static void copyAssetsToSdard(final Context context, final Runnable runnable) {

		long dialogms = System.currentTimeMillis();

		LayoutInflater inflater = LayoutInflater.from(context);
		final ProgressBar progressBar = (ProgressBar) inflater.inflate(
				R.layout.progress, null);
		progressBar.setPadding(20, 15, 15, 20);
		progressBar.setProgress(1);
		// The dialog cannot be cancelled; only the -1 message closes it.
		final Dialog dialog = new AlertDialog.Builder(context).setTitle(
				R.string.waitTile).setView(progressBar).create();
		dialog.setCancelable(false);
		dialog.show();

		// new Handler() binds to the calling thread's Looper, so this must be called on a Looper
		// thread. Every message the Timer thread sends is handled back on that thread, where the
		// bar can be changed.
		final Handler outHandler = new Handler() {
			int size = 0;
			boolean isRuning = false;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					size = 0;
					dialog.cancel();
					if (runnable != null) {
						// isRuning makes the runnable run at most once even if -1 arrives again.
						if (!isRuning) {
							runnable.run();
							isRuning = true;
						}
					}
				}
				size += msg.what;
				progressBar.setProgress(size);
				super.handleMessage(msg);
			}
		};

		// The 1-second delay lets the dialog show first. The size scan then runs on the Handler's
		// thread, and the copy is moved to a Timer thread.
		outHandler.postDelayed(new Runnable() {

			public void run() {
				long[] size = new long[1];
				FileTool.getAssetsSize(context, filesystem, size);

				// Sets the maximum in KB to match the per-file messages, e.g. 2,560,000 bytes
				// gives 2500. Because each file is rounded on its own, the sum can end slightly
				// off the maximum.
				progressBar.setMax((int) Math.round(size[0] / (double) 1024));

				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						FileTool.copyAssetsTosdcard(context, filesystem,
								"/sdcard/My Yoga/", outHandler);
						// Cancels the one-shot Timer so its thread ends after the copy.
						timer.cancel();
					}
				}, 1);
			}
		}, 1000);

		Log.d("Dialog", "time=" + (System.currentTimeMillis() - dialogms));
	}

	/**
	 * inContext supplies the assets and OutConetext hosts the dialog. Unlike the other overload,
	 * the runnable runs on every -1, and -1 is never added to the bar.
	 */
	public static void copyAssetsToSdard(final Context inContext, Context OutConetext,
			final Runnable runnable) {
		Log.d("dev", "执行拷贝");
		LayoutInflater inflater = LayoutInflater.from(OutConetext);
		final ProgressBar progressBar = (ProgressBar) inflater.inflate(
				R.layout.progress, null);
		progressBar.setPadding(20, 15, 15, 20);
		progressBar.setProgress(1);

		final Dialog dialog = new AlertDialog.Builder(OutConetext).setTitle(
				R.string.waitTile).setView(progressBar).create();
		dialog.show();
		dialog.setCancelable(false);

		final Handler outHandler = new Handler() {
			int size = 0;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					dialog.cancel();
					if (runnable != null) {
						runnable.run();
					}
				} else {
					size += msg.what;
					progressBar.setProgress(size);
				}
				super.handleMessage(msg);
			}
		};

		outHandler.postDelayed(new Runnable() {

			public void run() {

				long[] size = new long[1];
				// Starts the total at 100 bytes, e.g. 102,300 asset bytes gives 102,400, so the
				// maximum is 100 KB.
				size[0] = 100;
				FileTool.getAssetsSize(inContext, filesystem, size);
				Log.d("dev", "sdfsjfjsdopfhshf;sdjfsifs[ofdsifh");
				progressBar.setMax((int) Math.round(size[0] / (double) 1024));

				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Log.d("dev", "开始拷贝");
						FileTool.copyAssetsTosdcard(inContext, filesystem,
								"/sdcard/My Yoga/", outHandler);
						timer.cancel();
					}
				}, 1);
			}
		}, 1000);
	}

	public static boolean isSdCardAvailableWrite() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isFileSystemCreated() {
		// Checks only that the root folder exists, not what it contains.
		File file = new File("/sdcard/My Yoga");
		return file.exists();
	}

	// 获取管理类
	public static InputStream getClassesManagerIs() {
		// Always reads the sdcard, ignoring dirIsSdcard; returns null if the file is missing.
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(
					"/sdcard/My Yoga/classmanager/classesmanager.xml");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return inputStream;
	}

	public static InputStream getClassesDownLoadIs() {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(
					"/sdcard/My Yoga/classmanager/download_manager.xml");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return inputStream;
	}

	public static String getActStartMediaplayerPath(String act) {
		// ".m" is the name copyAssetsTosdcard gives ".ogg" files, e.g. "Cat" gives "/sdcard/My
		// Yoga/musics/Cat.m".
		return MUSIC_ROOT_PATH + act + ".m";
	}

	/**
	 * Returns the same path as getActStartMediaplayerPath.
	 */
	public static String getActEndMediaPlayerPath(String act) {
		return MUSIC_ROOT_PATH + act + ".m";
	}

}
