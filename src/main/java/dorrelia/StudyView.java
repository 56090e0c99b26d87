/*
 * Plays a session's acts one at a time on an already-inflated study layout. The list comes from
 * the static mActPragrams, which setActPragrams has to fill before construction; initAct builds
 * the Act for mActIndex and hands it to a single RunningActManege, and the prev, next, replay and
 * play controls rebuild or toggle through that pair. A finish broadcast from Act calls end(), and
 * prevPlay and isEnd carry the play state between events. The constructor overrides the screen-off
 * timeout and registers a receiver; release() restores the one, unregisters the other and clears
 * the static list.
 */
package dorrelia;

import brinetec.Act;
import brinetec.ActItem;
import brinetec.ActManager;

import minevel.RunningActManege;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import valnorio.myyoga.R;

import java.util.Vector;

public class StudyView 
{
	
	/**
	 * Timeout saved by initScreen and written back by releaseScreen; stays 0 if the setting could
	 * not be read.
	 */
	int   preLockScreen=0;
	
	boolean isEnd=false;
	
	/**
	 * Holds the manager's running state after the last play(); play() stops when it is true and
	 * starts when false, so its starting value true makes the constructor's final play() take the
	 * stop branch.
	 */
	public boolean prevPlay=true;
	Button prevButton,nextButton;
	int   mActIndex;
	Act   mAct;
	Activity mActivity;
	ProgressBar mProgressBar;
	
	public static void setActPragrams(Vector<ActItem> actPragrams) {
		StudyView.mActPragrams = actPragrams;
	}
	ImageView mUpdateCanvers;
	RunningActManege runningActManege;
	TextView mTimerView;
	TextView mActName;
	TextView mActInc;
	
	/**
	 * Has to be non-null and hold mActIndex when a StudyView is built; release() sets it to null.
	 */
	static Vector<ActItem> mActPragrams ;
	private BroadcastReceiver mFinishMassgeReceiver;
	
	/**
	 * Order matters: views are looked up before initAct uses them, initPrevButton assigns
	 * nextButton before initNextButton attaches to it, and initAct creates runningActManege before
	 * it is started.
	 */
	public StudyView( Activity activity,int actIndex)
	{	
		mActIndex=actIndex;
		mActivity = activity;
    	mProgressBar = (ProgressBar)mActivity.findViewById(R.id.progress);
    	
    	initActCanver();    	
    	initPrevButton();
    	initNextButton();
    	initActInction();
    
   		reStart();
    	initAct();
		registerBroadcast();
		runningActManege.start();
		initScreen( mActivity );
		mAct.updateImageView();
		play();
		
	}
	/**
	 * Saves the current screen-off timeout, then writes -1 in its place; releaseScreen puts the
	 * saved value back.
	 */
	void initScreen(Context context)
	{
		ContentResolver cResolver = context.getContentResolver(); 
		try {
			preLockScreen= Settings.System.getInt(cResolver, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		Settings.System.putInt(cResolver, Settings.System.SCREEN_OFF_TIMEOUT, -1); 
	}
	void releaseScreen(Context context)
	{
		ContentResolver cResolver = context.getContentResolver(); 
		Settings.System.putInt(cResolver, Settings.System.SCREEN_OFF_TIMEOUT, preLockScreen); 
	}
	
	
	/**
	 * Rebuilds the Act through initActPragram, which a subclass may override, then refreshes name
	 * and instructions. The first call creates the manager; later calls only point it at the new
	 * Act and do not stop or start it.
	 */
	private void initAct()
	{
		initActPragram();
		
		mActName.setText(ActManager.getActTitle(mActPragrams.elementAt( mActIndex).mActname, mActivity));
		// initActCanver does not fetch this view, so it is looked up on first use.
		if(mActInc==null)
		{
			mActInc=(TextView)mActivity.findViewById(R.id.actInc); 
		}
		mActInc.setText(ActManager.getActInstructions(mActPragrams.elementAt( mActIndex).mActname,mActivity));
		
		if(runningActManege==null)
		{
			runningActManege=new RunningActManege(mAct);
		}else
		{
			runningActManege.setRunningAct(mAct);
		}
	}
	
	void initActPragram()
	{
		if(mAct!=null){
			mAct.release();//由于每一组动作，都对应一个Act，所以当执行一个新的动作的时候，必须，释放掉上一个动作所占的一些资源。
		}
		
		// A new Handler binds to the Looper of the calling thread.
		mAct = new Act(mActPragrams.elementAt( mActIndex).mActname, mActivity, mUpdateCanvers, new Handler(), mTimerView,mProgressBar,mActPragrams.elementAt( mActIndex).mRunningTime);
		
	}

	/**
	 * The receiver stays registered on the activity until release() unregisters it.
	 */
	private void registerBroadcast()
	{
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( Act.BroadCast_Finish_Command);
        mFinishMassgeReceiver = new BroadcastReceiver() {
          

            @Override
            public void onReceive(Context context, Intent intent) {
                String broadAction = intent.getAction();
                if (broadAction.equals(Act.BroadCast_Finish_Command)) {
                	end();                	
                }

            }
        };
        mActivity.registerReceiver(mFinishMassgeReceiver, intentFilter);
	}
	/**
	 * Leaves a stopped, rewound state: prevPlay false makes the next play() start, replay is
	 * disabled, and a fresh Act is built for the same index before the manager stops.
	 */
	void end()
	{
		isEnd=true;
		prevPlay=false;
		play.setBackgroundResource(R.xml.playlayoutcheck);
		reStart.setEnabled( false);
		initAct();
		runningActManege.stop();
	}
	Button reStart;
	/**
	 * Replay stops the manager, builds a new Act for the same index, starts again and redraws.
	 */
	private void reStart()
	{
		reStart=(Button)mActivity.findViewById(R.id.replay);
		reStart.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				
				runningActManege.stop();
				initAct();
				System.gc();
				runningActManege.start();
				mAct.updateRun();
				mAct.updateImageView();
				
			}
		});
	}
	RadioButton play;
	
	private void initActInction()
	{
		final ViewFlipper flipper=(ViewFlipper)mActivity.findViewById(R.id.studyView);
    	
    	RadioGroup group=(RadioGroup)mActivity.findViewById(R.id.actlayout); 
    	
    	group.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
		
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.ins)
				{	
					flipper.showPrevious();
					// prevPlay becomes the opposite of the running state, so the next play()
					// resumes playback that was running and leaves stopped playback stopped.
					prevPlay=!runningActManege.isStart();
					runningActManege.stop();
					reStart.setEnabled( false);
				}
				else 	if(checkedId==R.id.play)
				{
					flipper.showNext();
				}
			}
    	});
    	play=(RadioButton)mActivity.findViewById(R.id.play) ;
    	play.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				play();
				
			}
		});
	}
	/**
	 * Decides from prevPlay rather than the manager, then reads isStart() back into prevPlay.
	 * Example: after end() prevPlay is false, so play() clears isEnd, redraws, starts the manager,
	 * shows the pause background and enables replay.
	 */
	public void play ()
	{
		if( isEnd  )
		{
			
			isEnd=false;
			mAct.updateImageView();
		}
		if(prevPlay)
		{
				            
			runningActManege.stop();
			play.setBackgroundResource(R.xml.playlayoutcheck);
			play.setChecked( true);
			play.invalidate( );
			reStart.setEnabled( false);
		}
		else 
		{
			runningActManege.start();
			play.setBackgroundResource(R.xml.pausecheck);
			play.setChecked( true);
			play.invalidate( );
			reStart.setEnabled( true);
			mTimerView.setTextColor( 0xff5ccbf0);
		}
		prevPlay=runningActManege.isStart();
	}
	private void initActCanver()
	{
		mUpdateCanvers=(ImageView)mActivity.findViewById(R.id.studycanvers);
    	mActName=(TextView)mActivity.findViewById(R.id.actname);
    	
    	mTimerView=(TextView)mActivity.findViewById(R.id.timerText);
    	mTimerView.setText(R.string.studytitle);
	}
	private void initPrevButton()
	{
		
		prevButton=(Button)mActivity.findViewById(R.id.prev);
		nextButton=(Button)mActivity.findViewById(R.id.next);
		prevButton.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mActIndex--;
				// Already at the first act: clamp and skip the rebuild.
				if(mActIndex==-1)
				{
					mActIndex=0;
				}
				else
				{
					initAct();
					mAct.updateRun();
					mAct.updateImageView();
					
					// Example: stepping from index 1 to 0 hides prev and shows next; any other
					// step back only makes next visible.
					if(0==mActIndex)
					{
						prevButton.setVisibility(View.INVISIBLE);
						nextButton.setVisibility(View.VISIBLE);
					}
					else {
						nextButton.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
	}
	private void initNextButton()
	{
		
		nextButton.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mActIndex++;
				// Past the last act the index is clamped back and nothing is rebuilt.
				if(mActIndex==mActPragrams.size())
				{
					mActIndex=mActPragrams.size()-1;
				}
				else
				{
					initAct();
					mAct.updateRun();
					mAct.updateImageView();
					// Example with three acts: stepping from 1 to 2 hides next and shows prev.
					if(mActPragrams.size()-1==mActIndex)
					{
						nextButton.setVisibility(View.INVISIBLE);
						prevButton.setVisibility(View.VISIBLE);
					}
					else {
						prevButton.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		initPrevAndNext();
		
	}
	
	/**
	 * A single act hides both buttons; otherwise index 0 hides prev and the last index hides next,
	 * and other indexes keep the layout's visibility.
	 */
	private void initPrevAndNext()
	{
		if(mActPragrams.size()==1)
		{
			nextButton.setVisibility(View.INVISIBLE);
			prevButton.setVisibility(View.INVISIBLE);
		}
		else if(mActIndex==0)
		{
			prevButton.setVisibility(View.INVISIBLE);
		}
		else if(mActPragrams.size()-1==mActIndex)
		{
			nextButton.setVisibility(View.INVISIBLE);
		}
		
	}
	/**
	 * Because mActPragrams becomes null, setActPragrams has to be called again before another
	 * StudyView is built.
	 */
	public void release()
	{
		runningActManege.release();
		mActPragrams = null;
		mActivity.unregisterReceiver(mFinishMassgeReceiver);
		releaseScreen( mActivity);
	}
	
	
}
