/*
 * Runs UpateBoardroomState on a shared static timer, once at once and then every 60,000 ms; each
 * start call adds another task.
 */
package com.syratra.oa;

import java.util.Timer;
import java.util.TimerTask;

public class SetBoardroomState implements ExecuteTimeTask {

	private static final Timer timer = new Timer();
	
	public void start() {
		TimerTask task = new UpateBoardroomState();
		timer.schedule(task, 0,1000*60);
	}
}
