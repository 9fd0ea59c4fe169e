/*
 * Runs a Runnable on its own thread, which is stopped by interrupting it.
 */
package eu.quamera.baxi.util;

public class NetsThread extends Thread {

	public NetsThread(Runnable target){
		super(target);
	}
	public void threadStop() {
		if (this.isAlive()) { 
			// This only asks the thread to stop; the target must notice the interrupt to exit.
			interrupt(); 
	    }
	}
	public void threadStart() {
		 start(); 
	}
}
