/*
 * Log appender that keeps formatted events in memory in a LogEntries store, which getLogEntries
 * loads or creates on first use under a class-wide lock. append formats each event with the
 * layout, adds any throwable text, and stores the result while holding a lock on the store.
 * getLogAsBytes takes the three entry arrays and the current position, then writes them oldest
 * first into one byte array. Subclasses decide how the store is loaded, created and persisted.
 */
package org.obtebex.mobile.rt.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import m.org.apache.log4j.appender.AppenderSkeleton;
import m.org.apache.log4j.spi.LoggingEvent;

import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;

public abstract class AbstractMemoryLogAppender extends AppenderSkeleton
{
    private LogEntries logEntries = null;

    @Override
    public void activateOptions()
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    protected void append(LoggingEvent event)
    {
        // Needs a layout to have been set on the appender.
        String output = this.getLayout().format(event);
        if (!Text.isNull(event.getThrowableStr()))
        {
            output += event.getThrowableStr();
        }

        addMessage(output);
    }

    public byte[] getLogAsBytes() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        LogEntries logEntries = getLogEntries();

        int currentPosition;
        String[] logs0;
        String[] logs1;
        String[] logs2;

        // Reads the array references and the position together under the class lock; the entries
        // themselves are written after the lock is released.
        synchronized (AbstractMemoryLogAppender.class)
        {
            currentPosition = logEntries.getCurrentPosition();
            logs0 = logEntries.getLogs0();
            logs1 = logEntries.getLogs1();
            logs2 = logEntries.getLogs2();
        }

        // Order is logs2, logs1, then logs0, which is oldest first, because addElement moves a
        // full logs0 to logs1 and logs1 to logs2. Example: after 2500 messages, logs2 and logs1
        // each hold 1000, and logs0 holds 500 with position 499, so all 2500 are written.
        if (logs2 != null)
        {
            writeLogArrayToByteArrayOutputStream(out, logs2, logs2.length - 1);
        }

        if (logs1 != null)
        {
            writeLogArrayToByteArrayOutputStream(out, logs1, logs1.length - 1);
        }

        if (logs0 != null)
        {
            // currentPosition is -1 before any message, so nothing from logs0 is written then.
            writeLogArrayToByteArrayOutputStream(out, logs0, currentPosition);
        }

        byte[] logBytes = out.toByteArray();
        IOUtility.safeClose(out);
        return logBytes;
    }

    private static void writeLogArrayToByteArrayOutputStream(ByteArrayOutputStream out, String[] logs, int upperLimitIndex) throws IOException
    {
        for (int i = 0; i <= upperLimitIndex; i++)
        {
            // getBytes uses the platform default charset, and entries are written back to back
            // with no separator added.
            out.write(logs[i].getBytes());
        }
    }

    /**
     * @return Returns the logEntries.
     */
    public LogEntries getLogEntries()
    {
        // Double-checked under the class lock. A loaded store is reused; if loading throws or
        // returns null, a fresh store is initialized and persisted. A persist failure is only
        // printed, and the fresh store is still used.
        if (this.logEntries == null)
        {
            synchronized (AbstractMemoryLogAppender.class)
            {
                if (this.logEntries == null)
                {
                    try
                    {
                        this.logEntries = loadLogEntries();
                    }
                    catch (Throwable t)
                    {
                        System.out.println("Error initializing message list for MobileMemoryLogAppender.");
                        t.printStackTrace();
                    }

                    if (this.logEntries == null)
                    {
                        this.logEntries = initializeLogEntries();

                        try
                        {
                            persistLogEntries(logEntries);
                        }
                        catch (Throwable t)
                        {
                            System.out.println("Error initializing message list for MobileMemoryLogAppender.");
                            t.printStackTrace();
                        }
                    }
                }
            }
        }

        return this.logEntries;
    }

    protected void addMessage(String message)
    {
        LogEntries logEntries = getLogEntries();

        // Locking the store serializes concurrent appends, which read and update both the arrays
        // and the position.
        synchronized (logEntries)
        {
            logEntries.addElement(message);
        }
    }

    /**
     * May return null or throw; either makes getLogEntries fall back to initializeLogEntries.
     */
    protected abstract LogEntries loadLogEntries();

    protected abstract LogEntries initializeLogEntries();

    protected abstract void persistLogEntries(LogEntries logEntries);

}
