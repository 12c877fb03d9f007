package org.obtebex.mobile.event;

/**
 * An Event that communicates quantitative progress details to a given
 * listener. There are two ways progress information can be communicated.
 * One is an increment change in progress and the other is an absolute change
 * from an initial position.
 *
 */
public class ProgressEvent extends Event {

    /**
     * INCREMENT means value is a delta added to current progress; ABSOLUTE means value is the
     * position itself.
     */
    public static final short INCREMENT = 1;
    public static final short ABSOLUTE = 0;

    private String label;
    private int value;
    /**
     * -1 is the sentinel for "no max creep"; the non-creep factories always pass -1.
     */
    private int maxCreepValue = -1; // Represents no max creep
    private short type = ABSOLUTE; // Default

    protected ProgressEvent(String label, int value, int maxCreepValue, short type) {
        setLabel(label);
        setValue(value);
        setMaxCreepValue(maxCreepValue);
        setType(type);
    }

    public static ProgressEvent newIncrement(String label, int value) {
        return new ProgressEvent(label, value, -1, INCREMENT);
    }

    /**
     * Argument order is (label, maxCreepValue, value), unlike newAbsoluteCreep which takes (label,
     * value, maxCreepValue); swapping them compiles silently.
     */
    public static ProgressEvent newIncrementCreep(String label, int maxCreepValue, int value) {
        return new ProgressEvent(label, value, maxCreepValue, INCREMENT);
    }

    public static ProgressEvent newAbsolute(String label, int value) {
        return new ProgressEvent(label, value, -1, ABSOLUTE);
    }

    /**
     * Same constructor as newIncrementCreep but with value before maxCreepValue.
     */
    public static ProgressEvent newAbsoluteCreep(String label, int value, int maxCreepValue) {
        return new ProgressEvent(label, value, maxCreepValue, ABSOLUTE);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public int getMaxCreepValue() {
        return this.maxCreepValue;
    }

    protected void setMaxCreepValue(int maxCreepValue) {
        this.maxCreepValue = maxCreepValue;
    }

    public short getType() {
        return this.type;
    }

    protected void setType(short type) {
        this.type = type;
    }

    public int getValue() {
        return this.value;
    }

    protected void setValue(int value) {
        this.value = value;
    }
}
