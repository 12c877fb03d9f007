/*
 * Sends the schedule methods to one static java.util.Timer shared by the application, so those
 * tasks run one after another on its single background thread. The random variants differ only in
 * how the first delay is chosen.
 */
package org.obtebex.mobile.util.timer;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.obtebex.mobile.util.Applications;

public class Timers {

	private static final Timer timer = new Timer();
	private static final Random RANDOM = new Random();

	public static Timer getApplicationTimer() {
		return timer;
	}

	/**
	 * The int cast truncates the scaled value before the multiply, giving whole seconds from 2 to
	 * range + 1. With range 6, a nextDouble of 0.99 gives (int) 7.94 = 7, so 7000 ms.
	 */
	private static long nextRandom(int range) {
		return (int) ((RANDOM.nextDouble() * range) + 2) * 1000L;
	}

	private static long randomSeconds() {
		return nextRandom(6);
	}

	private static long randomMinutes() {
		// A minute plus 2 to 121 seconds, so delays run from 62 to 181 seconds.
		return (60 * 1000L) + nextRandom(120);
	}

	public static void runNow(TimerTask task, boolean runAsUIEventThread) {
		if(!runAsUIEventThread) {
			schedule(task, 0L);
		}
		else {
			// A TimerTask is a Runnable, so here it runs on the application's thread pool instead
			// of on the timer.
			runNow(task);
		}
	}

	public static void runNow(Runnable run) {
		Applications.getApplication().getThreadPool().invokeLater(run);
	}

	public static void schedule(TimerTask task, long millisecondsFromNow) {
		getApplicationTimer().schedule(task, millisecondsFromNow);
	}

	public static void scheduleRandomSeconds(final TimerTask task) {
		schedule(task, randomSeconds());
	}

	public static void scheduleRandomMinutes(final TimerTask task) {
		schedule(task, randomMinutes());
	}

	public static void schedule(TimerTask task, long milliSecondsFromNow, long millisecondInterval) {
		getApplicationTimer().schedule(task, milliSecondsFromNow, millisecondInterval);
	}

	public static void scheduleAtFixedRate(TimerTask task, long milliSecondsFromNow, long millisecondInterval) {
		getApplicationTimer().scheduleAtFixedRate(task, milliSecondsFromNow, millisecondInterval);
	}

	public static void scheduleAtFixedRate(FixedRateTimerTask task, long milliSecondsFromNow){
		// Reusing the task's own period keeps the interval equal to the period that
		// FixedRateTimerTask.run uses to drop late runs.
		scheduleAtFixedRate(task, milliSecondsFromNow, task.getPeriod());
	}

	public static void scheduleAtFixedRateDelayRandomSeconds(final TimerTask task, long millisecondInterval) {
		scheduleAtFixedRate(task, randomSeconds(), millisecondInterval);
	}

	public static void scheduleAtFixedRateDelayRandomMinutes(final TimerTask task, long millisecondInterval) {
		scheduleAtFixedRate(task, randomMinutes(), millisecondInterval);
	}

}
