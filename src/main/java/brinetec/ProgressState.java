/*
 * Fills a ProgressBar one step per tick, starting at the trigger time. It removes itself once
 * elapsed time passes trigger plus running time. updateRender does nothing, because running sets
 * the progress directly.
 */
package brinetec;

import minevel.RunningActManege;

import android.util.Log;
import android.widget.ProgressBar;

public class ProgressState extends BaseRunningState {
    ProgressBar mProgressBar;

    public ProgressState(long runingtime, long triggertime,ProgressBar progressBar) {
  	super(runingtime,triggertime);
  	mProgressBar=progressBar;
   	// The max is the running span counted in ticks: with a tick of 100, a span of 3000 gives 30.
   	mProgressBar.setMax(((int)runingtime)/RunningActManege.updateBasicTime);
      }

    @Override
    public void running(long runningCount, RunningStateManege manege) {
	long runningtime=runningCount*RunningActManege.updateBasicTime;
    	if(runningtime >= mTriggerTime ){ 
  		// Progress is the tick count since the trigger.
  		mProgressBar.setProgress((int)(runningCount-mTriggerTime/RunningActManege.updateBasicTime));
  		Log.d("ProgressBar", "ProgressBar size="+mProgressBar.getProgress());
    	         }
    	if(runningtime >(mTriggerTime+mRuningTime))
    		manege.removeRunningState(this);
    	}
    
  
    @Override
    public void updateRender(){

    }
}
