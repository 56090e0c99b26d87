package minevel;

import brinetec.Act;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Every field except mActslist is static, so all instances share one handler, one running act and
 * one start flag.
 */
public class RunningActManege {
	static Act mRunningAct;
	private static int instanceCount=0;
	 public static final int updateBasicTime = 100;
	static Handler mUpdateHandle = null;
	private static boolean isThreadRun=false;
    Act[] mActslist;
	
	public RunningActManege(Act runningAct)
	{
		// Each new instance stops ticking until start() and replaces the shared act.
		isThreadRun=false;
		mRunningAct=runningAct;
		if(instanceCount==0)
		{
			// shared handler that ticks the running act every updateBasicTime ms
			mUpdateHandle=new Handler(){
				public void handleMessage(Message msg)
				{
					long prv = System.currentTimeMillis();
					super.handleMessage(msg);
			        if(mRunningAct!=null&&isThreadRun)
			        {
			        	mRunningAct.run();
			        }
				 // The next tick is due 100 ms after this one began. For example, a run taking 30
				 // ms gives a delay of 70, and anything over 100 ms gives 0.
				 long stop = updateBasicTime - (System.currentTimeMillis() - prv);
				 Log.d("stop", "stop=" + stop);
				 if (stop < 0) {
				  stop = 0;
				 }
				 Log.d("stop", "stop=" + stop);
				 // Once release() clears or a new instance replaces the handler, this chain posts no
				 // further message and ends.
				 if (mUpdateHandle == this) {
				  Message m = mUpdateHandle.obtainMessage();
				  m.arg1 = 0;
				  mUpdateHandle.sendMessageDelayed(m, stop);
				 }
				}
			};
			
		}
		// One chain of ticks per handler: a further instance joins the running one.
		if (!mUpdateHandle.hasMessages(0)) {
			Message m =mUpdateHandle.obtainMessage();
			m.arg1 = 0;
			mUpdateHandle.sendMessageDelayed(m, 1);
		}
		instanceCount++;
	}
	public void start() 
	{
		isThreadRun=true;
	}
	public void stop()
	{
		isThreadRun=false;
	}
	public void setRunningAct(Act runningAct) {
	  mRunningAct = runningAct;    
	}
	public boolean isStart() {
	  return isThreadRun;
	}
	public void release()
	{
		if(--instanceCount<=0)
		{
			mUpdateHandle=null;
			instanceCount=0;
		}
	}
}
