/*
 * Shows a session through a SessionView built from the "sessioneName" and "sessionTitle" intent
 * extras, in a full-screen window with no title bar. The options menu has two items: an about
 * dialog whose neutral button opens a web page in a browser, and an item that opens another page
 * directly. The view is released once, by whichever of finish() or onDestroy() handles it.
 */
package valnorio.myyoga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import dorrelia.SessionView;

/**
 * Hosts a SessionView. The view is released whenever finish() runs, or when the activity is
 * destroyed without it.
 */
public class SessionActvity extends Activity {
    SessionView sessionView;

    @Override
    public void finish() {
        sessionView.release();
        super.finish();
    }
    @Override
    protected void onDestroy() {
        // isFinishing() is true once finish() has run, and finish() has already released the view.
        if (!isFinishing())
            sessionView.release();
        super.onDestroy();
    }
	private void initWindowsStyle(){
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is added, so the style is set
    	// before anything else.
    	initWindowsStyle();
        super.onCreate(savedInstanceState);
        // A missing extra comes back from getStringExtra as null and is passed to the view
        // unchanged.
        sessionView=new SessionView(this,getIntent().getStringExtra("sessioneName"),
        		getIntent().getStringExtra("sessionTitle"));
    }
    public boolean onCreateOptionsMenu(Menu menu) {
    	// This item has order Menu.FIRST (1) and the next has Menu.NONE (0), so the item added
    	// second is listed first.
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
	          // The neutral button starts an ACTION_VIEW intent for the page, which a browser
	          // handles.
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
						// The dialog closes on its own when this button is pressed, so nothing
						// else is done here.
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
        // True is returned for every item, including ids not matched above, so the selection is
        // always treated as handled.
        return true;
    }
    final static int MENU_HELP=5;
    final static int MENU_HOME=8;
	
}
