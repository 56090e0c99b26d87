/*
 * Shows the acts of one category, chosen by the CIndex extra, as a titled list, and opens a
 * preview at the tapped act. The category comes from ActManager's static mActCategories, which
 * this screen reads but never fills, so the collection must already hold it. A tap hands the whole
 * category to PreviewView as ActItem objects, then starts PreviewViewActvity with the row position
 * as ActIndex.
 */
package valnorio.myyoga;

import brinetec.ActItem;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import dorrelia.PreviewView;

public class DisplayCategoriesActvity extends Activity {
	ListView mListView;
	int mIndex=0;
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initWindowsStyle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_categories_display);
		// A missing extra selects category 0. Both helpers below read mIndex, so it is set first.
		// elementAt throws ArrayIndexOutOfBoundsException for an index outside the collection.
		mIndex=getIntent().getIntExtra("CIndex", 0);
		initListView();
		initTitle();
		new ComAd(this);
	}
	private void initTitle()
	{
		TextView textView=(TextView)findViewById(R.id.title);
		textView.setText(ActManager.mActCategories.elementAt(mIndex).mTitle);
	}
	private void initListView()
	{
		mListView=(ListView)findViewById(R.id.act_categories_display);
		ArrayList<HashMap<String, Object>> listItem
		  = new ArrayList<HashMap<String, Object>>();
		 List<String> actName=ActManager.mActCategories.elementAt(mIndex).mActNameList;
		 for (int i=0;i<actName.size();i++) {
			  HashMap<String, Object> map = new HashMap<String, Object>();
			  // The act name is the value for the icon, which setViewImage turns into a bitmap,
			  // and the key for the title lookup.
			  map.put("itemicon", actName.get(i));
			  String title=ActManager.getActTitle(actName.get(i),this);
			  Log.d("dbg",title);
			  map.put("ItemTitle", title);
			  listItem.add(map);
		 } 
		 SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem, 
			    R.layout.actitem, 
			    new String[] {"itemicon", "ItemTitle"}, 
			    new int[] {R.id.itemicon, R.id.actname}){
		 // SimpleAdapter calls this for String values bound to an ImageView; the act name becomes
		 // a bitmap through ActManager.getActIcon.
		 public void setViewImage(ImageView v, String value){ 
			 Log.d("dbg", "hhhhhhhhhhhhhhh"+value);
			 v.setImageBitmap(ActManager.getActIcon(value));
			 }
			  };
			  
			  mListView.setAdapter(listItemAdapter);
			  mListView.setOnItemClickListener(new OnItemClickListener()
			  {
			   public void onItemClick(AdapterView<?> parent,
			     View view, int position, long id) 
			   {
				 
				   // The vector is rebuilt in mActNameList order on every tap, so ActIndex, the
				   // list position, points at the same act in it. Each ActItem gets the act name
				   // and 0.
				   Vector<ActItem> act=new Vector<ActItem>();
				     for(String name:ActManager.mActCategories.elementAt(mIndex).mActNameList)
				     {
				      act.addElement(new ActItem(name,0));
				     }
				     // The acts are handed over through this static setter before the activity
				     // starts; only the index travels in the intent.
				     PreviewView.setActPragrams(act);
				   Intent intent=new Intent();
				   intent.putExtra("ActIndex", position);
				   intent.setClass(DisplayCategoriesActvity.this,PreviewViewActvity.class);
				   startActivity(intent);
			   }
			  });
	}
	private void initWindowsStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 5, 1, R.string.about_Name).setIcon(
				android.R.drawable.ic_menu_help).setAlphabeticShortcut('C');
		menu.add(0, 8, 0, R.string.MoreApps).setIcon(
				android.R.drawable.ic_menu_gallery).setAlphabeticShortcut('M');

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 5 shows the About dialog and item 8 opens the products page; every selection
		// returns true.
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
