/*
 * Builds one timed yoga action from its XML definition. The stream from FileTool.getActFile is
 * SAX-parsed by defaultHandler, which stores the yoga_act attributes in fields and registers
 * proper, revs_proper and repeat states with mRunningStateManege as their closing tags arrive.
 * Each constructor then derives mRunningTime from time_min or the given time and calls allotTime;
 * the two constructors that take a title and a progress bar also add countdown, time and progress
 * states. Each later call to run() passes runningCount to runningManage and advances it, sending a
 * load broadcast after tick zero and a finish broadcast when the count passes the derived length,
 * while pause() and start() gate run() through isRunning.
 */
package brinetec;

import minevel.RunningActManege;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import valnorio.myyoga.FileTool;
import valnorio.myyoga.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Act {
	
	/**
	 * In the first constructor mName is assigned before parsing, so the yoga_act name attribute
	 * replaces the argument; the other constructors assign the argument after parsing, so the
	 * argument is what they keep.
	 */
	String mName;
	/**
	 * Starts true, so run() advances without a prior start() call.
	 */
	private boolean isRunning=true;
	/**
	 * Tick counter handed to runningManage; constructors that add title states start it below zero
	 * so the countdown ticks come before tick zero.
	 */
	private long runningCount=0;
	private Handler mUpdateHandler;
	private ImageView mUpdateView;
	RunningStateManege mRunningStateManege;
	long mRunningTime;
	InputStream inputStream;
	InputSource inputSource;
	/**
	 * Multiplier used only when time_min is auto; stays 1 unless a constructor sets it.
	 */
	private int mTimeweight=1;
	private Activity mActivity;
	public final static String BroadCast_Finish_Command="BroadCast_Finish_Command";
	public final static String BroadCast_Load_Command="BroadCast_Load_Command";
	/**
	 * Filled from the yoga_act element's attributes by the SAX handler; an attribute missing from
	 * the file leaves its field null.
	 */
	String  init_image,categories,icon_path,time_min,start_audio_path,end_audio_path;
	
	public Act(String name,Activity activity,
			ImageView updateView,Handler updateHandler,
			TextView title,
			ProgressBar progressBar,int timeweight) {
		progressBar.setProgress(0);
		mActivity=activity;
		mRunningStateManege=new RunningStateManege();
		mUpdateHandler=updateHandler;
		mUpdateView=updateView;
		mTimeweight=timeweight;
		// The stream is not closed here; the handler's endDocument closes it once parsing
		// completes.
		inputStream = FileTool.getActFile(name, activity);
		mName=name;
		// Parsing runs synchronously and must finish before time_min is read below; defaultHandler
		// is already set because field initializers run before the constructor body.
		initCompState(inputStream);
	
		// time_min must have been set by parsing. The text auto takes getAuto() scaled by the
		// weight, e.g. 30 with weight 2 gives 60; any other text must parse as an integer.
		if(time_min.equals("auto")){
			mRunningTime=mRunningStateManege.getAuto();
			mRunningTime=mRunningTime*mTimeweight;
		}else {
			mRunningTime=Integer.parseInt(time_min);
		}

		mRunningStateManege.allotTime(mRunningTime);
		// mRunningTime is replaced by mRunningTimeLenght after allotTime plus one updateBasicTime,
		// and this total drives both the display states and run()'s finish check.
		mRunningTime=mRunningStateManege.mRunningTimeLenght+RunningActManege.updateBasicTime;
		
		PreviewRunningTimeState runningTimeState=new PreviewRunningTimeState(mRunningTime, 0,
				title,activity.getResources().getString(R.string.running), 
				activity.getResources().getString(R.string.End));
		mRunningStateManege.addRunningState(runningTimeState);
		// Counting begins at -10, so ten calls to run() happen before the tick passed as 0.
		runningCount=-10;
		mRunningStateManege.addRunningState(new MomentState(-1000, title,mActivity.getResources().getString(R.string.start)));
		mRunningStateManege.addRunningState(new ProgressState(mRunningTime, 0, progressBar));
		
	}
	public Act(String name,Activity activity,
			ImageView updateView,Handler updateHandler,
			TextView title,
			ProgressBar progressBar,long runningTime) {
		progressBar.setProgress(0);
		mActivity=activity;
		inputStream = FileTool.getActFile(name, activity);
		mRunningStateManege=new RunningStateManege();
		mUpdateHandler=updateHandler;
		mUpdateView=updateView;
		if(inputStream==null){
			Log.d("liu", "inputStream==null");
		}
		initCompState(inputStream);
		mRunningTime=runningTime;
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime=mRunningStateManege.mRunningTimeLenght+RunningActManege.updateBasicTime;
		
		// Three countdown MomentStates (ready, set, start) are registered ahead of the time
		// display and progress states, and runningCount starts at -30 for this constructor.
		mRunningStateManege.addRunningState(new MomentState(-3000, title,mActivity.getResources().getString(R.string.ready)));
		mRunningStateManege.addRunningState(new MomentState(-2000, title,mActivity.getResources().getString(R.string.set)));
		mRunningStateManege.addRunningState(new MomentState(-1000, title,mActivity.getResources().getString(R.string.start)));
		ShowRunningTimeState runningTimeState=new ShowRunningTimeState(mRunningTime, 0, title);
		mRunningStateManege.addRunningState(runningTimeState);
		mRunningStateManege.addRunningState(new ProgressState(mRunningTime, 0, progressBar));
		runningCount=-30;
		mName=name;
		Log.d("liu", "构建成功");
	}
	
		public Act(String name,ImageView updateView,
			Handler updateHandler,Activity activity,int timeWeigth // timeWeigth是倍率
			) {
		mRunningStateManege=new RunningStateManege();
		mUpdateHandler=updateHandler;
		mUpdateView=updateView;
		mActivity=activity;
		inputStream = FileTool.getActFile(name, activity);
		initCompState(inputStream);
		mTimeweight=timeWeigth;
		if(time_min.equals("auto")){

			mRunningTime=mRunningStateManege.getAuto();
			mRunningTime=mRunningTime*mTimeweight;
		}else {
			mRunningTime=Integer.parseInt(time_min);
		}
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime=mRunningStateManege.mRunningTimeLenght+RunningActManege.updateBasicTime;
		// These two constructors add no title or progress states; they only post the initial image
		// to the view.
		updateImageView();
		mName=name;
	}
	
	public Act(String name,ImageView updateView,
			Handler updateHandler,Activity activity,long runningTime
			) {
		mRunningStateManege=new RunningStateManege();
		mUpdateHandler=updateHandler;
		mUpdateView=updateView;
		mActivity=activity;
		inputStream = FileTool.getActFile(name, activity);
		initCompState(inputStream);
		
		mRunningTime=runningTime;
		
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime=mRunningStateManege.mRunningTimeLenght+RunningActManege.updateBasicTime;
		updateImageView();
		mName=name;
	}
	/**
	 * Posting through mUpdateHandler runs the render on the handler's thread; init_image is read
	 * when the Runnable runs, not when it is posted.
	 */
	public void updateImageView() {
		mUpdateHandler.post(new Runnable() {
			public void run() {
				RenderImageView.recycleRender(FileTool.getBitmap(init_image,".jpg"),mUpdateView);
			}
		});
	}
	public String getName() {
		
		return mName;
		
	}
	/**
	 * Each call handles one tick and then increments the count. Example: with mRunningTime 5100
	 * and updateBasicTime 100, integer division gives 51, so the finish broadcast goes out when
	 * runningCount reaches 52, right after tick 51 is handled.
	 */
	public void run(){
		
		if(isRunning){
		mRunningStateManege.runningManage(runningCount);
		runningCount++;
		if(runningCount==1){
			Intent intent=new Intent();
			intent.setAction(BroadCast_Load_Command);
			intent.putExtra(BroadCast_Load_Command, this.mName);
			mActivity.sendBroadcast(intent);
		}else {
			if((mRunningTime/RunningActManege.updateBasicTime)+1==runningCount){
				
				Intent intent=new Intent();
				intent.setAction(BroadCast_Finish_Command);
				intent.putExtra(BroadCast_Finish_Command, this.mName);
				mActivity.sendBroadcast(intent);
			}
		}
		
	}
}
	/**
	 * Reapplies the current count without advancing it or checking for broadcasts, so it still
	 * acts while paused.
	 */
	public void updateRun(){
		mRunningStateManege.runningManage(runningCount);
	}
	/**
	 * Only stops run() from advancing; updateRun() keeps working.
	 */
	public void pause(){
		isRunning=false;
	}
	public void start(){
		isRunning=true;
		
	}
	
	/**
	 * Parse errors are printed and swallowed, so fields read from the file can stay null and
	 * states parsed before the error stay registered.
	 */
	private void initCompState(InputStream inputStream){
		if(inputStream==null){
			Log.d("liu", "ggggggggggggggggggggggggggggg");
		}
		SAXParserFactory saxP_factory=SAXParserFactory.newInstance();
		 //定义SAX解析器
		SAXParser saxP;
		try {
			saxP = saxP_factory.newSAXParser();
			
			//取得该解析器所包含的XMLReader:
			
			XMLReader readerXML = saxP.getXMLReader();
			//设置该读取器中内容处理器:
			readerXML.setContentHandler(defaultHandler);
			readerXML.parse(new InputSource(inputStream));
			}
			catch (ParserConfigurationException e) {
			e.printStackTrace();
			}
			catch (SAXException e) {
			e.printStackTrace();
			}
			catch (Resources.NotFoundException e) {
			e.printStackTrace();
			}
			catch (IOException e) {
			e.printStackTrace();
			}
	}
	
	/**
	 * Image paths shared between startElement and endElement: an images element or a revs_proper
	 * start tag fills it, and a closing proper, revs_proper or repeat tag consumes it.
	 */
	String[] tmp;
	/**
	 * State being built between its start and end tags; a nested element of the same kind would
	 * replace it before registration.
	 */
	RepeatState repeatState;
	ProperState properState;
	DefaultHandler defaultHandler=new DefaultHandler() {
  		
		public void endDocument() throws org.xml.sax.SAXException {
  			super.endDocument();
  			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("d", e.getMessage());
				e.printStackTrace();
			}
  			 
  			// A one-shot Timer requests garbage collection 3 ms after parsing ends and cancels
  			// itself so its background thread stops.
  			Timer timer=new Timer(); 
             TimerTask  task=new TimerTask( ){ 
              public void run( ){
            	  System.gc();
            	  timer.cancel();
               }
             };
             timer.schedule(task, 3 );
           
  			
  		};
  		
  		
		public void endElement(String uri, String localName, String qName)
				throws org.xml.sax.SAXException {
			super.endElement(uri, localName, qName);
			// proper and revs_proper take the paths collected since their start tag, register the
			// state and clear tmp; repeat registers the same way but leaves tmp set.
			if("proper".equals(localName)){
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				tmp=null;
			}else if("revs_proper".equals(localName)){
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				tmp=null;
			}
			else if("repeat".equals(localName)){
				repeatState.setResPaths(tmp);
				mRunningStateManege.addRunningState(repeatState);
				
				for (String resPath : tmp) {
					Log.d("liu", "repeat >>resPath="+resPath);
				}
				
			}
		};
		
		public void startElement(String uri, String localName, String qName,
				org.xml.sax.Attributes attributes)
				throws org.xml.sax.SAXException {
			super.startElement(uri, localName, qName, attributes);
			if(localName.equals("yoga_act")){
				mName=attributes.getValue("name");
				categories=attributes.getValue("categories");
				icon_path=attributes.getValue("icon_path");
				time_min=attributes.getValue("time_min");
				start_audio_path=attributes.getValue("start_audio_path");
				end_audio_path=attributes.getValue("end_audio_path");
				init_image=attributes.getValue("init_image");
			}else if("images".equals(localName)){
				// Every attribute value of images becomes a path, in attribute order and whatever
				// its name; a later images element replaces the earlier array.
				int size=attributes.getLength();
				tmp=new String[size];
				for(int i=0;i<size;i++){
					tmp[i]=attributes.getValue(i);
				}
			}else if("proper".equals(localName)){
				// parseInt throws NumberFormatException when time_weight is absent or not numeric,
				// and the handler does not catch it.
				int time_weight=Integer.parseInt(attributes.getValue("time_weight"));  //must is int
				properState=new ProperState(0, 0, mUpdateHandler, mUpdateView, null);
				properState.setTimeWeight(time_weight);
			}else if("revs_proper".equals(localName))
			{
				// reuse the images of the referenced proper state in reverse order
				int time_weight=Integer.parseInt(attributes.getValue("time_weight"));
				int id=Integer.parseInt(attributes.getValue("id"));
				// The state returned for id is cast to ProperState, so id must name one registered
				// earlier. Its paths are reversed: a, b, c become c, b, a.
				ProperState referencedState=(ProperState)mRunningStateManege.getRunningState(id);
				String[] properTmp=referencedState.getResPaths();
				tmp=new String[properTmp.length];
				for(int i=0;i<properTmp.length;i++){
					tmp[i]=properTmp[properTmp.length-1-i];
				}
				properState=new ProperState(0,0,mUpdateHandler,mUpdateView,null);
				properState.setTimeWeight(time_weight);
				
			}else if("repeat".equals(localName)){
				int time_weight=Integer.parseInt(attributes.getValue("time_weight"));
				// Offsets are parsed as int and widened to long.
				long startoffset=Integer.parseInt(attributes.getValue("startoffset"));
				long endoffset=Integer.parseInt(attributes.getValue("endoffset"));
				repeatState=new RepeatState(0,0,mUpdateView,startoffset,endoffset,null);
				repeatState.setTimeWeight(time_weight);
			}
		}
		
	};
	public Bitmap getActIcon(){
		
		// Loaded from the parsed icon_path on every call, unlike ActManager.getActIcon, which
		// builds the name from the action name.
		return FileTool.getBitmap(icon_path,".png");
	}
	public String getTitle(){
		
		// Read from the language file on each call; the result is not cached.
		return ActManager.getActTitle(mName, mActivity);
	}
	public String getInstructions(){//说明该动作怎么做的
		
		return ActManager.getActInstructions(mName, mActivity);
	}
	public void release(){
		mRunningStateManege.releaseStateData();
	}
	public String getStartAudioPath() {
		
		 return start_audio_path;
	}
	public String getEndAudioPath(){
		
		return end_audio_path;
		
	}
	
}
