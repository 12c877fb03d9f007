package org.obtebex.mobile.util.timer;

import org.obtebex.mobile.util.math.MathUtils;

/**
 * An extension to FixedRateTimerTask that moves a value step by step towards an end value
 */
public abstract class CreeperTask extends FixedRateTimerTask {

	public static final int CREEPER_MODE_DISTANCE = 0;
	public static final int CREEPER_MODE_TIME = 100;

	private int creeperMode;//CREEPER_MODE_DISTANCE or CREEPER_MODE_TIME

	/**
	 * @param period The interval between executions
	 */
	public CreeperTask(long period){
		super(period);
	}

	/**
	 * @return the size of the current step: the period in time mode, otherwise one sixth
	 *  of the remaining distance, rounded up
	 */
	protected int getIncrement() {
		int increment;
		// In time mode the step equals the period, so the value moves by the same number of units
		// per run as milliseconds pass between runs.
		if(getCreeperMode() == CREEPER_MODE_TIME) {
			increment = (int) getPeriod();
		}
		else {
			int value = getValue();//current tick
			int endValue = getEndValue();//target value

			int min = Math.min(value, endValue);
			int dist = Math.max(value, endValue) - min;
			// Example: value 0 and end 100 gives a distance of 100 and a step of ceil(16.67) = 17;
			// a distance of 0 gives 0, but onRun cancels before asking when the value is at the end.
			increment = (int) Math.ceil(MathUtils.doubleDivision(dist, 6d));//one sixth of the remaining distance
		}
		return increment;
	}

	/**
	 * @see org.obtebex.mobile.util.timer.FixedRateTimerTask#onRun()
	 */
	protected void onRun() {
		int value = getValue();//current tick
		int endValue = getEndValue();//target value
		// A value already equal to the end value is left as it is and the task cancels.
		if(value == endValue) {
			onCancel();
			return;
		}
		boolean goingUp = value < endValue;

		int increment = getIncrement();
		int positiveOrNegative = goingUp ? 1 : -1;
		//Always move by at least one
		if(increment < 1) {
			increment = 1;
		}
		value += (positiveOrNegative * increment);


		setValue(value);

		//Stop this timer cycle when the end value has been reached by the value
		if( (goingUp && value >= endValue) || (!goingUp && value <= endValue)) {
			onCancel();
		}
	}

    public void onCancel() {
        cancel();
    }

	protected abstract int getEndValue();
	protected abstract int getValue();
	protected abstract void setValue(int i);

    /**
     * Final so that subclasses stop the task through onCancel rather than replacing the cancel
     * behaviour.
     */
    public final boolean cancel() {
        return super.cancel();
    }

	protected int getCreeperMode() {
		return creeperMode;
	}

	protected void setCreeperMode(int creeperMode) {
		this.creeperMode = creeperMode;
	}
}
