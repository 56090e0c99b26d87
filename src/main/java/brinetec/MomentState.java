/*
 * Shows a text once. Elapsed time is the tick count times the base tick length. When it reaches
 * the trigger time, the stored text is rendered and the state removes itself.
 */
package brinetec;

import minevel.RunningActManege;

import android.widget.TextView;

public class  MomentState extends ShowRunningTimeState {

    public MomentState(long triggertime,TextView showMommentInfo,String showRunningInfo) {
	super(0,triggertime,showMommentInfo);
	rendercontext=showRunningInfo;
    }
    @Override
    public void running(long runningCount, RunningStateManege manege){
        	     if((runningCount*RunningActManege.updateBasicTime)>=mTriggerTime){ 
        		      updateRender();
        		      manege.removeRunningState(this);
        	              }
      	}


}
