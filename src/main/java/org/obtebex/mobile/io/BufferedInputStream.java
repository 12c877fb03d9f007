/*
 * Decouples reading from a slow source stream: a pool thread running run() fills fixed-size
 * buffers from the source and queues them, while read() hands out their bytes one at a time. Up to
 * bufferCount buffers are created on demand. Drained buffers go back through reusableBuffers, so
 * the producer blocks once all of them are in use and unread. Each queue is also the monitor for
 * waiting and notifying on it. The producer records the end of input or a source failure, and
 * read() returns -1 or throws only after the queued data is consumed.
 */
package org.obtebex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

import m.org.apache.log4j.Logger;

import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.mobile.rt.system.MobileNetwork;
import org.obtebex.mobile.util.io.IOUtility;

/** Fills a set of buffers from the source stream on a pool thread while read() drains them. */
public abstract class BufferedInputStream extends InputStream implements Runnable
{
    private static final Logger log = Logger.getLogger(BufferedInputStream.class);
    
    /**
     * Set by close(); the producer checks it to stop filling and to leave its wait.
     */
    private boolean closed;
    private int bufferSize;
    private final int bufferCount;
    private InputStream inputStream;
    
    private Buffer currentReadBuffer;
    /**
     * Index of the next byte to return from currentReadBuffer; reset to 0 each time a new buffer
     * is taken.
     */
    private int positionInBuffer = 0;
    /**
     * Buffers created so far; creation stops at bufferCount, after which only returned buffers are
     * refilled.
     */
    private int currentBuffersUsed = 0;
    private int totalBytesReadByTarget = 0;
    private int totalBytesReadFromSource = 0;
    /**
     * Set by the producer, under the fullBuffers lock, when its last buffer is queued; read()
     * stops waiting once this is true and nothing is queued.
     */
    private boolean endOfStream = false;
    /**
     * The source failure, kept so read() can report it as an IOException once the queued bytes run
     * out.
     */
    private Throwable sourceError;
    private final UnboundedFifoBuffer fullBuffers;
    private final UnboundedFifoBuffer reusableBuffers;
    /**
     * When true, a single source read that returns fewer than bufferSize bytes is treated as the
     * end of the stream.
     */
    private boolean endGracefullyOnShortRead;
    
    /**
     * A fixed-size block of bytes passed between the two queues.
     */
    private class Buffer
    {
        /**
         * Number of valid bytes; -1 while the buffer is being filled or after it has been drained.
         */
        private int length = -1;
        /**
         * Sized from bufferSize when the buffer is created.
         */
        private byte[] contents = new byte[bufferSize];
        /**
         * Only used in log messages.
         */
        private String id;
        
        public Buffer(String name) {
			super();
			this.id = name;
		}
        
        public String toString() {
        	return "Buffer["+id+"]";
        }
    }
    
    public BufferedInputStream(InputStream inputStream, int bufferSize, int bufferCount, boolean endGracefullyOnShortRead)
    {
        // The count passed here is only an initial size; UnboundedFifoBuffer grows as needed.
        fullBuffers = new UnboundedFifoBuffer(bufferCount);
        reusableBuffers = new UnboundedFifoBuffer(bufferCount);

        this.bufferSize = bufferSize;
        this.bufferCount = bufferCount;
        this.inputStream = inputStream;
        this.endGracefullyOnShortRead = endGracefullyOnShortRead;
        // Called from this constructor, so getThreadPool runs before any subclass constructor body
        // and must not rely on fields that body sets. All fields run() uses are assigned before
        // the task is handed over.
        getThreadPool().invokeLater(this,2);
    }

    public BufferedInputStream(InputStream inputStream, int bufferSize, int bufferCount)
    {
    	// Without graceful short reads, only -1 or a failure ends the stream.
    	this(inputStream, bufferSize, bufferCount, false);
    }
    
    public void run()
    {
        // Each pass fills one buffer and queues it; the loop ends after the final buffer is queued
        // or after close.
        while (!endOfStream && !closed)
        {
        	Buffer buffer = null;
        	boolean endOfStreamHit = false;
        	int bytesRead = -1;
        	int currentByteToRead = 0;
        		synchronized (reusableBuffers)
        		{
                    // Prefers a returned buffer, then a new one while fewer than bufferCount
                    // exist, and otherwise waits for read() to return one.
                    if (reusableBuffers.size() == 0)
                    {
                        if (currentBuffersUsed < bufferCount)
                        {
                            buffer = createBuffer(currentBuffersUsed);
                            currentBuffersUsed++;
                        }
                        else
                        {
                            while (reusableBuffers.size() == 0 && endOfStream == false && closed == false)
                            {
                                try
                                {
                                	if(log.isDebugEnabled()) {
                                		log.debug("Waiting to write to "+buffer);
                                	}
                                    // Woken by read() returning a drained buffer or by close(); an
                                    // interrupt is logged and the wait repeats.
                                    reusableBuffers.wait();
                                }
                                catch (InterruptedException e)
                                {
                                	log.error("Thread interrupted while trying to fill "+buffer);
                                }
                            }
                            if (endOfStream == true || closed == true)
                            {
                                return;
                            }
                            buffer = (Buffer) reusableBuffers.remove();
                        }
                    }
                    else
                    {
                        buffer = (Buffer) reusableBuffers.remove();
                    }
                    // Leaves without queuing anything if the stream ended or was closed while a
                    // buffer was being obtained.
                    if (endOfStream == true || closed == true)
                    {
                        return;
                    }
                }
        		
                do
                {
                	if(log.isDebugEnabled()) {
                		log.debug("Reading bytes "+currentByteToRead+" to "+bufferSize+" into "+buffer);
                	}
                    try
					{
						// Fills from currentByteToRead to the end of the buffer, so several short
						// reads can add up to one full buffer.
						bytesRead = inputStream.read(buffer.contents, currentByteToRead, bufferSize-currentByteToRead);
	                	if(log.isDebugEnabled()) {
	                		log.debug("Read "+bytesRead + " into buffer.");
	                	}
	                    if(bytesRead >= 0) {
	                        currentByteToRead += bytesRead;
	                        totalBytesReadFromSource+=bytesRead;
	                    	// The test uses this call's count, not the buffer total: with
	                    	// bufferSize 1024, a read returning 1000 ends the stream after those
	                    	// 1000 bytes.
	                    	if(endGracefullyOnShortRead && bytesRead < bufferSize) {
	                    		if(log.isDebugEnabled()) {
	                    			log.debug("Could not read full buffer. Simulating end of child input stream after reading :" + totalBytesReadFromSource);
	                    		}
	                    		endOfStreamHit = true;
	                    	}
	                    } else {
	                    	//End of stream
	                		if(log.isDebugEnabled()) {
	                			log.debug("End of child input stream at "+totalBytesReadFromSource);
	                		}
	                    	endOfStreamHit = true;
	                    }
					}
					catch (Throwable e) {
                		// A source failure ends the stream, and a reader gets the failure as an
                		// IOException after the buffered data. After close, failures are only
                		// logged.
                		if(!closed) {
                			sourceError = e;
                			if(log.isDebugEnabled()) {
                				log.debug("Network signal levels: \n" + MobileNetwork.instance().getNetworkSignalDebugString());
                			}
                			IOUtility.safeClose(inputStream);
                			endOfStreamHit = true;
                		} else {
                			if(log.isDebugEnabled() ) {
                    			log.debug("Exception hit during delegate stream read after input stream is closed.  Read "+totalBytesReadFromSource+" so far.  Message:"+e.getMessage(),e);
                			}
                		}
					}
                    
                } while (!endOfStream && !endOfStreamHit && bytesRead >= 0 && currentByteToRead < bufferSize && !closed);

            	if(log.isDebugEnabled()) {
            		log.debug("Read "+currentByteToRead+" bytes into "+buffer);
            	}
                // The final buffer may hold fewer than bufferSize bytes, or none when the source
                // ended right away.
                buffer.length = currentByteToRead;

                // endOfStream is set under the same lock as the final add, so a waiting read()
                // finds the last buffer queued no later than it sees the end.
                synchronized (fullBuffers)
                {
                    fullBuffers.add(buffer);

                    if (endOfStreamHit)
                    {
                        endOfStream = true;
                    }

                    fullBuffers.notifyAll(); 
                }

        }

    }
    
    /**
     * Buffers are named by their creation index for logging.
     */
    private Buffer createBuffer(int i) {
        Buffer buffer = new Buffer(""+i);
		if(log.isDebugEnabled()) {
			log.debug("Created" + buffer);
		}
        return buffer;
    }

    /**
     * Only the single-byte read is overridden, so the array reads inherited from InputStream come
     * through here one byte at a time.
     */
    public int read() throws IOException
    {  
        if (closed)
        {
			if(log.isDebugEnabled()) {
				log.debug("Read called on closed InuputStream.");	
			}
            throw new IOException("InputStream is already closed.");
        }
        
        int ret_val;
        
        try {
	        // A new buffer is taken only after the previous one has been fully drained.
	        if (currentReadBuffer == null)
	        {
	            synchronized (fullBuffers)
	            {
	                // Waits for the producer to queue a buffer or mark the end; an interrupt is
	                // logged and the wait goes on.
	                while (fullBuffers.size() == 0 && endOfStream == false)
	                {
	                    try
	                    {
	                    	if(log.isDebugEnabled()) {
	                    		log.debug("Waiting to read from buffer");
	                        }
	                        fullBuffers.wait();

	                    }
	                    catch (InterruptedException iex)
	                    {
                        	log.error("Thread interrupted while trying to read buffer");
	                    }
	                }
	                // An empty queue here means the end was reached, and currentReadBuffer stays
	                // null.
	                if (fullBuffers.size() > 0)
	                {
	                    currentReadBuffer = (Buffer) fullBuffers.remove();
	                    positionInBuffer = 0;
	                }

	            }
	            
	        }
	        // A 0-length final buffer has no data to hand out, so it reads as the end.
	        if (currentReadBuffer != null && positionInBuffer < currentReadBuffer.length)
	        {
	            // Masked to 0..255 so a byte value of -1 is not taken as the end of stream.
	            ret_val = (currentReadBuffer.contents[positionInBuffer++] & 0xFF);
	            totalBytesReadByTarget++;

	            // A drained buffer is returned and the producer woken, which lets it refill once
	            // all bufferCount buffers are out.
	            if (positionInBuffer >= currentReadBuffer.length)
	            {
	                currentReadBuffer.length = -1;
	                currentReadBuffer.length = -1;
	                synchronized (reusableBuffers)
	                {
	                    reusableBuffers.add(currentReadBuffer);
	                    reusableBuffers.notifyAll();   
	                }
	                currentReadBuffer = null;
	            }
	        }
	        else
	        {	
	        	if(log.isDebugEnabled()) {
	        		log.debug("read all bytes:"+totalBytesReadByTarget);
	        	}
	            // A source failure is reported only after every byte queued before it has been
	            // returned.
	            if (sourceError != null)
	            {
	                throw new IOException("Error reading the source stream: " + sourceError.getMessage());
	            }
	            ret_val =  -1;
	        }      	
        } catch(Throwable e) {
        	log.error("Error reading from BufferedInputStream after reading "+positionInBuffer+" bytes.",e);
        	// IOExceptions pass through and anything else is wrapped, so callers see only
        	// IOException.
        	if(e instanceof IOException) {
        		throw (IOException)e;
        	} else {
        		throw new IOException("Error reading from BufferedInputStream. Caused by "+e.getClass().getName()+":"+e.getMessage());
        	}
        }
        
        return ret_val;
    }


    public void close() throws IOException
    {
		if(log.isDebugEnabled()) {
			log.debug("Closing buffered input stream.");
		}
		IOUtility.safeClose(inputStream);
        // Set after closing the source, so a producer failing in the middle of a read sees closed
        // and only logs. A producer waiting on reusableBuffers is woken so it can leave.
        this.closed = true;
        synchronized (reusableBuffers)
        {
            reusableBuffers.notifyAll();
        }
        super.close();
    }

    public int available() throws IOException
    {
        // InputStream.available() returns 0, so this never reports the buffered bytes.
        int available = super.available();
        if(log.isDebugEnabled()) {
        	log.debug("Available being called. Returning "+available);
        }
		return available;
    }

    /**
     * mark and reset below only log; reset neither throws nor moves back.
     */
    public boolean markSupported()
    {
        return false;
    }

    public void mark(int readLimit)
    {
        if(log.isDebugEnabled()) {
        	log.debug("Mark being called, readlimit: " + readLimit);
        }
    }

    public void reset() throws IOException
    {
        if(log.isDebugEnabled()) {
        	log.debug("Reset being called");
        }
    }

    public long skip(long n) throws IOException
    {
        if(log.isDebugEnabled()) {
        	log.debug("Skip being called with a value of " + n);
        }
        // InputStream.skip reads and discards bytes through read(), so skipped bytes are consumed
        // from the buffers.
        return super.skip(n);
    }
    
    /**
     * Supplies the pool that runs the producer; it is called from the constructor.
     */
    protected abstract ThreadPool getThreadPool();
}
