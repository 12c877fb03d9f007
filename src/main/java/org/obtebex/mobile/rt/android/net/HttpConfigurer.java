/*
 * Sends HTTP requests through an HttpSender, and both send methods always return a response
 * carrying timing data. Network paths are resolved by id through NetworkPath. When the sender
 * throws or returns null, the caller gets a synthetic response with code -1 in place of a real
 * one. The three-argument send also allows only one send at a time, locking on
 * MobileHttpConfigurer.class, and puts back the request's original network path after any
 * unsuccessful response.
 */
package org.obtebex.mobile.rt.android.net;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.net.HttpResponse;
import org.obtebex.mobile.net.HttpSender;
import org.obtebex.mobile.rt.net.MobileHttpConfigurer;
import org.obtebex.mobile.rt.net.NetworkPath;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class HttpConfigurer extends MobileHttpConfigurer {

	private Logger log = Logger.getLogger(HttpConfigurer.class);
	/**
	 * Code placed on synthetic responses when no real response came back; -1 lies outside the
	 * range of real HTTP status codes.
	 */
	public static final int HTTP_EXCEPTION = -1;
	
	public HttpConnection openNetworkPath(HttpRequest request, ExecutionProfile ep) throws IOException{
		NetworkPath path = NetworkPath.getNetworkPath(request.getNetworkPath());
		// A null path becomes an IOException, so callers get a checked failure instead of a
		// NullPointerException on openConnection.
		if(path == null){
			throw new IOException("Unknown or no available network path.  Cannot open the connection.");
		}
		log.info("Opening network connection with type: " + NetworkPath.getNetworkName(path.getId()));
		return (HttpConnection)path.openConnection(request, ep);
	}
	
	public HttpResponse send(HttpSender sender, HttpRequest request)
	{
		final ExecutionProfile executionProfile = new ExecutionProfile("HttpConfigurer.send()");
		executionProfile.start();
    	
		HttpResponse response = null;
		// Times only the sender call as a nested step. endLastStarted closes it whether or not the
		// send threw, because the catch swallows every Throwable.
		executionProfile.start("httpSender.send()");
		try {
			response = sender.send(request, executionProfile);
		} catch (Throwable t) {
			log.info("Caught an exception while making initial connection. ", t);
		}
		executionProfile.endLastStarted();
		
		// Example: if the sender throws a timeout, response stays null and the caller gets code -1
		// with the text No network path available, whatever the real cause was.
		if (response == null) {
			response = new HttpResponse();
			response.setCode(HTTP_EXCEPTION);
			response.setValue("No network path available");
		}
		// The profile is ended before it is attached, so the response carries the total duration.
		executionProfile.end();
		response.setExecutionProfile(executionProfile);
		return response;
	}

	
    public HttpResponse send(HttpSender sender, HttpRequest request, boolean useActiveFailover)
    {

    	final ExecutionProfile executionProfile = new ExecutionProfile("HttpConfigurer.send()");
		executionProfile.start();
    	// Saved before sending so it can be put back below if the request does not succeed.
    	int initialNetworkPath = request.getNetworkPath();
    	
		HttpResponse response = null;
		// Only one send at a time across all configurers
		synchronized (MobileHttpConfigurer.class) {
			try {
				// No nested step is started in this overload, so its profile holds only the
				// overall timing.
				response = sender.send(request, executionProfile);
			} catch (Throwable t) {
				log.info("Caught an exception while making initial connection.", t);
			}
		}

    	if (response == null) {
    		response = new HttpResponse();
			response.setCode(HTTP_EXCEPTION);
        	response.setValue("No network path available");
        	response.setExecutionProfile(executionProfile);
    	}

    	if (!response.wasSuccessful()) { // fall back to the original network path after a failed request
    		request.setNetworkPath(initialNetworkPath);
    	}
        
    	executionProfile.end();
        response.setExecutionProfile(executionProfile);
        
        return response;
    }
    
    /**
     * Reports false, telling callers that active failover is not offered on this platform.
     */
    public boolean isPlatformSupportsActiveFailover() {
    	return false;
    }
}
