/*
 * Shows the catalogue of yoga session plug-ins with each one's install state, and lets the user
 * open, download, upgrade or set up a session. It also checks a server for a newer catalogue at
 * most once per week. updateSessionManager compares each entry's recorded version with the package
 * manager's version to set its states, then initListView turns those states into list rows and
 * click actions. Dialog work from timers, broadcasts and clicks is wrapped in UnSycTask objects
 * added to mUnSycQueue, and each task removes itself when its dialog closes. After a catalogue
 * download or a plug-in asset copy, mSessionManager is rebuilt and those two methods run again in
 * that order.
 */
package valnorio.myyoga;

import brinetec.SessionManager;
import brinetec.SessionPragrams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Activity listing session plug-ins. Every UI change made by a background result goes through a
 * Handler message or an UnSycTask.
 */
public class SessionList extends Activity {

	ListView mlistView;

	SessionManager mSessionManager;

	final static boolean isDebug = false;
	final String yogabox_vc = "http://www.vendor.example/test/yogabox_vc.php?vc=0";
	final String yogabox_xml = "http://www.vendor.example/test/yoga_classmanager_extr.zip";

	/**
	 * Version-check endpoint. checkClassManagerUpdate appends the current catalogue's versionCode
	 * to it.
	 */
	final String MY_YOGA_VC = "http://www.vendor.example/myyoga/yogabox_vc.php?vc=";
	/**
	 * Zip holding the new catalogue XML and list icons, fetched by downLoadClassXML.
	 */
	final String MY_YOGA_EXTR = "http://www.vendor.example/myyoga/yoga_classmanager_extr.zip";

	CheckUpdateSessionManager mCheckUpdateSessionManager;
	UpdatePlugs mUpdatePlugs;
	/**
	 * Shared by all dialog tasks in this class. It is started in onCreate and onStart and stopped
	 * in onStop.
	 */
	UnSycQueue mUnSycQueue;

	/**
	 * Unregisters the receiver registered in onCreate. Once finish has run, isFinishing is true,
	 * so onDestroy skips its own unregister.
	 */
	@Override
	public void finish() {

		unregisterReceiver(mUpdatePlugs);

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Covers destruction that did not go through finish, so the receiver is unregistered
		// exactly once on either path.
		if (!isFinishing())
			unregisterReceiver(mUpdatePlugs);
		super.onDestroy();
	}

	/**
	 * mSessionManager must exist before updateSessionManager and initListView read it. mUnSycQueue
	 * is created before the receiver is registered because onReceive adds tasks to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindowsStyle();
		setContentView(R.layout.session_list);

		mSessionManager = new SessionManager();
		updateSessionManager();
		initListView();

		mCheckUpdateSessionManager = new CheckUpdateSessionManager();
		mUpdatePlugs = new UpdatePlugs();
		// When a week has passed since the last recorded check, this starts a background version
		// request. Its result arrives later through mcheckUpdateHandler.
		mCheckUpdateSessionManager.start();

		mUnSycQueue = new UnSycQueue();
		registerReceiver(mUpdatePlugs, new IntentFilter(AddPlugBroadcast.PLUGS_DATE_UPDATE_ACT));

		mUnSycQueue.start();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Restarts the queue 100 ms after onStart. This pairs with the stop in onStop.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mUnSycQueue.start();
			}
		}, 100);
	}

	@Override
	protected void onStop() {
		mUnSycQueue.stop();
		super.onStop();
	}

	/**
	 * Must run before setContentView, since Android rejects requestWindowFeature once content has
	 * been set.
	 */
	private void initWindowsStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Sets mShowState and mControlState for every catalogue entry. Example: recorded 3, catalogue
	 * 4 and package not found gives upgrade. Recorded 3 and package 5 gives uninitialised, with
	 * mVersion raised to 5. Recorded -1 and no package gives not downloaded, showing the entry's
	 * own mState text. If the recorded version is above mVersion and the package is not newer, no
	 * branch matches and the states stay as they were.
	 */
	private void updateSessionManager() {
		PackageManager pm = getPackageManager();
		PackageInfo info = null;

		Vector<SessionPragrams> mPragramsList = mSessionManager
				.getSessionPragrams();

		for (SessionPragrams element : mPragramsList) {
			try {
				// An uninstalled package throws here. info then stays null, and only the recorded
				// versions decide the state.
				info = pm.getPackageInfo(element.mPakagename, 0);
			} catch (NameNotFoundException e) {
				info = null;
				e.printStackTrace();
			}

			// Checked first, so an installed package newer than the recorded version always wins
			// over the other cases, even when mInstalledVersion is -1.
			if (info != null && info.versionCode > element.mInstalledVersion) {// 插件未初始化
				element.mShowState = SessionManager.STATE_UNINITE;
				element.mControlState = SessionManager.CON_UNINITE;
				if (element.mVersion < info.versionCode) {
					element.mVersion = info.versionCode;
				}
			} else if (element.mInstalledVersion < 0) { // 插件未安装
				element.mShowState = element.mState;
				element.mControlState = SessionManager.CON_UNDOWMLOAD;
			} else if (element.mInstalledVersion < element.mVersion) { // 插件未更新
				element.mShowState = SessionManager.STATE_UPGRADE;
				element.mControlState = SessionManager.CON_UPGRADE;
			} else if (element.mInstalledVersion == element.mVersion) { // 已安装
				element.mShowState = SessionManager.STATE_INTALLED;
				element.mControlState = SessionManager.CON_INTALLED;
			}
		}
	}

	/**
	 * Builds one row map per catalogue entry. Its keys match the adapter's from-array. Each call
	 * replaces the adapter, item listener and button listeners, which is how a rebuilt
	 * mSessionManager reaches the screen.
	 */
	private void initListView() {
		mlistView = (ListView) findViewById(R.id.sessionlist);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (SessionPragrams element : mSessionManager.getSessionPragrams()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemicon", element.mIcon);
			map.put("ItemName", element.mNameMap.get("default"));
			map.put("ItemTitle", element.mTitleMap.get("default"));

			Log.d("SessionList", "" + element.mTitleMap.get("default"));

			// Example: mActCount 12 and mTime 30 give "12 asanas, 30 mins, " followed by mSize.
			map.put("Extr", "" + element.mActCount + " asanas, "
					+ element.mTime + " mins, " + element.mSize);
			// Entries not yet downloaded show their raw mState text and the "icon_class_down" icon
			// name in place of their own. Installed entries get the "colore" marker that
			// setViewText strips.
			switch (element.mControlState) {
			case SessionManager.CON_UNDOWMLOAD: {
				map.put("state", element.mState);
				map.put("itemicon", "icon_class_down");
			}
				break;
			case SessionManager.CON_UNINITE: {
				map.put("state", getString(R.string.uninite));
			}
				break;
			case SessionManager.CON_UPGRADE: {
				map.put("state", getString(R.string.upgrade));
			}
				break;
			case SessionManager.CON_INTALLED: {
				map.put("state", getString(R.string.installed) + "colore");
			}
				break;
			case SessionManager.CON_ERROR: {
				map.put("state", getString(R.string.error));
			}
				break;
			}

			listItem.add(map);

			/* 更新按钮 */
			Button btn_update = (Button) findViewById(R.id.update);
			// Runs an on-demand catalogue check. The anonymous subclass queues a progress dialog
			// task before the request starts. Each result hook acts only while progressDialog is
			// set, so a check whose progress dialog was cancelled (or not yet shown) reports
			// nothing.
			btn_update.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new CheckUpdateSessionManager() {

						UnSycTask dialogTask;
						ProgressDialog progressDialog;
						UnSycTask progressDialogSycTask;

						@Override
						protected void daileNotUpdate() {
							if (progressDialog != null) {
								progressDialog.cancel();
								dialogTask = new UnSycTask() {
									@Override
									public void run(UnSycQueue unSycQueue) {
										new AlertDialog.Builder(SessionList.this)
												.setTitle(R.string.noti)
												.setMessage(R.string.masseger)
												.setNegativeButton(
														R.string.cancel,
														new OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																mUnSycQueue
																		.remove(dialogTask);
															}
														})
												.setOnCancelListener(
														new OnCancelListener() {

															@Override
															public void onCancel(
																	DialogInterface dialog) {
																mUnSycQueue
																		.remove(dialogTask);
															}
														}).show();

									}
								};
								mUnSycQueue.add(dialogTask);
							}

						}

						@Override
						protected void daileUpdate() {
							if (progressDialog != null) {
								progressDialog.cancel();
								super.daileUpdate();
							}
						}

						@Override
						protected void daileError() {
							if (progressDialog != null) {
								super.daileError();
								progressDialog.cancel();
								dialogTask = new UnSycTask() {
									@Override
									public void run(UnSycQueue unSycQueue) {
										new AlertDialog.Builder(SessionList.this)
												.setTitle(R.string.noti)
												.setMessage(
														R.string.errormassger)
												.setNegativeButton(
														R.string.cancel,
														new OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																mUnSycQueue
																		.remove(dialogTask);
															}
														})
												.setOnCancelListener(
														new OnCancelListener() {

															@Override
															public void onCancel(
																	DialogInterface dialog) {
																mUnSycQueue
																		.remove(dialogTask);
															}
														}).show();

									}
								};
								mUnSycQueue.add(dialogTask);
							}
						}

						@Override
						public void checkClassManagerUpdate() {
							progressDialogSycTask = new UnSycTask() {
								@Override
								public void run(UnSycQueue unSycQueue) {
									progressDialog = new ProgressDialog(
											SessionList.this);
									progressDialog
											.setMessage(getString(R.string.check));
									progressDialog.show();

									progressDialog
											.setOnCancelListener(new OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {
													// Clearing progressDialog makes the later result
													// hooks do nothing for this cancelled check.
													mUnSycQueue
															.remove(progressDialogSycTask);
													progressDialog = null;
												}
											});

								}
							};
							mUnSycQueue.add(progressDialogSycTask);
							super.checkClassManagerUpdate();
						}
					}.checkClassManagerUpdate();
				}
			});

			/* 更多按钮 */
			Button btn_moreApp = (Button) findViewById(R.id.more);
			btn_moreApp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the vendor's product page in whatever app handles ACTION_VIEW for the
					// URL.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.vendor.example/products.php")));
				}
			});

		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.sessionitem, new String[] { "itemicon", "ItemName",
						"ItemTitle", "Extr", "state" }, new int[] {
						R.id.itemicon, R.id.sessionname, R.id.title,
						R.id.extr, R.id.state, }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				v.setImageBitmap(SessionManager.getSessionIcon(value));
			}

			@Override
			public void setViewText(TextView v, String text) {
				// "colore" marks an installed entry, shown in grey without the marker; a reused
				// state view of another entry gets its own colour back
				if (text.contains("colore")) {
					v.setTextColor(0xffafb1b4);
					text = text.replace("colore", "");
				} else if (v.getId() == R.id.state) {
					v.setTextColor(0xff2e7d32);
				}
				super.setViewText(v, text);
			}
		};

		mlistView.setAdapter(listItemAdapter);
		mlistView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					// position indexes getSessionPragrams directly, which works because
					// initListView adds rows in that same order. The action depends on the entry's
					// control state; error entries do nothing.
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {

						final SessionPragrams pragrams = mSessionManager
								.getSessionPragrams().elementAt(position);
						switch (pragrams.mControlState) {
						case SessionManager.CON_UNDOWMLOAD: {
							AlertDialog.Builder dialog = new Builder(SessionList.this);
							dialog.setTitle("Note for Installation");
							dialog.setMessage("After the session plug-in has been downloaded, please exit Yoga Workout Planner and get the plug-in installed in your download list. When you go back to Yoga Workout Planner, the new session will be shown there.");
							// Continue queues the download-source chooser for this entry.
							dialog.setPositiveButton("Continue", new OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mUnSycQueue.add(new DisPlayDownWindowsSycTask(pragrams));
								}
							});
							dialog.show();

						}
							break;
						case SessionManager.CON_UNINITE:
							// Copies the installed plug-in's assets and records its version, which
							// moves the entry to installed.
							mUpdatePlugs.copyPlug(pragrams);
							break;
						case SessionManager.CON_UPGRADE:
							mUnSycQueue.add(new DisPlayUpgradeWindowsSycTask(pragrams));
							break;
						case SessionManager.CON_INTALLED: {
							Intent intent = new Intent(SessionList.this,
									SessionActvity.class);
							intent.putExtra("sessioneName",
									mSessionManager
											.getSessionPragrams().elementAt(
													position).mFileName);
							intent.putExtra("sessionTitle", mSessionManager
									.getSessionPragrams().elementAt(position).mNameMap
									.get("default"));
							startActivity(intent);
						}
							break;
						}
					}

				});
	}

	/**
	 * Receives plug-in broadcasts and performs the asset copy. The handler, dialog and progress
	 * bar fields are shared between a copy task and the Handler that finishes it.
	 */
	class UpdatePlugs extends BroadcastReceiver {

		Handler mDisplayPlaugsInstallHandler;
		Dialog mDisplayPlugsInstallInfo;
		UnSycTask updateSessionManagerSycTask;
		ProgressBar progressBar;
		UnSycTask copyPlugSycTask;

		/**
		 * Does nothing for entries whose mPermission is "buy". Otherwise it queues a task that
		 * shows a non-cancelable dialog with a progress bar. After 1000 ms, a Timer thread copies
		 * the plug-in's "My Yoga" assets to "/sdcard/My Yoga/", reporting to
		 * mDisplayPlaugsInstallHandler.
		 */
		public void copyPlug(final SessionPragrams inPragrams) {
			// 拷贝数据
			if(!inPragrams.mPermission.equals("buy")) {
			copyPlugSycTask = new UnSycTask() {
				@Override
				public void run(final UnSycQueue unSycQueue) {
					String title = getString(R.string.installPlugsTitle);
					String massager = getString(R.string.installPlugs);

					LayoutInflater inflater = getLayoutInflater();
					progressBar = (ProgressBar) inflater.inflate(
							R.layout.progress, null);
					progressBar.setPadding(5, 15, 15, 20);
					progressBar.setProgress(1);
					mDisplayPlugsInstallInfo = new AlertDialog.Builder(
							SessionList.this).setTitle(title).setMessage(
							massager).setView(progressBar).show();

					mDisplayPlugsInstallInfo.setCancelable(false);

					mDisplayPlaugsInstallHandler = new Handler() {

						// Running progress total. It is reset when the copy reports completion.
						int size = 0;

						@Override
						public void handleMessage(Message msg) {
							// what == -1 ends the copy. It records the package's versionCode as
							// the installed version and saves, closes the dialog, builds a new
							// SessionManager after the save, refreshes the list, then drops this
							// task. Any other value is added to the bar's progress.
							if (msg.what == -1) {
								size = 0;

								PackageManager pm = getPackageManager();
								PackageInfo info = null;
								try {
									info = pm.getPackageInfo(
											inPragrams.mPakagename, 0);
								} catch (NameNotFoundException e) {
									info = null;
									e.printStackTrace();
								}

								SessionPragrams pragrams = mSessionManager
										.getSessionPragrams(inPragrams.mPakagename);

								pragrams.mInstalledVersion = info.versionCode;
								Log.d("d", "pragrams.mInstalledVersion="
										+ pragrams.mInstalledVersion);
								mSessionManager.serializerXMLSave();

								mDisplayPlugsInstallInfo.cancel();
								mDisplayPlugsInstallInfo = null;

								mSessionManager = new SessionManager();
								updateSessionManager();
								initListView();

								System.gc();

								unSycQueue.remove(copyPlugSycTask);

							} else {
								size += msg.what;
								progressBar.setProgress(size);
							}
							super.handleMessage(msg);
						}

					};

					// Starts sizing and copying one second after the dialog is shown.
					mDisplayPlaugsInstallHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Log.d("SessionList",
									"srtfstgmrlktglkertjmgerjnmtge'ontg");

							long[] size = new long[1];
							try {
								// CONTEXT_IGNORE_SECURITY lets this app open the plug-in package's
								// context and read its assets.
								final Context in = createPackageContext(
										inPragrams.mPakagename,
										Context.CONTEXT_IGNORE_SECURITY);

								// size is a one-element array that getAssetsSize fills as an out
								// parameter.
								FileTool.getAssetsSize(in, "My Yoga", size);
								// The maximum is set in kilobytes. Example: 2,097,152 bytes of
								// assets gives a maximum of 2048.
								progressBar.setMax((int) size[0] / 1024);
								progressBar.setProgress(0);

								// The copy runs on a Timer thread. Progress reaches the bar only
								// through messages to the Handler.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {

										Log.d("liu", "开始拷贝");
										FileTool.copyAssetsTosdcard(in,
												"My Yoga", "/sdcard/My Yoga/",
												mDisplayPlaugsInstallHandler);
										timer.cancel();
									}
								}, 1);

							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}

						}
					}, 1000);

				}
			};
			mUnSycQueue.add(copyPlugSycTask);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AddPlugBroadcast.PLUGS_DATE_UPDATE_ACT)) {

				final String packageName = intent
						.getStringExtra(AddPlugBroadcast.ADD_PLUG_PACKAGE_NAME);

				PackageManager pm = getPackageManager();
				PackageInfo info = null;

				try {
					info = pm.getPackageInfo(packageName, 0);

				} catch (NameNotFoundException e) {
					info = null;
					e.printStackTrace();
				}

				final SessionPragrams pragrams = mSessionManager
						.getSessionPragrams(packageName);

				if (pragrams.mInstalledVersion < 0
						|| pragrams.mInstalledVersion < info.versionCode) {
					updateSessionManagerSycTask = new UnSycTask() {

						@Override
						public void run(UnSycQueue unSycQueue) {
							pragrams.mControlState = SessionManager.CON_UNINITE;
							// initListView is called without updateSessionManager, so the
							// CON_UNINITE set just above is kept.
							initListView();

							mUnSycQueue.remove(updateSessionManagerSycTask);
						}
					};
					mUnSycQueue.add(updateSessionManagerSycTask);
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item 5 is About and item 8 runs the catalogue check. Their order values 1 and 0 put
		// the check first.
		menu.add(Menu.NONE, 5, 1, R.string.about_Name)
				.setIcon(android.R.drawable.ic_menu_help)
				.setAlphabeticShortcut('C');
		menu.add(Menu.NONE, 8, 0, R.string.upgradesession)
				.setIcon(android.R.drawable.ic_menu_gallery)
				.setAlphabeticShortcut('M');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 5:
			new AlertDialog.Builder(this).setTitle(R.string.about_Name)
					.setMessage(R.string.about_message)
					.setNeutralButton(R.string.homepageTitele,
							new OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://vendor.example/index.php")));
								}
							})
					.setNegativeButton(R.string.cancel, new OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {}
					}).show();
			break;
		case 8:
			// Same on-demand check as the update button, with identical result hooks.
			new CheckUpdateSessionManager() {

				UnSycTask dialogTask;
				ProgressDialog progressDialog;
				UnSycTask progressDialogSycTask;

				@Override
				protected void daileNotUpdate() {
					if (progressDialog != null) {
						progressDialog.cancel();
						dialogTask = new UnSycTask() {
							@Override
							public void run(UnSycQueue unSycQueue) {
								new AlertDialog.Builder(SessionList.this)
										.setTitle(R.string.noti)
										.setMessage(R.string.masseger)
										.setNegativeButton(R.string.cancel,
												new OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														mUnSycQueue
																.remove(dialogTask);
													}
												})
										.setOnCancelListener(
												new OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														mUnSycQueue
																.remove(dialogTask);
													}
												}).show();

							}
						};
						mUnSycQueue.add(dialogTask);
					}

				}

				@Override
				protected void daileUpdate() {
					if (progressDialog != null) {
						progressDialog.cancel();
						super.daileUpdate();
					}
				}

				@Override
				protected void daileError() {
					if (progressDialog != null) {
						super.daileError();
						progressDialog.cancel();
						dialogTask = new UnSycTask() {
							@Override
							public void run(UnSycQueue unSycQueue) {
								new AlertDialog.Builder(SessionList.this)
										.setTitle(R.string.noti)
										.setMessage(R.string.errormassger)
										.setNegativeButton(R.string.cancel,
												new OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														mUnSycQueue
																.remove(dialogTask);
													}
												})
										.setOnCancelListener(
												new OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														mUnSycQueue
																.remove(dialogTask);
													}
												}).show();

							}
						};
						mUnSycQueue.add(dialogTask);
					}
				}

				@Override
				public void checkClassManagerUpdate() {
					progressDialogSycTask = new UnSycTask() {
						@Override
						public void run(UnSycQueue unSycQueue) {
							progressDialog = new ProgressDialog(
									SessionList.this);
							progressDialog.setMessage(getString(R.string.check));
							progressDialog.show();

							progressDialog
									.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											mUnSycQueue
													.remove(progressDialogSycTask);
											progressDialog = null;
										}
									});

						}
					};
					mUnSycQueue.add(progressDialogSycTask);
					super.checkClassManagerUpdate();
				}
			}.checkClassManagerUpdate();
			break;

		}
		// Every menu selection is reported as handled, including ids not matched above.
		return true;
	}

	/**
	 * Checks and applies catalogue updates. It is also an UnSycTask whose run shows the
	 * update-available dialog once daileUpdate queues it. Results from its background threads
	 * arrive as messages: 1 update available, -2 none, -3 error, -1 catalogue download finished.
	 */
	private class CheckUpdateSessionManager extends UnSycTask {

		ProgressDialog mDailUpdateClass;
		Handler mcheckUpdateHandler;

		/**
		 * Reads the last check time from the "checktime" preferences. On first run it stores now,
		 * which gives zero weeks and no check. Example: 8 days later, 691,200,000 ms divided by
		 * 604,800,000 is 1, so a check starts. After 6 days the result is 0.
		 */
		public void start() {
			SharedPreferences spf = getSharedPreferences("checktime", MODE_PRIVATE);
			long prevCheckTime = spf.getLong("prevCheckTime", -1);
			if (prevCheckTime == -1) {
				Log.d("market", "+++++++++++++++++++++==");
				updateUpgradeTimer();
				prevCheckTime = spf.getLong("prevCheckTime", -1);
			}

			// number of whole weeks since the last check
			long time = (System.currentTimeMillis() - prevCheckTime)
					/ (1000 * 60 * 60 * 24 * 7);

			Log.d("market", "time=" + time);

			if (time > 0) {
				checkClassManagerUpdate();
			}

		}

		/**
		 * Shows a non-cancelable progress dialog until the -1 message closes it. The download runs
		 * on a Timer thread, and the check time is recorded whether or not the download succeeded.
		 */
		private void displayDaileUpdateClass() {
			mDailUpdateClass = new ProgressDialog(SessionList.this);
			mDailUpdateClass.setTitle(R.string.dealUpdateTitle);
			mDailUpdateClass.setMessage(getString(R.string.classUpdateMasseger));
			mDailUpdateClass.show();
			mDailUpdateClass.setCancelable(false);

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					// a failed download leaves the saved list as it is
					if (downLoadClassXML())
						downLoadTransformClassManager();
					else
						mcheckUpdateHandler.sendEmptyMessage(-1);
					updateUpgradeTimer();
				}
			}, 10);
		}

		/**
		 * Close or back removes this task from the queue. Upgrade starts the download and leaves
		 * the task queued until the -1 message removes it.
		 */
		private void displayUpdateClassWindows() {
			new Builder(SessionList.this)
					.setTitle(R.string.classUpdateTitle)
					.setMessage(R.string.classUpdateMasseger)
					.setNegativeButton(R.string.close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUnSycQueue.remove(CheckUpdateSessionManager.this);
								}
							})
					.setPositiveButton(R.string.upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									displayDaileUpdateClass();
								}
							})
					.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mUnSycQueue.remove(CheckUpdateSessionManager.this);
						}
					}).show();
		}

		/**
		 * Empty hook; the on-demand subclasses override it to report the result.
		 */
		protected void daileNotUpdate() {

		}

		protected void daileUpdate() {
			mUnSycQueue.add(CheckUpdateSessionManager.this);
		}

		protected void daileError() {

		}

		/**
		 * The Handler is created once per instance, on the calling thread, and reused by later
		 * calls. The request runs on a Timer thread after 5 ms. A 200 response whose "rc" header
		 * is "YES" sends 1, any other 200 sends -2, and any other status or exception (including a
		 * missing header) sends -3.
		 */
		public void checkClassManagerUpdate() {

			if (mcheckUpdateHandler == null) {
				mcheckUpdateHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							daileUpdate();
						} else if (msg.what == -1) {
							// Code -1 rebuilds the catalogue from scratch and redraws the list
							// before closing the progress dialog.
							mSessionManager = new SessionManager();
							updateSessionManager();
							initListView();
							mDailUpdateClass.setCancelable(true);
							mDailUpdateClass.cancel();
							mDailUpdateClass = null;
							mUnSycQueue.remove(CheckUpdateSessionManager.this);
						} else if (msg.what == -2) {
							daileNotUpdate();
						} else if (msg.what == -3) {
							daileError();
						}
					}
				};
			}

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					try {
						URL url = new URL(MY_YOGA_VC + mSessionManager.versionCode);
						HttpURLConnection http = (HttpURLConnection) url
								.openConnection();
						int state = http.getResponseCode();
						Log.d("VC_TEST", "state=" + state);
						if (state == 200) {
							String result = http.getHeaderField("rc");
							Log.d("VC_TEST", "result=" + result);
							if (result.equals("YES")) {
								mcheckUpdateHandler.sendEmptyMessage(1);
							} else {
								mcheckUpdateHandler.sendEmptyMessage(-2);
							}
						} else {
							mcheckUpdateHandler.sendEmptyMessage(-3);
						}
						http.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						mcheckUpdateHandler.sendEmptyMessage(-3);
					}
				}
			}, 5);

		}

		/**
		 * Builds the downloaded catalogue through DownLoadManager. For each entry it copies the
		 * installed version and mState from the current entry with the same package name; entries
		 * new to the catalogue keep their own values. It then saves and signals -1.
		 */
		private void downLoadTransformClassManager() {
			Log.d("VC_TEST", "开始转换");
			DownLoadManager downLoadManager = new DownLoadManager();
			for (SessionPragrams element : downLoadManager.getSessionPragrams()) {
				SessionPragrams pragrams = mSessionManager.getSessionPragrams(element.mPakagename);
				if (pragrams != null) {
					element.mInstalledVersion = pragrams.mInstalledVersion;
					Log.d("SessionPragrams", ">>>>>>"
							+ element.mInstalledVersion);
					element.mState = pragrams.mState;

				}
			}
			Log.d("VC_TEST", "转换数据成功");
			downLoadManager.serializerXMLSave();
			Log.d("VC_TEST", "保存数据成功");
			mcheckUpdateHandler.sendEmptyMessage(-1);
			Log.d("VC_TEST", "取消窗口");
		}

		private void updateUpgradeTimer() {
			SharedPreferences spf = getSharedPreferences("checktime", MODE_PRIVATE);
			// commit writes synchronously, so start can re-read the value immediately after this
			// call.
			spf.edit()
					.putLong("prevCheckTime", System.currentTimeMillis())
					.commit();
			Log.d("market",
					"prevCheckTime="
							+ DateFormat.format("MM/dd/yy h:mmaa",
									System.currentTimeMillis()));
		}

		/**
		 * Reads the whole response into an array sized by Content-Length. Without a positive
		 * length nothing is written and the method returns false. Otherwise it saves the zip,
		 * extracts classesmanager.xml as download_manager.xml, and writes every other entry into
		 * the images folder. It returns true only after the whole zip is processed; any
		 * IOException returns false.
		 */
		private boolean downLoadClassXML() {
			Log.d("VC_TEST", "下载开始");

			try {

				URL yogaBoxXml = new URL(MY_YOGA_EXTR);
				HttpURLConnection downxml = (HttpURLConnection) yogaBoxXml
						.openConnection();

				InputStream is = downxml.getInputStream();
				DataInputStream dis = new DataInputStream(is);

				byte[] data = null;

				if (downxml.getContentLength() > 0) {
					data = new byte[downxml.getContentLength()];
					dis.readFully(data);
					Log.d("VC_TEST", "size=" + data.length);
				}

				if (data != null) {
					File down_load = new File("/sdcard/My Yoga/classmanager/",
							"yoga_classmanager_extr.zip");
					if (down_load.exists()) {
						down_load.delete();
					}

					OutputStream out = new FileOutputStream(down_load);
					out.write(data);

					out.close();
					is.close();
					dis.close();
					Log.d("VC_TEST", "下载成功");
			
				ZipFile zipFile = new ZipFile("/sdcard/My Yoga/classmanager/yoga_classmanager_extr.zip");
				Enumeration<? extends ZipEntry> e = zipFile.entries();
				while (e.hasMoreElements()) {
					ZipEntry zipEntry = e.nextElement();
					Log.d("VC_TEST", "解压缩 " +zipEntry.getName());
					if(zipEntry.getName().equals("classesmanager.xml")) {
						
						File classesmanagerFile = new File("/sdcard/My Yoga/classmanager/download_manager.xml");
						if(classesmanagerFile.exists()) {
							classesmanagerFile.delete();
						}
						
						InputStream inputStream = zipFile.getInputStream(zipEntry);
						// Lines are joined without their line breaks before the XML is written
						// back out.
						BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
						StringBuilder sb = new StringBuilder();
						String tmp;
						while ((tmp = br.readLine()) != null) {
							sb.append(tmp);
							}
						inputStream.close();
						
						OutputStreamWriter  osw = new OutputStreamWriter(new FileOutputStream("/sdcard/My Yoga/classmanager/download_manager.xml"));
						osw.write(sb.toString());
						Log.e("error", sb.toString());
						
						osw.flush();
						osw.close();
						
					} else {
						// Every "png" in the name becomes "icon". Example: "a.png" becomes
						// "a.icon".
						File outFile = new File("/sdcard/My Yoga/images/",
								zipEntry.getName().replace("png", "icon"));
						// Entries whose path resolves outside the images folder, such as
						// "../a.png", are skipped.
						if (!isInsideFolder(outFile, "/sdcard/My Yoga/images/")) {
							Log.d("VC_TEST", "skip " + zipEntry.getName());
							continue;
						}
						if(outFile.exists()) {
							boolean isScdele = outFile.delete();
							Log.d("VC_TEST", "isScdele="+isScdele);
						}
						InputStream inputStream = zipFile
								.getInputStream(zipEntry);
						// The buffer size comes from the entry's declared uncompressed size.
						byte[] tmp = new byte[(int) zipEntry.getSize()];
						new DataInputStream(inputStream).readFully(tmp);
						Log.d("VC_TEST", "/sdcard/My Yoga/images/"
								+ zipEntry.getName() + "size=" + tmp.length);
						inputStream.close();
						FileOutputStream fileOutputStream = new FileOutputStream(outFile);
						fileOutputStream.write(tmp);
						
						fileOutputStream.close();
					}
					
				}
				zipFile.close();
				Log.d("VC_TEST", "儲存成功");
				return true;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * The separator is appended so that a sibling such as "/sdcard/My Yoga/images2/x" does not
		 * count as inside "/sdcard/My Yoga/images".
		 */
		private boolean isInsideFolder(File file, String folder) throws IOException {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}

		@Override
		public void run(UnSycQueue unSycQueue) {
			displayUpdateClassWindows();
		}

	}

	/**
	 * Queued task showing a chooser of where to get a newer plug-in. The constructor builds the
	 * rows through the overridable initAdapter.
	 */
	class DisPlayUpgradeWindowsSycTask extends UnSycTask{
		final String http_home_test = "http://www.vendor.example/test/";
		final String http_home_down = "http://www.vendor.example/download/";
		SimpleAdapter arrayAdapter;
		SessionPragrams mPragrams;
		public DisPlayUpgradeWindowsSycTask(SessionPragrams pragrams) {
			mPragrams = pragrams;
			initAdapter();
		}
		
		/**
		 * Three rows, whose positions are the which values handled in run: store, web download,
		 * and continue with the installed version.
		 */
		protected void initAdapter() {
			String[] title_params={getString(R.string.upgrademarket),getString(R.string.upgradehome), getString(R.string.continueName)};
			int[] icon_params={R.drawable.market, R.drawable.web, R.drawable.continue_in};
			
			ArrayList<HashMap<String, Object>> listC = new ArrayList<HashMap<String, Object>>();
			for(int i=0; i<title_params.length;i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", title_params[i]);
				map.put("icon", icon_params[i]);
				listC.add(map);
			}
			
			arrayAdapter = new SimpleAdapter(
					SessionList.this,
					listC,
					R.layout.dialog_item_layout,
					new String[]{"title", "icon"},
					new int[]{R.id.dialog_text,R.id.dialog_icon});		
		}

		@Override
		public void run(final UnSycQueue unSycQueue) {
			new AlertDialog.Builder(SessionList.this)
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.setTitle(R.string.selecttitle)
			.setAdapter(arrayAdapter, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v("which",which+"");
					// Store page for the package, direct APK download from the download base plus
					// mFileName and ".apk", or open the installed session. Every choice then
					// removes this task.
					if (which == 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://market.android.com/details?id="
										+ mPragrams.mPakagename
										+ "&feature=search_result"));
						Log.d("market", mPragrams.mPakagename);
						startActivity(intent);
					} else if(which == 1) {
						Uri uri = Uri.parse(http_home_down +mPragrams.mFileName+ ".apk");
						Log.d("market", uri.toString());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}  else if (which == 2) {
						Intent intent = new Intent(SessionList.this,
								SessionActvity.class);
						intent.putExtra("sessioneName",mPragrams.mFileName);
						intent.putExtra("sessionTitle", mPragrams.mNameMap
								.get("default"));
						startActivity(intent);
					}
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.setPositiveButton("Manual", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://www.vendor.example/plugin-download-and-installation.php "));  
					startActivity(intent);
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					unSycQueue.remove(DisPlayUpgradeWindowsSycTask.this);
				}
			})
			.show();				
		}
		
	}
	
	/**
	 * Same chooser for a plug-in that is not yet downloaded. It has only store and web rows, so
	 * the continue row (which 2) is absent.
	 */
	class DisPlayDownWindowsSycTask extends DisPlayUpgradeWindowsSycTask {

		public DisPlayDownWindowsSycTask(SessionPragrams pragrams) {
			super(pragrams);
		}
		
		@Override
		protected void initAdapter() {
			String[] title_params={getString(R.string.gomarket),getString(R.string.gohome)};
			int[] icon_params={R.drawable.market, R.drawable.web, R.drawable.manual};
			
			ArrayList<HashMap<String, Object>> listC = new ArrayList<HashMap<String, Object>>();
			// The loop bound is the title array, so only the first two icons are used.
			for(int i=0; i<title_params.length;i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", title_params[i]);
				map.put("icon", icon_params[i]);
				listC.add(map);
			}
			
			arrayAdapter = new SimpleAdapter(
					SessionList.this,
					listC,
					R.layout.dialog_item_layout,
					new String[]{"title", "icon"},
					new int[]{R.id.dialog_text,R.id.dialog_icon});	
		}

	}

}
