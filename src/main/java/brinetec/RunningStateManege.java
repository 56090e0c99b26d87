/*
 * Holds the active states in a growable array and drives them. runningManage calls running on each
 * non-null state with the tick count, and a state removes itself by nulling its slot. allotTime
 * lays the BaseRunningState entries out end to end in slot order. It shares a total time among
 * them by weight and records the overall length. getAuto sums only their fixed needs.
 * releaseStateData asks each one to free its data.
 */
package brinetec;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;

import junit.framework.Assert;

public class RunningStateManege {
     /**
      * A free slot is null. Adding fills the first null slot, so a removed state's slot gets
      * reused. Slot order, which allotTime follows, can therefore differ from the order states
      * were added.
      */
     RunningState[] mRunningStates =new RunningState[10];
     Activity mActivity;
     long  mRunningTimeLenght;
    /* specify the time maybe lenght  */

    public void addRunningState(RunningState runningState){
	Assert.assertNotNull(mRunningStates);
	boolean isMangeFull=true;
		int i=0;
		for(;i<mRunningStates.length;i++)
		{
		    if(mRunningStates[i]==null)
		     {
		        mRunningStates[i]=runningState;
		        isMangeFull =false;
		        break;
		        }
		}
				// When every slot is taken the array doubles. Old entries keep their indexes, and
				// the new state goes into the first new slot, such as slot 10 of 20.
				if(isMangeFull){
				    RunningState[] tmp = new RunningState[mRunningStates.length*2];
				    for(i=0;i<mRunningStates.length;i++){
					            tmp[i]=mRunningStates[i];
				                }
				  int index=mRunningStates.length;
				   mRunningStates=tmp;
				   mRunningStates[index]=runningState;
				   System.gc();
				   }
   }
    /**
     * Matches by reference and clears every slot holding this object. A state that is not present
     * is ignored.
     */
    public void removeRunningState(RunningState inRunningState){

			for(int i=0; i<mRunningStates.length; i++){
			    	if( mRunningStates[i] == inRunningState)  
			    	   mRunningStates[i] = null;      
			}
   }
    /**
     * id must be below the current array length; a free slot returns null.
     */
    public 	RunningState getRunningState(int id){
			
			return mRunningStates[id];
    }
   /**
    * Removal during this loop only nulls a slot, so the iteration stays valid. A later slot filled
    * during the loop is reached on the same tick.
    */
   public void runningManage(long runnningCount){
                               for(int i=0; i < mRunningStates.length; i++)
			    	          if(mRunningStates[i]!=null)
        		    	           {  
			    	               mRunningStates[i].running(runnningCount,this);
        		    	           }
                           }
   public void allotTime(long alltime){
		           int weightAll=0;
		           long allupdate=0;
		           Vector<BaseRunningState> timeList = new Vector<BaseRunningState>();
		           for(int i=0; i < mRunningStates.length; i++){
		    	       if(mRunningStates[i]!=null)
		    		   if(mRunningStates[i] instanceof BaseRunningState){
		    		              weightAll+=(((BaseRunningState) mRunningStates[i]).getTimeWeight());
		                              allupdate+=(((BaseRunningState) mRunningStates[i]).updateT());
		                              timeList.addElement(((BaseRunningState) mRunningStates[i]));
		                             }    	     
		    	   }
		    
		          // The time left after every state's fixed need is shared out by weight: 10000
		          // total, 4000 needed and total weight 6 give p=1000. With all weights 0, p is
		          // infinite or NaN, every weight*p rounds to 0 and each state keeps its fixed need.
		          double p=(alltime-allupdate)*1.0/weightAll;
		          for(BaseRunningState state:timeList){
			          Log.d("liu", ">>>>>>>>>"+state.getClass().toString());
			          if(state instanceof RepeatState){
			              // RepeatState times are rounded down to whole cycles. A share of 1000
			              // plus a cycle of 700 gives 1700; 1700/700=2, so the time is 1400.
			              long t=Math.round(state.getTimeWeight()*p)+state.updateT();
			              Log.d("RepeatState", ">>>>>>>>>>>>>>>>>>>="+t);
			                    t=t/state.updateT();
			                 t=t*state.updateT();
			                Log.d("RepeatState", ">>>>>>>>>>>>>>>>>>>="+t);
			                  state.setRunningTime(t);
		            }else 
		                state.setRunningTime(state.updateT()+Math.round(state.getTimeWeight()*p));
		          }
		    
			// States run back to back. Each trigger is the previous trigger plus its running time,
			// so only the first keeps its own trigger.
			for(int i=1;i<timeList.size();i++)
		          timeList.elementAt(i).setTriggerTime(timeList.elementAt(i-1).getTriggerTime()+
			          	timeList.elementAt(i-1).getRunningTime());
		          /////////set the time maybe lenght///////
		          BaseRunningState lastState = timeList.lastElement();
		          // lastElement throws on an empty list, so at least one BaseRunningState must be
		          // held.
		          mRunningTimeLenght = lastState.getRunningTime() + lastState.getTriggerTime();
		    
		    for(BaseRunningState state:timeList){
			   Log.d("liu", ""+state.getClass().toString()+"start="+state.getTriggerTime());
			   Log.d("liu", ""+state.getClass().toString()+"runing="+state.getRunningTime());
		    }
    }
        /**
         * Sums each BaseRunningState's updateT. This is the total allotTime would give with no
         * weighted shares.
         */
        public long  getAuto(){
                      long allupdate=0;
                      Vector<BaseRunningState> timeList = new Vector<BaseRunningState>();
                      for(int i=0; i < mRunningStates.length; i++){
                          if(mRunningStates[i]!=null)
                          if(mRunningStates[i] instanceof BaseRunningState){ 
                                         allupdate+=(((BaseRunningState) mRunningStates[i]).updateT());
                                         timeList.addElement(((BaseRunningState) mRunningStates[i]));
                                        }            
                         }
                      return allupdate;
            }
        /**
         * Other RunningState kinds are skipped, and released states stay in their slots.
         */
        public void releaseStateData(){
            for(int i=0; i < mRunningStates.length; i++){
                if(mRunningStates[i]!=null)
                if(mRunningStates[i] instanceof BaseRunningState){
                     BaseRunningState baseRunningState=(BaseRunningState) mRunningStates[i];
                    baseRunningState.release();
                                             
                }
            }   

      
      }

}
