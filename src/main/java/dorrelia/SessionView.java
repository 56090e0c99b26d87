/*
 * Loads one session's act list from its XML class stream into the shared static mActItems, then
 * fills the session layout with a list of act icons and titles. Tapping a row opens StudyActvity
 * with that row's position as ActIndex, the start button opens ExerciseActvity, and the info
 * button shows the session instructions in a dialog. Rows are built in mActItems order, so a row
 * position is also that act's index. Parsing only appends, so release() has to empty the vector
 * before another session is built, or the old acts stay at the front.
 */
package dorrelia;

import brinetec.ActItem;
import brinetec.ActManager;
import brinetec.SessionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import valnorio.myyoga.ExerciseActvity;
import valnorio.myyoga.FileTool;
import valnorio.myyoga.R;
import valnorio.myyoga.StudyActvity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public  class SessionView {
	/**
	 * Static, so it outlives each view; filled by initViewPragrams and emptied only by release().
	 */
	public static Vector<ActItem> mActItems = new Vector<ActItem>();
	Activity mActvity;
	ListView mlistView;
	String  mTitle;
	String  mName;
	String  mSessionName;
	String  mCategories;
	String  mIcon_path;
	
	
	/**
	 * sessionName selects the XML stream and later the instructions text, while title is shown
	 * exactly as given.
	 */
	public   SessionView(Activity mactvity,String sessionName,final String title)
	{		
		Log.d("session", "sessionName="+sessionName);
		Log.d("session", "sessionTitle="+title);
		
		initViewPragrams( mactvity,  sessionName);
		mactvity.setContentView( R.layout.session_appear);
		FileTool.context=mactvity;
		mActvity=mactvity;
		mTitle=title;
		mSessionName = sessionName;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i=0;i<mActItems.size();i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();  
			// the icon column holds the act name; setViewImage resolves it to a bitmap
			map.put("itemicon", mActItems.elementAt(i).mActname);
			
			String name=ActManager.getActTitle(mActItems.elementAt(i).mActname, mactvity);
			Log.d("liu", name);
			map.put("ItemTitle",name);  
			listItem.add(map); 
		}
		// Binds the two map keys to the icon and title views of each actitem row; the subclass
		// changes only how the icon string becomes an image.
		final SimpleAdapter listItemAdapter = new SimpleAdapter(mactvity,listItem,
				R.layout.actitem,
				new String[]{"itemicon","ItemTitle"},
				new int[]{R.id.itemicon,R.id.actname}
		){
			
			boolean isFirst=true;
			@Override
			public void setViewImage(ImageView v, String value) {
				// Without this override SimpleAdapter would try the act name as a resource id or
				// URI.
				v.setImageBitmap(  ActManager.getActIcon(value));
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				
				return view;
			}
		}; 
		
		this.mlistView = (ListView)mactvity.findViewById(R.id.sessionlist);		
		mlistView.setAdapter(listItemAdapter);	
		mlistView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent,View view,int position,long id) {
				Intent myIntent = new Intent( mActvity, StudyActvity.class);
				myIntent.putExtra("ActIndex", position);
				mActvity.startActivity(myIntent);			
			};
			
		});
		// The first row is logged only when at least one act was parsed.
		if (!mActItems.isEmpty())
			Log.d("0", mlistView.getItemAtPosition(0).getClass().toString() );
		
		Button start=(Button)mActvity.findViewById(R.id.start);
		start.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent myIntent = new Intent( mActvity, ExerciseActvity.class);
				mActvity.startActivity(myIntent);					
			}
		});
		TextView titleView = (TextView)mActvity.findViewById(R.id.sessiontitle);
		titleView.setText(mTitle);
		Button info=(Button)mActvity.findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				displayInfo();
				
			}
		});
		
	}
	/**
	 * Empties the shared act list so the next SessionView starts from nothing; no other field is
	 * reset.
	 */
	public void release()
	{
		mActItems.removeAllElements();
	}
	/**
	 * Walks the pull-parser events once: attributes of yoga_class set mName, mCategories and
	 * mIcon_path, while act_name and runningTime text is kept in locals until an act end tag
	 * appends one ActItem with the current pair.
	 */
	private void initViewPragrams(Context context,String sessionName)
	{
		XmlPullParser mParser = Xml.newPullParser();
		// These carry over between acts: an act without its own act_name or runningTime reuses the
		// previous act's value, and runningTime is -1 until one is read.
		String actname="";
		long runningTime=-1;
		try {
			InputStream in=FileTool.getDefualtClassStream(sessionName,context);
			mParser.setInput(in, "UTF-8");
			int type = mParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch( type ) {
				case XmlPullParser.START_TAG: 
					if("yoga_class".equals(mParser.getName()))
					{
						for(int i=0;i<mParser.getAttributeCount();i++)
						{
							String attribute = mParser.getAttributeName(i);
							if("mName".equals(attribute))
							{
								mName = mParser.getAttributeValue(i);
								
							}
							else if("categories".equals(attribute))
							{
								mCategories = mParser.getAttributeValue(i);
							}
							else if("icon_path".equals(attribute))
							{
								mIcon_path = mParser.getAttributeValue(i);
							}
						}
					}
					else if("act_name".equals(mParser.getName()))
					{
						// nextText also consumes the closing act_name tag, so no END_TAG event for
						// it reaches the switch.
						actname =  mParser.nextText();
					}
					else if("runningTime".equals(mParser.getName()))
					{
						runningTime =  Long.parseLong(mParser.nextText());
					}
				break;
				case XmlPullParser.END_TAG: 
					if ("act".equals(mParser.getName())) {
						// Example: <act><act_name>a</act_name><runningTime>30</runningTime></act>
						// appends ActItem("a", 30) when the closing act tag is seen.
						mActItems.addElement( new ActItem(actname,runningTime));
					}
				break;
				}
				type = mParser.next();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	private void displayInfo()
	{
		Dialog dialog=new Dialog(mActvity, android.R.style.Theme_Dialog);
		Drawable info_bg=mActvity.getResources().getDrawable(R.drawable.info_bg);
		dialog.getWindow().setBackgroundDrawable(info_bg);
		LayoutInflater inflater= LayoutInflater.from(mActvity);
		View dialog_info=inflater.inflate( R.layout.dialog, null);
		// Android requires requestFeature to run before setContentView and throws otherwise.
		dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView( dialog_info);
		TextView title=(TextView)dialog.findViewById(R.id.title);
		title.setText(R.string.ins);
		
		TextView content=(TextView)dialog.findViewById(R.id.content);
		content.setText(SessionManager.getSessionInstructions( mSessionName, mActvity));
		dialog.show();
		
	}
	
	
}
