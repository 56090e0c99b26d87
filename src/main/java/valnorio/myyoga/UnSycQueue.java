/*
 * Runs UnSycTask objects one at a time, in the order they were added. Only the head of the list is
 * started, and only while the queue is running and the head is not already marked started. The
 * queue advances through remove(), which drops a task and calls update() to start the new head.
 */
package valnorio.myyoga;

import android.util.Log;

import java.util.Vector;

public class UnSycQueue {
    boolean isRunning = false;
    Vector<UnSycTask> sycTasks = new Vector<UnSycTask>();

    public void add(UnSycTask sycTask) {
        // The flag is reset so a re-added task can run again; a task still queued keeps it.
        if (!sycTasks.contains(sycTask))
            sycTask.isStart = false;
        // The task is appended even if it is already in the list, so it can be held twice.
        sycTasks.addElement(sycTask);
        // On a running queue whose head has not started, this starts the head at once.
        update();
        Log.d("UnSycQueue", "add");
    }

    public void start() {
        isRunning = true;
        update();
    }
    public void stop(){
    	// Stopping does not interrupt a task already started; it only keeps update() from starting
    	// the next one.
    	isRunning=false;
    }

    public void update() {
        if (isRunning){
            if(sycTasks.size()>0){
                if (sycTasks.firstElement()
                        .isStartRunning() == false) {
                    // The flag is set before run(), so an update() made from inside run() does not
                    // start the same head again.
                    sycTasks.firstElement()
                            .isStart = true;
                    sycTasks.firstElement().run(this);
                }
            }
        }
        	  Log.d("UnSycQueue", "update");
    }
    public void remove(UnSycTask unSycTask){
    	unSycTask.isStart=false;
    	sycTasks.removeElement(unSycTask);
    	  update();
    	  Log.d("UnSycQueue", "remove");
    }
}
