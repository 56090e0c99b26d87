/*
 * Lists every category in ActManager's shared mActCategories, one row per category with its icon,
 * title and act count. Tapping a row opens DisplayCategoriesActvity. The row position goes in the
 * CIndex extra, and the next screen uses it as an index into the same collection, so rows are
 * built in its iteration order. The ActManager created here is released when the activity
 * finishes.
 */
package valnorio.myyoga;

import brinetec.ActManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActManagerActvity extends Activity  {
	ListView mListView;
	ActManager mActManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs before the layout
		// is set.
		initWindowsStyle();
		super.onCreate(savedInstanceState);
		FileTool.context=this;
		setContentView(R.layout.act_categories);
		long prv = System.currentTimeMillis();
		mActManager=new ActManager(this);
		Log.d("dbg", "==========="+(System.currentTimeMillis()-prv));
		mListView=(ListView)findViewById(R.id.act_categories);
		ArrayList<HashMap<String, Object>> listItem
		  = new ArrayList<HashMap<String, Object>>();
		  
		 for (ActManager.ActCategories categories :ActManager.mActCategories) {
			 Log.d("dbg", categories.mCategories);
			  HashMap<String, Object> map = new HashMap<String, Object>();
			  map.put("itemicon", categories.mCategories);
			  map.put("ItemTitle", categories.mTitle);
			  map.put("ActCount", getString(R.string.actcount)+" "+categories.mActNameList.size());
			  listItem.add(map);
		 } 
		  SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem, 
		    R.layout.act_ca_item, 
		    new String[] {"itemicon", "ItemTitle", "ActCount"}, 
		    new int[] {R.id.itemicon, R.id.actname,R.id.actcount}){
			 // SimpleAdapter passes a String value bound to an ImageView to this method. Here the
			 // category id becomes a bitmap instead of being read as an image resource or URI.
			 public void setViewImage(ImageView v, String value){ 
				 v.setImageBitmap(ActManager.getCategoriesIcon(value));
				 }
		  };

		 mListView.setAdapter(listItemAdapter);
		 mListView.setOnItemClickListener(new OnItemClickListener()
		  {
		   public void onItemClick(AdapterView<?> parent,
		     View view, int position, long id) 
		   {
			 Intent intent=new Intent(ActManagerActvity.this,DisplayCategoriesActvity.class);
			 intent.putExtra("CIndex", position);
			 startActivity(intent);
		   }
		  });
		 
		new ComAd(this);
	}
	private void initWindowsStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	@Override
	public void finish() {
		// Runs on an explicit finish() call and releases the manager before the activity closes.
		mActManager.release();
		super.finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// This item has order 1 and the next has order 0, so More apps is listed before About.
		menu.add(0, 5, 1, R.string.about_Name).setIcon(
				android.R.drawable.ic_menu_help).setAlphabeticShortcut('C');
		menu.add(0, 8, 0, R.string.MoreApps).setIcon(
				android.R.drawable.ic_menu_gallery).setAlphabeticShortcut('M');

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 5 opens an About dialog whose neutral button opens the homepage in a browser. Item
		// 8 opens the products page. Every selection is reported as handled.
		switch (item.getItemId()) {
		case 5:
			new AlertDialog.Builder(this).setTitle(R.string.about_Name)
					.setMessage(R.string.about_message).setNeutralButton(
							R.string.homepageTitele,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://vendor.example/index.php"));
									startActivity(i);
								}

							}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
						}

					}).show();
			break;

		case 8:
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://vendor.example/products.php"));
			startActivity(i);
			break;
		}
		return true;
	}
}
