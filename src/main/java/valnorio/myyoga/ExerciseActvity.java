/*
 * Runs a yoga session screen that plays the acts listed in SessionView.mActItems one after
 * another, with optional voice clips and looping background music. Picking a gallery item
 * broadcasts its position; the receiver builds an Act for that index and plays its start clip.
 * When the Act broadcasts its finish command, the end clip plays. The index then advances and the
 * gallery selection moves, which restarts the same cycle for the next item. A single
 * RunningActManege drives the current Act and is started or stopped only through the play
 * checkbox, which the info dialog and the call-state listener also toggle. finish undoes the
 * receiver, the listener, both players and the screen-timeout change made in onCreate.
 */
package valnorio.myyoga;

import brinetec.Act;
import brinetec.ActManager;

import minevel.RunningActManege;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

import dorrelia.SessionView;

public class ExerciseActvity extends Activity {

	/**
	 * Created in onCreate with no act. initAct then hands it each new Act, and the play checkbox
	 * listener starts and stops it.
	 */
	RunningActManege mRunningActManege;

	ImageView mUpdateCanvers;

	TextView mTimerView;

	/**
	 * Position in SessionView.mActItems of the act being run. It is set from the broadcast extra
	 * and advanced after each end clip. It is clamped to the last index when it runs past the end.
	 */
	int mActIndex;
	private CheckBox playcheckBox;
	Gallery mGallery;
	TextView mActName;
	private TextView tmpTextView;
	Act mAct;
	/**
	 * Plays the start and end voice clips. It is created lazily on the first clip and reset before
	 * each new one.
	 */
	MediaPlayer mMediaPlayer;

	/**
	 * Current level of the music stream as shown by the device bar in the volume dialog.
	 */
	int size;
	private ScrollView scrollView;
	/**
	 * Play state saved before the info dialog pauses the session, so that cancelling the dialog
	 * can restore it.
	 */
	boolean preCheck;
	BroadcastReceiver mBroadcastReceiver;
	/**
	 * Action and extra key shared by the gallery listener that sends the broadcast and the
	 * receiver that handles it.
	 */
	private static final String COMMAND_ACT_STAET = "COMMAND_ACT_STAET";
	private static final String COMMAND_START_EXTR = "COMMAND_START_EXTR";
	private Button instruc;
	TextView mActInc;
	/**
	 * Screen-off timeout saved by initScreen and written back by releaseScreen. It stays 0 if the
	 * setting could not be read.
	 */
	int preLockScreen = 0;

	/**
	 * Looping background music player. It is null while background audio is switched off.
	 */
	MediaPlayer mBackAudio;
	/**
	 * Kept so that finish can unregister the same listener with LISTEN_NONE.
	 */
	PhoneStateListener mPhoneStateListener;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindowsStyle();
		setContentView(R.layout.session_exercise);
		initGallery();
		initUpdateCanvers();
		playchecked();
		initVolumSize();
		registerBroadcast();
		// Created without an act. The receiver's initAct supplies one later through setRunningAct,
		// because this field is no longer null by then.
		mRunningActManege = new RunningActManege(null);
		mRunningActManege.start();

		initScreen(this);
		initInc();
		playBackAudio();
		new ComAd(this);

		dealTelephony();
	}

	private void initInc() {

		instruc = (Button) findViewById(R.id.ibutton);
		instruc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayInfo();

			}
		});

	}

	/**
	 * Unchecking the play box stops the running act through its listener. Only the cancel listener
	 * below checks it again, and only if it was checked before.
	 */
	private void displayInfo() {
		preCheck = playcheckBox.isChecked();
		if (preCheck)
			playcheckBox.setChecked(false);
		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.info_bg));

		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);

		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);
		TextView title = (TextView) dialog.findViewById(R.id.title);

		title.setText(mActName.getText().toString());

		TextView content = (TextView) dialog.findViewById(R.id.content);
		// Instructions are looked up by the act name at the current mActIndex, not by the title
		// text shown above.
		content.setText(ActManager.getActInstructions(
				SessionView.mActItems.elementAt(mActIndex).mActname, this));
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (preCheck)
					playcheckBox.setChecked(preCheck);

			}
		});

	}

	void initScreen(Context context) {
		try {
			// Reads the current timeout into preLockScreen before overwriting it, so releaseScreen
			// can put it back. If the setting is missing, the stack trace is printed and 0 is
			// kept.
			preLockScreen = android.provider.Settings.System.getInt(context
					.getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {

			e.printStackTrace();
		}
		// now set the timeout to desired timeout value
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
				-1);
	}

	void releaseScreen(Context context)

	{
		android.provider.Settings.System.putInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
				preLockScreen);

	}

	/**
	 * This listener is the only place the manager is started or stopped from the UI. Other code
	 * uses setChecked, which fires it.
	 */
	private void playchecked() {
		playcheckBox = (CheckBox) findViewById(R.id.play);
		playcheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mRunningActManege.start();
						} else {
							mRunningActManege.stop();
						}
					}
				});
	}

	/**
	 * play background audio when it is switched on;
	 */

	public void playBackAudio() {
		// Gated by isOffBackAudio. The stored level 0 to 100 is scaled to a player volume, for
		// example 60 gives 0.6f; the default 100 gives 1.0f.
		if (isOffBackAudio()) {
			mBackAudio = MediaPlayer.create(this, R.drawable.backgroud);
			mBackAudio.setLooping(true);
			mBackAudio.start();
			mBackAudio.setVolume(getBackAudioSize() / 100.0f,
					getBackAudioSize() / 100.0f);
		}
	}

	/**
	 * 
	 * @return is on front audio
	 */
	public boolean isOffFrontAudio() {
		// Returns true when nothing has been saved yet.
		return getSharedPreferences("FrontVolumSet", MODE_PRIVATE).getBoolean(
				"FrontVolumSet", true);
	}

	/**
	 * get Front Audio Size from preshp xml
	 * 
	 * @return
	 */
	public int getFrontAudioSize() {
		// Defaults to 100, which becomes full volume once divided by 100.
		return getSharedPreferences("FrontVolumSet", MODE_PRIVATE).getInt(
				"FrontAudioSize", 100);
	}

	/**
	 * save front size value
	 * 
	 * @param size
	 *            Audio size
	 */
	public void setFrontAudioSize(int size) {
		SharedPreferences preferences = getSharedPreferences("FrontVolumSet",
				MODE_PRIVATE);
		preferences.edit().putInt("FrontAudioSize", size).commit();
	}

	/**
	 * is on back audio
	 * 
	 * @return background audio is on
	 */
	public boolean isOffBackAudio() {
		// Reads the same file and key as isOffFrontAudio, so both methods return the same stored
		// value, which setOnBackAudio writes.
		return getSharedPreferences("FrontVolumSet", MODE_PRIVATE).getBoolean(
				"FrontVolumSet", true);
	}

	/**
	 * save back audio on and off
	 * 
	 * @param isOn
	 */
	public void setOnBackAudio(boolean isOn) {
		// Saves the flag first. It then either starts a new looping player or stops and releases
		// the current one. Setting the field to null lets later null checks skip it.
		SharedPreferences preferences = getSharedPreferences("FrontVolumSet",
				MODE_PRIVATE);
		preferences.edit().putBoolean("FrontVolumSet", isOn).commit();
		Log.v("bool", "setOnBackAudio" + isOn);
		if (isOn) {
			playBackAudio();
		} else {
			if (mBackAudio != null) {
				mBackAudio.stop();
				mBackAudio.reset();
				mBackAudio.release();
				mBackAudio = null;
			}
		}
	}

	/**
	 * get back audio size
	 * 
	 * @return back audio size
	 */
	public int getBackAudioSize() {
		// Stored in its own preference file, separate from the on/off flags.
		return getSharedPreferences("backVolumSet", MODE_PRIVATE).getInt(
				"backAudioSize", 100);
	}

	/**
	 * save back audio size
	 * 
	 * @param size
	 */
	public void setBackAudioSize(int size) {
		SharedPreferences preferences = getSharedPreferences("backVolumSet",
				MODE_PRIVATE);
		preferences.edit().putInt("backAudioSize", size).commit();
	}

	/**
	 * Releases the previous Act first, so only one Act is bound to the shared image, timer and
	 * progress views at a time.
	 */
	private void initAct() {

		if (mAct != null) {
			mAct.release();

		}

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

		// 初始化
		mAct = new Act(
				SessionView.mActItems.elementAt(mActIndex).mActname,
				ExerciseActvity.this,
				mUpdateCanvers,
				new Handler(),
				mTimerView,
				progressBar,
				SessionView.mActItems.elementAt(mActIndex).mRunningTime);
		mActName.setText(ActManager.getActTitle(
				SessionView.mActItems.elementAt(mActIndex).mActname, this));
		// Covers a manager that does not exist yet. The normal path after onCreate is
		// setRunningAct.
		if (mRunningActManege == null) {
			mRunningActManege = new RunningActManege(mAct);

		} else
			mRunningActManege.setRunningAct(mAct);

		mAct.updateRun();
		mAct.updateImageView();

	}

	/**
	 * Adapter items and ids are plain positions into SessionView.mActItems. Each cell is an
	 * ImageView showing that act's icon.
	 */
	private void initGallery() {
		mGallery = (Gallery) findViewById(R.id.gallerycontrol);
		mGallery.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return SessionView.mActItems.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView icon = (ImageView) getLayoutInflater().inflate(
						R.layout.gallryimage, null);
				icon.setImageBitmap(ActManager
						.getActIcon(SessionView.mActItems.elementAt(position).mActname));
				return icon;
			}
		});
		// Selection callbacks fire only once a fling settles, so passing over items does not
		// restart an act for each one.
		mGallery.setCallbackDuringFling(false);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Last highlighted cell. On the first call it is set to the current view, so the reset
			// and the highlight both land on the same view.
			View preview;

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (preview == null) {
					preview = view;
				}
				preview.setBackgroundResource(R.xml.actselector);
				view.setBackgroundResource(R.drawable.act_selector_true);
				preview = view;
				// Selection does not call initAct directly. It goes through the broadcast, so a
				// user pick and the automatic advance via setSelection take the same receiver
				// path.
				Intent intent = new Intent();
				Log.d("d", "position=" + position);
				intent.setAction(COMMAND_ACT_STAET);
				intent.putExtra(COMMAND_START_EXTR, position);
				ExerciseActvity.this.sendBroadcast(intent);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setSpacing(2);
	}

	private void initUpdateCanvers() {
		mUpdateCanvers = (ImageView) findViewById(R.id.updatecanvers);
		mActName = (TextView) findViewById(R.id.actname);
		mTimerView = (TextView) findViewById(R.id.timerText);

	}

	private void initWindowsStyle() {
		// Must run before setContentView, which is why onCreate calls this first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Undoes everything onCreate set up: the receiver, the call listener, the running manager, both
	 * media players and the screen timeout. This runs before super.finish().
	 */
	@Override
	public void finish() {
		this.unregisterReceiver(mBroadcastReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mRunningActManege.release();
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
		}
		if (mBackAudio != null) {
			mBackAudio.reset();
			mBackAudio.release();
		}
		releaseScreen(this);

		super.finish();
	}

	private void initVolumSize() {
		Button button = (Button) findViewById(R.id.volumsize);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displaySetVolumWindows();
			}
		});

	}

	/**
	 * Builds a panel with three controls: the device music stream level, the voice clip level with
	 * an on/off box, and the background music level with an on/off box. Every change is saved at
	 * once.
	 */
	private void displaySetVolumWindows() {
		View view = getLayoutInflater().inflate(R.layout.set_volum, null);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxSize = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		final SharedPreferences preferences = getSharedPreferences(
				"Volume", Activity.MODE_PRIVATE);

		// The default is 80% of the stream maximum, truncated. For example, a maximum of 15 gives
		// (int) 12.0 = 12.
		size = preferences.getInt("VolumeSize", (int) (maxSize * 0.8));

		// The saved or default level is applied as soon as the dialog opens, before the user moves
		// anything.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, size, 0);

		final SeekBar divcebar = (SeekBar) view.findViewById(R.id.volumset_divic);
		divcebar.setMax(maxSize);

		divcebar.setProgress(size);

		divcebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Flags 0 changes the stream level without showing the system volume UI. The new
				// level is saved at once.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				size = progress;
				preferences.edit().putInt("VolumeSize", size).commit();

			}
		});
		final SeekBar vioceSeekBar = (SeekBar) view
				.findViewById(R.id.volumset_audio);
		vioceSeekBar.setMax(100);
		vioceSeekBar.setProgress(getFrontAudioSize());
		vioceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (mMediaPlayer != null) {
					// Progress 0 to 100 is scaled to 0.0 to 1.0, for example 45 gives 0.45f. It
					// applies to an existing player and is stored for the next player
					// playStartMusic creates.
					mMediaPlayer.setVolume(progress / 100.0f, progress / 100.0f);
				}
				setFrontAudioSize(progress);
				Log.v("mMediaPlayer", progress / 100.0f + " yuyin");
			}
		});
		final CheckBox mCheckBox = (CheckBox) view
				.findViewById(R.id.volumset_audio_check);
		// The voice on/off state comes from the MediaPlay preferences. The voice bar is usable
		// only while it is on.
		boolean chek = getMediaPlayIsOn();
		mCheckBox.setChecked(chek);
		vioceSeekBar.setEnabled(chek);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setMediaPlay(isChecked);

						vioceSeekBar.setEnabled(isChecked);
					}
				});

		final SeekBar backSeekBar = (SeekBar) view
				.findViewById(R.id.volumset_back);
		if (!isOffBackAudio())
			backSeekBar.setEnabled(false);
		backSeekBar.setMax(100);
		backSeekBar.setProgress(getBackAudioSize());
		backSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mBackAudio.setVolume(progress / 100.0f, progress / 100.0f);
				setBackAudioSize(progress);
				Log.v("mMediaPlayer", progress / 100.0f + "beijing");
			}
		});
		final CheckBox backBox = (CheckBox) view
				.findViewById(R.id.volumset_back_check);
		Log.v("bool", "getOnBackAudio" + isOffBackAudio());
		// Both the box and the bar's enabled state follow the stored background flag.
		boolean cheback = isOffBackAudio();

		backBox.setChecked(cheback);
		backSeekBar.setEnabled(cheback);
		backBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setOnBackAudio(isChecked);
				backSeekBar.setEnabled(isChecked);
			}
		});

		final Dialog dia = new Dialog(this, android.R.style.Theme_Light_Panel) {


			// The volume keys move the device bar by one step. setProgress then fires that bar's
			// listener, which sets the stream and saves it. Down at 0 gives -1 and is skipped. Up
			// at the maximum, for example 15 + 1 = 16, equals max + 1 and is skipped. Other keys
			// get the default handling.
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bool = false;
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

					int musicSize = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int size = divcebar.getProgress();
					if (--size != -1)
						divcebar.setProgress(size);
					Log.v("eee", size + "  " + musicSize);

					bool = true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					int size = divcebar.getProgress();
					size++;
					if (size != divcebar.getMax() + 1)
						divcebar.setProgress(size);
					Log.v("eee", String.valueOf(size));
					bool = true;
				} else
					bool = super.onKeyDown(keyCode, event);
				return bool;
			}

		};

		dia.setTitle(R.string.volumtitle);
		dia.setContentView(view);
		Button btn = (Button) dia.findViewById(R.id.dailog_ok);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dia.dismiss();

			}
		});
		dia.show();

	}

	/**
	 * Handles two actions: a start command carrying a gallery position, and the Act's finish
	 * command.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COMMAND_ACT_STAET);
		intentFilter.addAction(Act.BroadCast_Finish_Command);
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (COMMAND_ACT_STAET.equals(intent.getAction())) {
					// A missing extra falls back to index 0.
					mActIndex = intent.getIntExtra(COMMAND_START_EXTR, 0);

					initAct();
					Log.d("mBroadcastReceiver", ">>>>>>>>>>>>>收到开始命令 index==>>>"
							+ mActIndex);
					// The start clip plays only after initAct, because the path is read from the
					// new mAct.
					playStartMusic(mAct.getStartAudioPath());
				} else if (Act.BroadCast_Finish_Command.equals(intent
						.getAction())) {
					Log.d("mBroadcastReceiver",
							"收到结束命令 位置" + mGallery.getSelectedItemPosition());

					Log.d("mBroadcastReceiver", "收到结束命令 index="
							+ mGallery.getSelectedItemPosition());
					// 播放结束语
					playEndMusic(mAct.getEndAudioPath());

				}
			}

		};
		this.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Does nothing when voice clips are off. A newly created player gets the stored voice level.
	 */
	private void playStartMusic(String actName) {

		// 播放开始动作
		if (getMediaPlayIsOn()) {

			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setVolume(getFrontAudioSize() / 100.0f,
						getFrontAudioSize() / 100.0f);
			}
			// reset returns a reused player to the idle state, the only state in which
			// setDataSource is allowed.
			mMediaPlayer.reset();
			try {
				File mMediaFile = new File(
						FileTool.getActStartMediaplayerPath(actName));
				RandomAccessFile mRandomFile = new RandomAccessFile(mMediaFile,
						"r");
				FileDescriptor mFileDes = mRandomFile.getFD();
				// The clip is opened through a RandomAccessFile descriptor. The descriptor can be
				// closed once setDataSource has returned, which is why the file is closed right
				// after prepare.
				mMediaPlayer.setDataSource(mFileDes);
				mMediaPlayer.prepare();
				mRandomFile.close();
				mMediaPlayer.start();
				// Clears any completion listener left by playEndMusic, so finishing a start clip
				// does not advance the session.
				mMediaPlayer.setOnCompletionListener(null);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * With voice on, the end clip plays and the session advances when it completes. With voice
	 * off, it advances at once.
	 */
	private void playEndMusic(String actName) {
		// 播放结束语

		if (getMediaPlayIsOn()) {
			if (mMediaPlayer == null)
				mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			try {
				File mMediaFile = new File(
						FileTool.getActEndMediaPlayerPath(actName));
				RandomAccessFile mRandomFile = new RandomAccessFile(mMediaFile,
						"r");
				FileDescriptor mFileDes = mRandomFile.getFD();
				mMediaPlayer.setDataSource(mFileDes);
				mMediaPlayer.prepare();
				mRandomFile.close();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Advancing moves the gallery selection, which broadcasts the new
								// position and starts the next act. Past the end, the index is
								// clamped. For example, with 5 items, index 4 becomes 5, which is
								// not below 5, so it returns to 4 and nothing further is selected.
								mActIndex++;
								if (mActIndex < SessionView.mActItems.size()) {
									Log.d("d", "mActIndex>>>" + mActIndex);
									mGallery.setSelection(mActIndex);
								} else {
									mActIndex = SessionView.mActItems.size() - 1;
								}

							}
						});
				mMediaPlayer.start();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			// Same advance and clamp as the completion listener, done immediately because no clip
			// is played.
			mActIndex++;

			if (mActIndex < SessionView.mActItems.size()) {
				Log.d("d", "mActIndex>>>" + mActIndex);
				mGallery.setSelection(mActIndex);
			} else {
				mActIndex = SessionView.mActItems.size() - 1;
			}
		}

	}

	private boolean getMediaPlayIsOn() {
		return getSharedPreferences("MediaPlay", MODE_PRIVATE).getBoolean(
				"MediaPlayOn", true);

	}

	/**
	 * Turning voice off resets the player so any clip stops immediately. The flag is then saved
	 * for getMediaPlayIsOn.
	 */
	private void setMediaPlay(boolean isOn) {

		if (!isOn && mMediaPlayer != null)
			mMediaPlayer.reset();

		SharedPreferences preferences = getSharedPreferences("MediaPlay",
				MODE_PRIVATE);
		preferences.edit().putBoolean("MediaPlayOn", isOn).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 5 and 8 are the cases matched in onOptionsItemSelected. The order values place
		// the second item first.
		menu.add(0, 5, 1, R.string.about_Name)
				.setIcon(android.R.drawable.ic_menu_help)
				.setAlphabeticShortcut('C');

		menu.add(0, 8, 0, R.string.MoreApps)
				.setIcon(android.R.drawable.ic_menu_gallery)
				.setAlphabeticShortcut('M');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ids.
		switch (item.getItemId()) {
		case 8:
			// Opens a web page through ACTION_VIEW in whatever app handles it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://yogaapp.example/products.php")));
			break;
		case 5:
			new AlertDialog.Builder(this)
					.setTitle(R.string.about_Name)
					.setMessage(R.string.about_message)
					.setNeutralButton(R.string.homepageTitele,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://yogaapp.example/index.php")));

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Pauses the session for incoming calls and resumes it when the call state returns to idle.
	 */
	public void dealTelephony() {
		TelephonyManager phonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener listener = new PhoneStateListener() {

			// Registering with LISTEN_CALL_STATE delivers the current state at once. This flag
			// ignores that first callback, so opening the screen does not check the play box or
			// restart playback.
			boolean isinint = true;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (isinint) {
					isinint = false;

				} else {
					super.onCallStateChanged(state, incomingNumber);
					switch (state) {
					// Idle: re-checking the play box restarts the running act through its listener,
					// and background audio resumes if it exists.
					case TelephonyManager.CALL_STATE_IDLE:
						// 空闲状态
						playcheckBox.setChecked(true);
						if (mBackAudio != null) {

							mBackAudio.start();

							Log.v("123", "1" + mBackAudio.isLooping());
						}
						break;
					// Ringing: unchecking the play box stops the running act, and any voice clip or
					// background music that is playing is paused.
					case TelephonyManager.CALL_STATE_RINGING:
						// 响铃状态
						Log.v("123", "3" + mMediaPlayer);
						playcheckBox.setChecked(false);
						Log.v("123", "3" + mMediaPlayer);
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying())
								mMediaPlayer.pause();
						}
						if (mBackAudio != null) {
							if (mBackAudio.isPlaying())
								mBackAudio.pause();
							Log.v("123", "3" + mBackAudio.isLooping());
						}
						break;
					// Off-hook only logs. Pausing was already done when the phone rang.
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// 通话状态
						Log.v("123", "2");
						break;
					}
				}
			}
		};
		// The listener is registered here, and the field keeps the same instance for finish.
		phonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		mPhoneStateListener = listener;

	}

}
