/*
 * Loads the class parameter list from the stream getInputStream returns and keeps it in a vector.
 * It can also write the list back out. The constructor pull-parses that stream. Each
 * class_pragrams start tag gives a SessionPragrams built from the parser at that tag, and the
 * classes_manager tag's first attribute becomes versionCode. serializerXMLSave writes the same
 * root tag and version, then has each entry write itself. The static helpers turn session names
 * into icons, titles, instructions and path lists through FileTool and ActManager.
 */
package brinetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import valnorio.myyoga.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SessionManager {
    /**
     * Each string state has an int code of the same name. The int order is undownload, uninite,
     * upgrade, installed, error.
     */
    public  static final String STATE_UNDOWMLOAD="undownload";
    public  static final String STATE_UPGRADE="upgrade";
    public  static final String STATE_INTALLED="installed";
    public  static final String STATE_UNINITE="uninite";
    public  static final String STATE_ERROR="error";
    public  static final int CON_UNDOWMLOAD=0;
    public  static final int CON_UNINITE=1;
    public  static final int CON_UPGRADE=2;
    public  static final int CON_INTALLED=3;
    public static final int CON_ERROR=4;
    public String versionCode=null;
    Vector<SessionPragrams> mSessionPragrams =new Vector<SessionPragrams>();

    public SessionManager() {
	XmlPullParser parser = Xml.newPullParser(); // by pull
	InputStream inputStream = getInputStream();
	if(inputStream !=null)
	    Log.d("SessionPragrams","inputStream != null");
	else {
	    // No list to read: it stays empty.
	    Log.d("SessionPragrams","inputStream == null");
	    return;
	}
	// A setInput failure is only logged, and parsing still goes ahead.
	try {
	    parser.setInput(inputStream, "utf-8");
	} catch (XmlPullParserException e) {
	    e.printStackTrace();
	}
	try {
	    for (int evenType = parser.getEventType(); evenType != XmlPullParser.END_DOCUMENT; evenType = parser
		    .next()) {
			if (XmlPullParser.START_TAG == evenType
				&& "class_pragrams".equals(parser.getName())) {
			    // SessionPragrams is built from the parser while it sits on this tag. The loop
			    // then carries on from wherever that leaves the parser.
			    SessionPragrams pragrams = new SessionPragrams(
				    parser);
			    mSessionPragrams.add(pragrams);
			    Log.d("SessionPragrams", parser.getName());
			}else if (XmlPullParser.START_TAG == evenType
				&& "classes_manager".equals(parser.getName())) 
                                 versionCode=parser.getAttributeValue(0);
		    }
	} catch (XmlPullParserException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}finally{
	    // Runs whether parsing finished or failed, so the stream is always closed once opened.
	    try {
		inputStream.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }
    public  Vector<SessionPragrams> getSessionPragrams(){
        Assert.assertNotNull(mSessionPragrams);
        return mSessionPragrams;
    }
    /**
     * A subclass can override this to read from another source. Returning null leaves the list
     * empty.
     */
    protected  InputStream getInputStream(){
	return FileTool.getClassesManagerIs();
    }
    public static Bitmap getSessionIcon(String sessionName){
	return FileTool.getBitmap(sessionName, ".png");
    }
    public static String getSessionTitle(String sessionName,Context context){
	return ActManager.getActTitle(sessionName, context) ;
    }
    public static String getSessionInstructions(String sessionName,Context context){
	return ActManager.getActInstructions(sessionName, context);
    }
    /**
     * Titles line up with the given paths by index, so the output has the same length as the
     * input.
     */
    public static String[]getSessionTitles(Context context,String sessionsPaths[]){
	String []title=new String[sessionsPaths.length];
	for(int i=0; i <title.length; i++ ){
	    title[i]= ActManager.getActTitle(sessionsPaths[i],context);
	    Log.d("session", "titles=" + title[i]);
	    }
	return title;
    }
    
    
    public static String[]getSessionPaths(Context context){
	String []paths=FileTool.getSessionsPath(context);
	// The array from FileTool is changed in place and returned.
	for(int i=0;i<paths.length;i++){
	    // Removes the ".xml" suffix: "yoga.xml" becomes "yoga".
	    paths[i]=paths[i].replaceFirst("\\.xml$", "");//去掉后缀
	    Log.d("session",paths[i]);}
	
	return paths;
    }
    public void serializerXMLSave(	){

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
             serializer.setOutput(writer);
             serializer.startDocument("UTF-8", true);
             serializer.startTag("", "classes_manager");
             // versionCode stays null when no classes_manager tag was read.
             serializer.attribute("", "versionCode", versionCode);
             for(SessionPragrams item:mSessionPragrams)
                item.serializerPragrams(serializer);
         serializer.endTag("", "classes_manager");
            serializer.endDocument();
            // The whole document is built in memory first. Then any existing file at this fixed
            // path is deleted and written again.
            File file = new File("/sdcard/My Yoga/classmanager/classesmanager.xml");
            if(file.exists()) 
                file.delete();//删除
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
            outputStreamWriter.write(writer.toString());
                outputStreamWriter.close();
        }catch(IllegalArgumentException e){
                e.printStackTrace();
        }catch(IllegalStateException e){
                e.printStackTrace();
        }catch(IOException e){
                e.printStackTrace();
        }
    }
    
    /**
     * Returns the first entry whose mPakagename equals the name, or null when none does.
     */
    public SessionPragrams getSessionPragrams(String pakageName){
        SessionPragrams result = null;
        for(SessionPragrams iterable:mSessionPragrams){
                if(iterable.mPakagename.equals(pakageName)){
                result = iterable;
                break;
                }
                
        };
        return result;
    }
}
