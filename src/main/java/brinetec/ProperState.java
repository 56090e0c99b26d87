/*
 * Plays a list of .jpg frames into an ImageView. From the trigger time on, each tick loads one
 * frame by path through FileTool and shows it through RenderImageView. After the last frame the
 * state removes itself. updateT reports its fixed need as one tick per frame.
 */
package brinetec;

import minevel.RunningActManege;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import valnorio.myyoga.FileTool;

public class ProperState  extends BaseRunningState {
    /**
     * Each ProperState keeps its own bitmap and the view passed to its constructor.
     */
    Bitmap mCreatBitMap;
    ImageView mUpdateView;
    String[] mResPaths;
    int mIndex;
   
    ProperState(long runingtime,long triggertime,Handler updateHandler,ImageView updateView,String[]resPaths){
	super(runingtime,triggertime);
	mUpdateView=updateView;
	mResPaths=resPaths;
    }
    ProperState(Handler updateHandler, ImageView updateImageView, String[] resPaths) {
	super(0,0);
	mUpdateView=updateImageView;
	mResPaths=resPaths;
    }
    @Override
    public void running(long runningCount, RunningStateManege manege) {  
	long runningtime=runningCount*RunningActManege.updateBasicTime;
    	if( runningtime >= mTriggerTime ){ 
  		mCreatBitMap = FileTool.getBitmap( mResPaths[mIndex],".jpg");
  		updateRender();
  		// The pre-increment counts the frame just shown. With 3 paths, removal happens on the tick
  		// that draws index 2. Resetting to 0 lets the state replay from the first frame if it is
  		// added again.
  		if(++mIndex==mResPaths.length){
  		    manege.removeRunningState(this);
  		    mIndex=0;
  		}
  	}

    }
    @Override
    public void updateRender(){
	RenderImageView.recycleRender(mCreatBitMap, mUpdateView);
    }
    public String[] getResPaths()
    {
	return mResPaths;	
    }
    public void setResPaths(String[]resPaths){
	mResPaths=resPaths;
    }
    @Override
    public long updateT(){
      return mResPaths.length*RunningActManege.updateBasicTime;  
    }
    @Override
    public void release(){
	mResPaths=null;
    };
  
}
