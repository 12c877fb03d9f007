package org.obtebex.mobile.util.timer;

import java.util.TimerTask;

/**
 * A TimerTask with the abstract onRun method.  Run will invoke the
 * onRun abstract method if the run is at the correct fixed rate, otherwise,
 * the onRun abstract method will not be invoked (will silently return). This is to
 * prevent multiple run() methods from invoking the onRun() method too many times
 * in a given period (essentially firing many onRun methods at one specific time).
 */
public abstract class FixedRateTimerTask extends TimerTask{

	private long period;

	/**
	 * @param period The interval between executions
	 */
	public FixedRateTimerTask(long period){
		setPeriod(period);
	}

    /**
     * <p>Calls <code>onRun()</code> if this is executed at a fixed rate.</p>
     *
     * @see java.util.TimerTask#run()
     */
    public final void run() {
		// A period of zero or less makes this check fail on every run, so onRun is never called.
		long period = getPeriod();

		//Skip runs that are late by a full period or more
		if(System.currentTimeMillis() - scheduledExecutionTime() < period) {
			onRun();
		}
	}

	/**
     * Execute the computations that occur during the <code>TimerTask</code> life cycle.
     */
    protected abstract void onRun();

	/**
	 * @return Returns the period.
	 */
	public long getPeriod() {
		return period;
	}

	/**
	 * @param period The period to set.
	 */
	private void setPeriod(long period) {
		this.period = period;
	}
}
