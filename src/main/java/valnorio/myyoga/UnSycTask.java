/*
 * Base for queued work; isStart marks a task the queue has started.
 */
package valnorio.myyoga;

public abstract class UnSycTask {
    boolean isStart = false;

    public boolean isStartRunning() {
        return isStart;
    }

    public abstract void run(UnSycQueue sycQueue);
}
