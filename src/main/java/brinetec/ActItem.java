/*
 * Pairs an action name with a running time.
 */
package brinetec;

public class ActItem {
	
	public String mActname;
	public long mRunningTime;
	
	public ActItem(String actname,long runningTime) {
		mActname=actname;
		mRunningTime=runningTime;
	}
}
