/*
 * Shows animated status text from the trigger time onward. Once its running time is reached it
 * shows the end text and removes itself from the manager.
 */
package brinetec;

import minevel.RunningActManege;

import android.util.Log;
import android.widget.TextView;

public class PreviewRunningTimeState extends ShowRunningTimeState {
    String mInfo;
    String mEnd;

    public PreviewRunningTimeState(long runingtime, long triggertime,final TextView showRunningInfo,String info,String endinfo){
    	super(runingtime,triggertime,showRunningInfo);
    	mInfo=info;
    	mEnd=endinfo;
    }
	@Override
	public void running(long runningCount, RunningStateManege manege) {
       	   	long tmp =runningCount*RunningActManege.updateBasicTime;
  	// Both tests use absolute elapsed time, so the end test is checked first and wins once both
  	// hold.
  	if(tmp>=mRuningTime){
  		Log.d("liu",this.getClass().toString() +"delete self");
	 		rendercontext=mEnd;
	 		updateRender();
    	 		manege.removeRunningState(this);
  		}else if(tmp>=mTriggerTime)
    	 		{
    	 			String sub = ""; 
    	 			// The phase changes every 8 ticks and cycles through four suffixes. For
    	 			// example, tick 20 gives 20/8=2, phase 2, three dots; tick 24 gives 3, the
    	 			// blank suffix.
    	 			switch((int)((runningCount/8)%4)){
    	 			case 0: sub= "  \u00B7      "; break;
    	 			case 1: sub= "  \u00B7  \u00B7   "; break;
    	 			case 2: sub= "  \u00B7  \u00B7  \u00B7"; break;
    	 			case 3: sub= "         "; break;
    	 	         };
                           rendercontext=mInfo+sub;
	 		updateRender();
    	 		}
	}

}
