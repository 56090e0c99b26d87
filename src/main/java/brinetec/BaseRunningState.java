/*
 * Base for timed states. It holds the running span, trigger time and weight that
 * RunningStateManege.allotTime reads and rewrites. updateT reports a state's fixed time need,
 * which is zero here. release frees per-state data. Subclasses override both.
 */
package brinetec;

public abstract class BaseRunningState implements RunningState {
    int mTime_weight;
    long mRuningTime;
    long mTriggerTime;
    public BaseRunningState(long runingtime, long triggertime) {
    	mRuningTime = runingtime;
    	mTriggerTime = triggertime;
	}
    public long getRunningTime(){
                     return       mRuningTime;
    }
    public long getTriggerTime(){
                      return      mTriggerTime;
    }
    public int getTimeWeight(){
                     return       mTime_weight;
    }
    public void setRunningTime(long runningtime){
	     mRuningTime=runningtime;
    }
    public void setTriggerTime(long triggertime){
            	mTriggerTime=triggertime; 
    }
    public void setTimeWeight(int timeWeight){
	              this.	mTime_weight=timeWeight;
    }
    public long updateT(){
    	return 0;
    }
    public void release(){};

}
