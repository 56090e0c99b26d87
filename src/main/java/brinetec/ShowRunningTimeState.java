/*
 * Shows a timed state's remaining time in a TextView as a countdown and removes the state once
 * that time is over.
 */
package brinetec;

import minevel.RunningActManege;

import android.util.Log;
import android.widget.TextView;

public class ShowRunningTimeState extends BaseRunningState {
	TextView mShowRunningInfo;
	String rendercontext;
	public ShowRunningTimeState(long runingtime, long triggertime,TextView showRunningInfo) {
		super(runingtime, triggertime);
		mShowRunningInfo=showRunningInfo;
	}

	@Override
	public void running(long runningCount, RunningStateManege manege) {
		// Elapsed milliseconds are ticks times 100. For example, mRuningTime 60000 at tick 300
		// gives 30000 elapsed and 30900 left, shown as 00:30.
		long tmp=runningCount * RunningActManege.updateBasicTime;
		if (tmp >= mRuningTime + 900) {
			Log.d("dbg", this.getClass().toString() + "delete self");
			manege.removeRunningState(this);
		}else if (tmp >= mTriggerTime) {
			// show the remaining time as mm:ss
			long left = mRuningTime+900-tmp;
			rendercontext = String.format("%02d:%02d", left/60000, left/1000%60);
		    updateRender();
		}
	}
	@Override
	public void updateRender()
	{
		mShowRunningInfo.setText(rendercontext);
	}
}
