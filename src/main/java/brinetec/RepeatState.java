/*
 * Plays frames forward and then backward, looping within its running span from the trigger time. A
 * state machine drives it. In start it counts mStartOffset ticks without drawing. In repeat it
 * steps mIndex by mStep and draws one frame per tick. In end it holds the last frame for
 * mEndOffset ticks, then sets the step to -1 so repeat walks back down. Stepping below 0 draws
 * frame 0 and returns to start. updateT estimates one cycle as two passes over the frames plus
 * both offsets.
 */
package brinetec;

import minevel.RunningActManege;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import valnorio.myyoga.FileTool;

public class RepeatState extends BaseRunningState {
    long mStartOffset;
    long mEndOffset;
    int state;
    final static int start=0;
    final static int repeat=1;
    final static int end=2;
    /**
     * Each RepeatState keeps its own render, view and index.
     */
    Bitmap mRender;
    ImageView mupdateView;
    int mIndex;
    int mStep=1;
    String[] mResPaths;
	
    RepeatState(long runingtime, long triggertime,ImageView updateImageView,long startOffsetTime,long endOffsetTime,String resPath[]) {
	super(runingtime,triggertime);
	// The offsets are stored in ticks, and integer division drops the remainder: 250 with a tick
	// of 100 gives 2.
	mStartOffset=startOffsetTime/RunningActManege.updateBasicTime;
	mEndOffset=endOffsetTime/RunningActManege.updateBasicTime;
	mupdateView=updateImageView;
	state=start;
	mResPaths=resPath;
	setResPaths(resPath);
	mIndex=0;
    }
   
    RepeatState(ImageView updateImageView,long startOffsetTime,long endOffsetTime,String resPath[]) {
	super(0,0);
	mStartOffset=startOffsetTime/RunningActManege.updateBasicTime;
	mEndOffset=endOffsetTime/RunningActManege.updateBasicTime;
	mupdateView=updateImageView;
	state=start;
	mResPaths=resPath;
	setResPaths(resPath);
	mIndex=0;		
	}
    public void setResPaths(String []resPaths){
			mResPaths=resPaths;
    }
      @Override
      public void running(long runningCount, RunningStateManege manege) { 
    	      if(runningCount*RunningActManege.updateBasicTime >= mTriggerTime)
    	      {
    	        // Removal also drops the paths, so the state cannot draw again until setResPaths
    	        // is called.
    	        if(runningCount*RunningActManege.updateBasicTime>= mRuningTime+mTriggerTime){
    	            Log.d("RepeatState", this.getClass().toString()+">>>mRuningTime=" + mRuningTime);
                         manege.removeRunningState(this);
                       mResPaths=null;
    	         }
    	        
    	      else
    		  	switch(state){
    		  	   case start:
    		  		    // the index counts offset ticks here and may run past the frames
    		  		    Log.d("RepeatState","repaet  start offset>>>>>>>>>>>>>>>>>"+ mIndex);
    				    // mStep is set back to 1 only when the count begins at 0. This turns the
    				    // previous backward pass into a new forward one.
    				    if(mIndex==0)
    				    	     mStep=1;
		    				mIndex+=mStep;
		    				// The start pause lasts mStartOffset ticks. An offset of 0 or 1 gives
		    				// a single tick.
		    				if(mIndex>=mStartOffset){
		    					state=repeat;
		    				  mIndex=0;
		    				}
		    				break;
    		  		   case repeat: 
    		  			       {     
		    					mIndex=mIndex+mStep;
			    				// Stepping past the end clamps to the last frame and enters end.
			    				// On the way back, -1 becomes 0 and frame 0 is drawn before the
			    				// start pause.
			    				if(mIndex==mResPaths.length){
			    					mIndex=mResPaths.length-1;
									state=end;
								}else if(mIndex==-1){
									state=start;
									mIndex=0;
								}
			    				mRender=FileTool.getBitmap(mResPaths[mIndex],".jpg");
			    				updateRender();
		    					Log.d("RepeatState","repaet>>>>>>>>>>>>>>>>>"+ mIndex);
		    				}
		    				break;
    		  		   case end:
    		  		   {
    		  		             Log.d("RepeatState","repaet  end offset>>>>>>>>>>>>>>>>>"+ mIndex);
    		  		             mIndex=mIndex+mStep;
    		  		               // mIndex keeps counting past length-1 while the last frame
    		  		               // stays shown. With 5 frames and an offset of 3, the ticks
    		  		               // reach 5, 6 and 7. The index then resets to 4 and steps
    		  		               // backward.
    		  		               if(mIndex>=(mResPaths.length-1+mEndOffset)){
    		  			        	   mIndex=mResPaths.length-1;
    		  			                 mStep=-1;
    		  			                   state=repeat;
    		  				    }
    		  			   }
    		  		   }

    	}

    	 }
					
					

      @Override
      public void updateRender(){
    	  RenderImageView.recycleRender(mRender, mupdateView);
      }
      @Override
      public long updateT(){
    	  // allotTime divides by this value, so an empty path list makes it zero and breaks that
    	  // rounding.
    	  return (mResPaths.length*2+mEndOffset+mStartOffset)*RunningActManege.updateBasicTime; 
      }
      @Override
      public void release(){
	  mResPaths=null;
	  mRender=null;
      }
  
}
