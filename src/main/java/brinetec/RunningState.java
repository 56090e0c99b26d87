/*
 * Contract for anything the manager ticks: running is called each tick, and updateRender redraws.
 */
package brinetec;

public interface RunningState {
         public void running(long runningCount,RunningStateManege manege);
         public void updateRender();	

}
