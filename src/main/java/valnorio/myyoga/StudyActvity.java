/*
 * Shows one action of the current session full screen, using the study layout and a StudyView
 * chosen by the "ActIndex" extra. Before the view is built, StudyView's shared action list is set
 * from SessionView.mActItems. A partial wake lock is taken after the view is made, and a ComAd is
 * constructed with this activity. The view and the lock are released together, on finish() or on
 * destroy. The options menu is the same as the session screen's.
 */
package valnorio.myyoga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import dorrelia.SessionView;
import dorrelia.StudyView;

/**
 * Shows the action at the "ActIndex" extra. A partial wake lock is held from creation until
 * finish(), or until the activity is destroyed without it.
 */
public class StudyActvity extends Activity {
    StudyView displayStudyWindows;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window style is set before setContentView, as feature requests must come before
        // content.
        initWindowsStyle();
        setContentView(R.layout.study);
        initDisplayWindows();
        lockScreen();
        new ComAd(this);
    }
    void initDisplayWindows(){
		// The shared list is assigned first, then the view is created for the chosen index.
		StudyView.setActPragrams(SessionView.mActItems);
    	// With no "ActIndex" extra the index defaults to 0.
    	displayStudyWindows=new StudyView(this,getIntent().getIntExtra("ActIndex",0));
    }
    PowerManager.WakeLock mWakeLock;
	private void lockScreen(){
		try{
		PowerManager pm=(PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running but lets the screen turn off; any error here
		// is swallowed, leaving no lock held.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");
		mWakeLock.acquire();
		}catch(Exception e){
			
		}
	}
	private void unLockScreen(){
		try{
			// An error from release, for example when no lock was ever acquired, is ignored.
			mWakeLock.release();
		}catch(Exception e){
			
		}
	}
	private void initWindowsStyle(){
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void finish() {
		displayStudyWindows.release();
		unLockScreen();
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// When finish() has already run, the view and lock were released there, so this branch
		// covers destruction without finish().
		if (!isFinishing()) {
			displayStudyWindows.release();
			unLockScreen();
		}
		super.onDestroy();
	}
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(Menu.NONE, MENU_HELP, Menu.FIRST, R.string.about_Name)
        .setIcon(android.R.drawable.ic_menu_help)
        .setAlphabeticShortcut('C');
    	menu.add(Menu.NONE, MENU_HOME, Menu.NONE, R.string.MoreApps)
        .setIcon(android.R.drawable.ic_menu_gallery)
        .setAlphabeticShortcut('M');
		return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case MENU_HELP:
	          new AlertDialog.Builder(this).setTitle(R.string.about_Name)
              .setMessage(R.string.about_message)
              .setNeutralButton(R.string.homepageTitele,  new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	                   String url = "http://studio.example/index.php";
	                   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                   startActivity(i);
				}
	              })
              .setNegativeButton(R.string.cancel,  new OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						return;
					}
              }).show();
            break;
        case MENU_HOME:
            String url = "http://studio.example/products.php";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            break;
        }
        return true;
    }
    final static int MENU_HELP=5;
    final static int MENU_HOME=8;
    @Override
    protected void onPause() {
    	super.onPause();
      	// This runs on every pause, whether the activity is only leaving the foreground or is
      	// finishing.
      	displayStudyWindows.prevPlay=true;
    	displayStudyWindows.play();
    }
    
}
