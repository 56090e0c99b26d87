/*
 * Reads and edits action and category data. Static helpers pull-parse an action's language file
 * for its title or instructions, read the categories attribute from its action file, and rewrite
 * the instance_count attribute of the stored copy in the actions folder on external storage,
 * either by decrementing it or by copying the asset file with the count carried over. Building an
 * instance fills the static mActCategories list by parsing each manager file, merging categories
 * that share a name and skipping act names a category already holds.
 */
package brinetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import valnorio.myyoga.FileTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActManager {
    
	/**
	 * Replaces the shared static category list, then fills it from every manager file.
	 */
	public ActManager(Context context) {
		mActCategories=new Vector<ActCategories>();
		updateActCategories(context);
	}
	/**
	 * Shared toggle flipped by getCategoriesIcon, so its state carries across all callers.
	 */
	private static boolean isfalse=false;
	
	// decrements the instance_count attribute of the stored action file
	public static boolean delete(Context context,String actName){
		try
		{
			FileInputStream fis = new FileInputStream("/sdcard/My Yoga/actions/" + actName + ".xml");
			String res = "";
			DataInputStream dis = new DataInputStream(fis);
			// The buffer is sized by available(), which is taken as the whole file length, and a
			// single read fills it.
			byte[] buffer = new byte[dis.available()];
			dis.read(buffer);
			dis.close();
			res = new String(buffer);
			Log.d("d", res);
			
			// The scan starts at the instance_count keyword: the first quote marks where the value
			// starts and the next quote where it ends. Example: instance_count="3" gives s1 "3"
			// and s2 the whole instance_count="3" text, and the file is rewritten with
			// instance_count="2".
			int i = res.indexOf("instance_count");
			int start = 0;
			int j = i;
			while (true)
			{
				if (start == 0 && res.substring(j, j+1).equals("\""))
				{
					Log.d("liu", res.substring(j, j+1));
					start = j+1;
				}
				else if (res.substring(j, j+1).equals("\""))
				{
					Log.d("liu", res.substring(j, j+1));
					String s1 = res.substring(start, j).trim();
					String s2 = res.substring(i, j+1);
					int a = Integer.parseInt(s1) - 1;
					// replaceFirst treats s1 and s2 as regular expressions, which matches
					// literally here only while they hold no regex metacharacters.
					res = res.replaceFirst(s2, s2.replaceFirst(s1, a+""));
					// The file is deleted and written again whole with the edited text.
					File file = new File("/sdcard/My Yoga/actions/", actName + ".xml");
					if (file.exists())
						file.delete();
					FileOutputStream fos = new FileOutputStream(file);
					DataOutputStream dos = new DataOutputStream(fos);
					dos.write(res.getBytes());
					dos.close();
					fos.close();
					return true;
				}
				j++;
			}
		} catch (FileNotFoundException e)
		{
		} catch (IOException e)
		{
		}
	// Reached when the file is missing or a read or write fails.
	return false;
}
	
	// copies the action file from the assets, carrying over the incremented instance_count if it already exists
	public static void addAct(String actName ,Context context){
		// For an existing stored file, its count plus one is written into a fresh copy of the
		// asset, so any other content of the stored file is replaced. Example: a stored count of 2
		// and an asset count of 1 yield the asset text with instance_count="3".
		File file = new File("/sdcard/My Yoga/actions/", actName + ".xml");
		if (file.exists()){
			
			try
			{
				FileInputStream fis = new FileInputStream("/sdcard/My Yoga/actions/" + actName + ".xml");
				String res = "";
				DataInputStream dis = new DataInputStream(fis);
				byte[] buffer = new byte[dis.available()];
				dis.read(buffer);
				res = new String(buffer);
				Log.d("d", res);
				
				int i = res.indexOf("instance_count");
				int start = 0;
				int j = i;
				while (true)
				{
					if (start == 0 && res.substring(j, j+1).equals("\""))
					{
						Log.d("liu", res.substring(j, j+1));
						start = j+1;
					}
					else if (res.substring(j, j+1).equals("\""))
					{
						Log.d("liu", res.substring(j, j+1));
						String s1 = res.substring(start, j).trim();
						int a = Integer.parseInt(s1) + 1;
						dis.close();
						fis.close();
						
						DataInputStream in = new DataInputStream(context.getAssets().open("My Yoga/actions/" + actName + ".xml") );
						
						byte[] buf = new byte[in.available()];
						in.read(buf);
						String r = new String(buf);
						i = r.indexOf("instance_count");
						start = 0;
						j = i;
						while (true)
						{
							if (start == 0 && r.substring(j, j+1).equals("\""))
							{
								Log.d("liu", r.substring(j, j+1));
								start = j+1;
							}
							else if (r.substring(j, j+1).equals("\""))
							{
								Log.d("liu", r.substring(j, j+1));
								s1 = r.substring(start, j).trim();
								String s2 = r.substring(i, j+1);
								r = r.replaceFirst(s2, s2.replaceFirst(s1, a+"")); 
								
								in.close();
								file = new File("/sdcard/My Yoga/actions/", actName + ".xml");
								if (file.exists())
									file.delete();
								FileOutputStream fos = new FileOutputStream(file);
								DataOutputStream dos = new DataOutputStream(fos);
								dos.write(r.getBytes());
								dos.close();
								fos.close();
								return;
							}
							j++;
						}
					}
					j++;
				}
				
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				// With no stored copy, the asset bytes are copied unchanged.
				DataInputStream in = new DataInputStream(context.getAssets().open("My Yoga/actions/" + actName + ".xml") );
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				in.close();
				file = new File("/sdcard/My Yoga/actions/", actName + ".xml");
				if (file.exists())
					file.delete();
				FileOutputStream fos = new FileOutputStream(file);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(buffer);
				dos.close();
				fos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the language file named by actName plus _l and returns the text of the first title
	 * element; returns null when that file is absent, has no title, or fails to parse.
	 */
	public static String getActTitle(String actName,Context context){
		
		XmlPullParser pullParser=Xml.newPullParser();
		
		
		try {
			Log.d("liu", actName+"_l");
			InputStream fileInputStream=FileTool.getActLaug(actName+"_l",context);
			if(fileInputStream==null){
			
			return null;
			}
			pullParser.setInput(fileInputStream,"UTF-8");
			int event_t=pullParser.getEventType();
			while(event_t!= XmlPullParser.END_DOCUMENT){
				switch (event_t) {
				
				
	            case XmlPullParser.START_TAG:
	            	
					 if("title".equals(pullParser.getName())){
						 String tmp= pullParser.nextText();
						 Log.d("liu", ">>>>>"+tmp);
						 fileInputStream.close();
						
						 
						 return tmp;
						 
					 }
				

				default:
					break;
				}
				event_t=pullParser.next();
			}
			fileInputStream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same scan as getActTitle, but for the first Instructions element, matched case-sensitively.
	 */
	public static String getActInstructions(String actName,Context context){
		XmlPullParser pullParser=Xml.newPullParser();
		
		try {
			InputStream fileInputStream=FileTool.getActLaug(actName+"_l",context);
			if(fileInputStream==null){
				return null;
			}
			pullParser.setInput(fileInputStream,"UTF-8");
			int event_t=pullParser.getEventType();
			
			while(event_t!= XmlPullParser.END_DOCUMENT){
				switch (event_t) {
				
				
	            case XmlPullParser.START_TAG:
	            	
					 if("Instructions".equals(pullParser.getName())){
						 String tmp= pullParser.nextText();
						 fileInputStream.close();
						 
						 
						 return tmp;
						 
					 }
				

				default:
					break;
				}
				event_t=pullParser.next();
				
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static Bitmap getActIcon(String actname){
		return FileTool.getBitmap("icon_"+actname, ".png");
			
	}
	
	/**
	 * Returns the categories attribute of the first yoga_act element; returns null when the file
	 * is absent, that element lacks the attribute, no yoga_act appears, or parsing fails.
	 */
	public static String getActCategories(String actName, Context context){
		InputStream is = FileTool.getActFile(actName, context);
		XmlPullParser pullParser = Xml.newPullParser();
		if (is == null)
			return null;
		
		try{
		pullParser.setInput(is, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT)
		{
			switch (event)
			{
			
				case XmlPullParser.START_TAG:
				if ("yoga_act".equals(pullParser.getName()))
					{
						int count = pullParser.getAttributeCount();
						for (int i = 0; i < count; i++)
						{
							if(pullParser.getAttributeName(i).equals("categories")){
								String tmp = pullParser.getAttributeValue(i);
								is.close();
								return tmp;
							
							}
						}
						is.close();
						return null;
					}
				break;
			
			}
			event = pullParser.next();
	}
			 
		} 
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Files are processed in the order returned, and a category repeated across files is merged
	 * into one entry.
	 */
	public void updateActCategories(Context context){
		   String[] strings_name=FileTool.getActManagerPathName();
		   for (String string : strings_name) {
			   initFile(string, context);
		}
		
	}
	
	// alternates between the "_true" and "_false" icon on each call
	public static Bitmap getCategoriesIcon(String name){
		Log.d("liu", name);
		String isCheck = null;
		isfalse=!isfalse;
		if(isfalse){isCheck="_true";}
		else{isCheck="_false";}
		
		return FileTool.getBitmap("icon_categories_"+name+isCheck,".png");
		
	}
	
	/**
	 * Linear search by category key, returning null when none matches; the assert runs only when
	 * assertions are enabled.
	 */
	private ActCategories getAddCategories(String name){
		assert(mActCategories!=null);
		Iterator<ActCategories> iterator_Aca=mActCategories.iterator();
		while(iterator_Aca.hasNext()){
			ActCategories temp=iterator_Aca.next();
			if(temp.mCategories.equals(name))
	                                   return temp;
		}
		return null;
		
	}
	/**
	 * Category titles come from the language file named categories_ plus the name plus _l.
	 */
	private String getCategoriesTitle(String name,Context context){
		
		return getActTitle("categories_"+name,context);
		
		
	}
	private void initFile(String filePaht,Context context){
		
		InputStream inputStream=FileTool.getActManagerIS(filePaht, context);
		XmlPullParser pullParser=Xml.newPullParser();
		String cate_name=null;
		ArrayList<String> actArrayList=null;
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						if ("categories".equals(pullParser.getName()))
						{
								// Only the first attribute is checked for name, and cate_name is
								// not reset, so a categories element without it reuses the
								// previous name.
								if ("name".equals(pullParser.getAttributeName(0)))
								{ cate_name=pullParser.getAttributeValue(0);}
								actArrayList=new ArrayList<String>();
							
						}
						else if ("act".equals(pullParser.getName())){
							
							// Covers act elements met when no list is open, so add never runs on
							// null.
							if(actArrayList==null) actArrayList=new ArrayList<String>();
							actArrayList.add(pullParser.nextText());
						}
						break;
							
					case XmlPullParser.END_TAG:
						if("categories".equals(pullParser.getName())){
						// Assert.assertNotNull throws AssertionFailedError when no name was read,
						// whatever the JVM's assertion setting.
						Assert.assertNotNull(cate_name);
						ActCategories activity_Categories=getAddCategories(cate_name);
						if(activity_Categories==null){
						activity_Categories=new ActCategories(cate_name,getCategoriesTitle(cate_name,context));
						mActCategories.addElement(activity_Categories);
						}
						// Names are appended in file order, and any name the category already
						// holds is skipped.
						for (String tmp : actArrayList) {
							if(!activity_Categories.mActNameList.contains(tmp))
							activity_Categories.mActNameList.add(tmp);
						}
						actArrayList=null;
						}
						
				}
				event = pullParser.next();
			}
			inputStream.close();
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Inner class, so each instance is tied to an ActManager; mTitle is null when the language
	 * file gives no title.
	 */
	public class ActCategories{
		public ActCategories(String name,String title) {
			mCategories=name;
			mTitle=title;
			mActNameList=new ArrayList<String>();
		}
		public String mCategories;
		public String mTitle;
		public ArrayList<String> mActNameList;
	}
	/**
	 * Static and shared by all ActManager instances: each constructor replaces it and release()
	 * sets it to null.
	 */
	public static Vector<ActCategories> mActCategories;
	public void release(){
		// Afterwards the list is null, so a new ActManager must be constructed before
		// updateActCategories is used again.
		mActCategories=null;
		System.gc();//垃圾回收
	}
	
}
