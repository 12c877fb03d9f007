/*
 * Opens an HTTP connection for a request by building the connection string from the request URL,
 * optional URL parameters and a path-specific suffix, then sets the method, authorization,
 * Connection header and custom headers. Subclasses supply only the suffix and call performOpen
 * from their openConnection. The timeout helper builds another suffix in the same ';name=value'
 * form. Each step is timed on the caller's ExecutionProfile, and the outer finally closes the
 * 'performOpen' profile even when opening or configuring throws.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.Http;
import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.util.Base64;
import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public abstract class AbstractNetworkPath extends NetworkPath
{
    /**
     * Suffixes for secure requests: NetworkPathUtils adds the required form to device-side
     * strings, and DefaultNetworkPath adds the desired form.
     */
    public static final String ENDTOENDREQUIRED = ";EndToEndRequired"; //$NON-NLS-1$
    public static final String ENDTOENDDESIRED = ";EndToEndDesired";   //$NON-NLS-1$
    private static final String KEEP_ALIVE = "Keep-Alive";             //$NON-NLS-1$
    private static final String CLOSE = "close";                       //$NON-NLS-1$
    private static final String CONNECTION = "Connection";          //$NON-NLS-1$
    /**
     * Timeout in milliseconds that getTimeoutParameter uses when the request reports -1.
     */
    private static final int DEFAULT_TIMEOUT = 60000;
    
    private static Logger log = Logger.getLogger(AbstractNetworkPath.class);
    
    public Connection performOpen(HttpRequest request, String connectionParameters, ExecutionProfile profile) throws IOException
    {
        profile.startExecutionProfile("performOpen"); //$NON-NLS-1$
        
        HttpConnection connection;
        int readWriteType;
        
        try
        {
            profile.start("determining url"); //$NON-NLS-1$
            readWriteType = Connector.READ_WRITE;
            
            // A negative read/write type on the request means none was chosen, so
            // Connector.READ_WRITE stays.
            if (request.getReadWriteType() >= 0)
            {
                readWriteType = request.getReadWriteType();
            }
            profile.endLastStarted();
            
            profile.start("opening connection"); //$NON-NLS-1$
            
            StringBuffer b = new StringBuffer(request.getUrl());
            
            if (request.isParametersInURL())
            {
                b.append(Http.getParameters(request));
            }
            
            b.append(connectionParameters);

            if (log.isInfoEnabled())
            {
                log.info("Opening connection for HTTP Request: " + request.getDebugString() //$NON-NLS-1$
                         + " with connection parameters: " + connectionParameters); //$NON-NLS-1$
            }
            
            try
            {
                // The third argument asks Connector to throw timeout exceptions rather than block
                // indefinitely.
                connection = (HttpConnection)Connector.open(b.toString(), readWriteType, true);
            }
            catch(IOException e)
            {
                // Only a failure whose message mentions dns, in any case, gets exactly one retry
                // with the same string. A second failure propagates out of the catch block, and
                // any other failure is logged and rethrown.
                if (e.getMessage() != null && e.getMessage()
                           .toLowerCase()
                           .indexOf("dns") != -1)
                {
                    log.warn("Detected DNS error. Doing single retry", e); //$NON-NLS-1$
                    
                    // Try again
                    connection = (HttpConnection)Connector.open(b.toString(), readWriteType, true); 
                }
                else
                {
                    log.error("Uncaught Error opening connection.", e);
                    throw e;
                }
            }
            finally
            {
                // Ends the 'opening connection' step on both success and failure, so the profile's
                // steps stay balanced.
                profile.endLastStarted();
            }
    
            profile.start("setting request properties"); //$NON-NLS-1$
            
            connection.setRequestMethod(request.getMethod());
            
            // Credentials are username:password, turned into bytes with the platform default
            // charset by getBytes and then Base64 encoded. A null password is appended as the text
            // null.
            if (request.getUsername() != null)
            {
                connection.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
                    + new String(Base64.encode((request.getUsername() + ":" + request.getPassword()).getBytes()))); //$NON-NLS-1$
            }
    
            // A non-empty token is sent as-is after 'Basic '. It is set after the username header,
            // so a request with both sets Authorization twice.
            if (!Text.isNull(request.getAuthToken()))
            {
                connection.setRequestProperty("Authorization", "Basic " + request.getAuthToken()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // Any connection type other than close or keep-alive leaves the Connection header to
            // the platform.
            if(request.getConnectionType() == HttpRequest.CONNECTION_TYPE_CLOSE)
            {
                connection.setRequestProperty(CONNECTION, CLOSE);
            }
            else if (request.getConnectionType() == HttpRequest.CONNECTION_TYPE_KEEP_ALIVE)
            {
                connection.setRequestProperty(CONNECTION, KEEP_ALIVE);
            }
    
            // Custom headers go last, so one named Authorization or Connection is set after the
            // values above. Null keys or values are skipped.
            if (request.getHeaders() != null)
            {
                Enumeration headerNames = request.getHeaders().keys();
                
                while (headerNames.hasMoreElements())
                {
                    String key = (String)headerNames.nextElement();
                    String value = (String)request.getHeaders().get(key);
                    
                    if (key != null && value != null)
                    {
                        connection.setRequestProperty(key, value);
                    }
                }
            }
            profile.endLastStarted();
            return connection;
            
        }
        finally
        {
            profile.endExecutionProfile("performOpen"); //$NON-NLS-1$
        }
    }
    
    /**
     * Builds the ';ConnectionTimeout=' suffix. A request timeout of 30000 gives
     * ';ConnectionTimeout=30000', and -1 gives ';ConnectionTimeout=60000'. Other negative values
     * pass through unchanged.
     */
    protected String getTimeoutParameter(HttpRequest request)
    {
        int timeout = DEFAULT_TIMEOUT;
        if(request.getTimeout() != -1)
        {
            timeout = request.getTimeout();
        }
        return ";ConnectionTimeout=" + String.valueOf(timeout); //$NON-NLS-1$
    }
}
