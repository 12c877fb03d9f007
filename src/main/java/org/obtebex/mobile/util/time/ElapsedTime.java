package org.obtebex.mobile.util.time;

import java.util.Date;

import org.obtebex.mobile.util.text.Text;

public class ElapsedTime {

    private Date startDate;
    private Date stopDate;

    public ElapsedTime() {}

    public ElapsedTime(Date start, Date stop) {
        setStartDate(start);
        setStopDate(stop);
    }

    /**
     * Milliseconds between start and stop dates.
     * If the timer is running and not stopped, return the milliseconds between
     * start date and new java.util.Date.
     *
     * @return -1 if timer is not started. positive value of time lapsed, otherwise.
     */
    public long getMilliseconds() {
        // Negative is possible if the stop date is earlier than the start date, since the
        // constructor takes both dates unchecked. While not stopped, the value keeps growing on
        // each call.
        return getStartDate() == null ? -1 : (getStopDate() == null ? System.currentTimeMillis() - getStartDate().getTime() : getStopDate().getTime() - getStartDate().getTime());
    }

    /**
     * Seconds between start and stop dates.
     * If the timer is running and not stopped, return the seconds between
     * start date and new java.util.Date.
     *
     * @return -1 if timer is not started. positive value of time lapsed, otherwise.
     */
    public double getSeconds() {
        // Checking the start date again keeps -1 as the sentinel instead of -0.001, which dividing
        // -1 would give.
        return getStartDate() == null ? -1 : getMilliseconds() / 1000.0;
    }

    public double getMinutes() {
        // Example: 90000 ms gives 90.0 seconds and 1.5 minutes.
        return getStartDate() == null ? -1 : getSeconds() / 60;
    }

    /**
     * Can start only once. Instances built with a start date through the two-argument constructor
     * cannot be started.
     */
    public void start() {
        if (getStartDate() != null) {
            throw new IllegalStateException("Attempt to start elapsed time more than once failed.");
        }
        setStartDate(new Date());
    }

    /**
     * Stop the 'stop watch'.
     *
     * @throws IllegalStateException if it was already stopped
     */
    public void stop() {
        // Stopping is allowed even before starting; the elapsed time then stays -1 until a start
        // date exists.
        if (getStopDate() != null) {
            throw new IllegalStateException("Attempt to stop elapsed time more than once failed.");
        }
        setStopDate(new Date());
    }

    public boolean isStopped() {
        return getStopDate() != null;
    }

    public boolean isStarted() {
        return getStartDate() != null;
    }

    public Date getStopDate() {
        // Returns a copy, so callers cannot move the stored stop time by changing the returned
        // Date.
        return stopDate == null ? null : new Date(stopDate.getTime());
    }

    public Date getStartDate() {
        // Returns a copy so the stored start time cannot be changed from outside.
        return startDate == null ? null : new Date(startDate.getTime());
    }

    private void setStopDate(Date stop) {
        this.stopDate = stop;
    }

    private void setStartDate(Date start) {
        this.startDate = start;
    }

    public String toString() {
        return toString("");
    }

    public String toString(String indent) {
        StringBuffer xml = new StringBuffer(250);
        xml.append(indent);
        // Each getter reads the clock separately while running, so the three values may disagree
        // slightly.
        xml.append("<elapsedTime milliseconds=\"" + getMilliseconds() + "\" seconds=\"" + getSeconds() + "\" minutes=\"" + getMinutes() + "\">");
        xml.append(Text.lineSeparator());
        xml.append(indent);
        xml.append("      <start-date>");
        if (getStartDate() != null) {
            xml.append(ManualDateFormat.normalDateFormat(getStartDate()));
        }
        xml.append("</start-date>");
        xml.append(Text.lineSeparator());
        xml.append(indent);
        xml.append("      <stop-date>");
        if (getStopDate() != null) {
            xml.append(ManualDateFormat.normalDateFormat(getStopDate()));
        }
        xml.append("</stop-date>");
        xml.append(Text.lineSeparator());
        xml.append(indent);
        xml.append("</elapsedTime>");
        return xml.toString();
    }

}
