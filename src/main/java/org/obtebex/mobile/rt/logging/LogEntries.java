package org.obtebex.mobile.rt.logging;

import java.util.Vector;

import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.text.Text;

/**
 * Holds the last 1000 to 3000 messages in three arrays: logs0 is current, logs1 older and logs2
 * oldest. currentPosition is the last filled index in logs0, -1 when empty.
 */
public class LogEntries implements Persistable
{
    protected static final int LOG_LENGTH = 1000;
    private String[] logs0 = new String[LOG_LENGTH];
    private String[] logs1 = null;
    private String[] logs2 = null;
    private int currentLog = 0;
    private int currentPosition = -1;

    public static Vector getLogs(LogEntries logEntries)
    {
        return getLogs(logEntries, -1);
    }

    /**
     * Returns messages oldest first. With limit n > -1, the most recent n are kept; -1 means no
     * limit.
     */
    public static Vector getLogs(LogEntries logEntries, int limit)
    {
        Vector vector = new Vector();

        String[][] logs = new String[][] { logEntries.getLogs0(), logEntries.getLogs1(), logEntries.getLogs2() };
        for (int i = 0; i < logs.length; i++)
        {
            String[] logArray = logs[i];
            if (logArray != null)
            {
                for (int j = logArray.length - 1; j >= 0; j--)
                {
                    String log = logArray[j];
                    if (!Text.isNull(log))
                    {
                        // Arrays are walked newest to oldest, and each message is inserted at the
                        // front so the result stays in oldest-first order.
                        vector.insertElementAt(log, 0);
                    }
                    if (limit > -1 && vector.size() >= limit)
                    {
                        // Only the inner loop stops here; outer iterations then each add at most
                        // one more, so the result can exceed the limit by up to two.
                        break;
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Adds a new entry to the arrays of log entries.
     * 
     * @param str
     */
    public void addElement(String str)
    {
        //Retrieve the first array in the log array
        String[] currentArray = getLogs0();
        //Increment the current position indicator
        int currentIndex = getCurrentPosition() + 1;

        //If the index has reached the end of the first array we
        // need to start a new array and save the old one
        if (currentIndex == LOG_LENGTH)
        {
            //The second array replaces the third array. (For old messages
            // just going away the gc takes care of it.)
            setLogs2(getLogs1());

            //Set the old array to the second array
            setLogs1(currentArray);

            //Create a new currentArray
            currentArray = new String[LOG_LENGTH];

            //Set the currentArray
            setLogs0(currentArray);

            //Reset the currentIndex
            currentIndex = 0;
        }

        //Store the entry in the currentArray
        currentArray[currentIndex] = str;
        //Update the currentIndex
        setCurrentPosition(currentIndex);
    }

    public String[] getLogs0()
    {
        return logs0;
    }

    public void setLogs0(String[] logs0)
    {
        this.logs0 = logs0;
    }

    public String[] getLogs1()
    {
        return logs1;
    }

    public void setLogs1(String[] logs1)
    {
        this.logs1 = logs1;
    }

    public String[] getLogs2()
    {
        return logs2;
    }

    public void setLogs2(String[] logs2)
    {
        this.logs2 = logs2;
    }

    public int getCurrentLog()
    {
        return currentLog;
    }

    public void setCurrentLog(int currentLog)
    {
        this.currentLog = currentLog;
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition)
    {
        this.currentPosition = currentPosition;
    }
}
