/*
 * Opens a carrier connection by trying device-side, WAP2 and WAP1 connection strings in that
 * order. Each string is built by NetworkPathUtils and opened through performOpen. The keepTrying
 * field links the loop in openConnection to handleErrors: each attempt clears it, and only a
 * tunnel, APN or DNS failure sets it again so that the next option is tried. The flag lives on the
 * instance, so the instance NetworkPath registers carries it between calls.
 */
package org.obtebex.mobile.rt.net;

import java.io.IOException;

import javax.microedition.io.Connection;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.net.Http;
import org.obtebex.mobile.net.HttpRequest;
import org.obtebex.mobile.rt.system.MobileNetwork;
import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class CarrierNetworkPath extends AbstractNetworkPath
{
    public static final int ID = 300;
    protected static final int DEVICESIDEONLY = 99;
    protected static final int WAP2 = 98;
    protected static final int WAP1 = 97;
    /**
     * Order of attempts. Subclasses can replace it through getCarrierOptions, and any value other
     * than these three makes openCarrierConnection throw a RuntimeException.
     */
    private static final int[] CARRIER_OPTIONS = new int[] {DEVICESIDEONLY, WAP2, WAP1};
    
    private boolean keepTrying;
    
    private static final Logger log = Logger.getLogger(CarrierNetworkPath.class); 

    public Connection openConnection(HttpRequest request, ExecutionProfile profile) throws IOException
    {
        int[] carrierOptions = getCarrierOptions();

        Connection connection = null;
        
        setKeepTrying(true);

        // Example: device-side fails with a message containing 'tunnel', so the flag is set and
        // WAP2 is tried. If WAP2 opens, the flag stays false and the loop stops. A failure on the
        // last option that sets the flag ends the loop with no connection.
        for (int i = 0; i < carrierOptions.length && keepTrying; i++)
        {
            setKeepTrying(false);

            try
            {
                connection = openCarrierConnection(request, profile, carrierOptions[i]);
            }
            catch (IOException e)
            {
                handleErrors(e);
            }
        }

        // Null here means every option failed with a retryable message. A non-retryable failure
        // has already been rethrown by handleErrors.
        if (connection == null)
        {
            throw new IOException("Carrier connection could not be established!"); //$NON-NLS-1$
        }

        return connection;
    }

    protected void handleErrors(IOException e) throws IOException
    {
        // Matching is case-insensitive. A null message matches nothing and is therefore rethrown.
        String message = e.getMessage() == null ? "" : e.getMessage().toLowerCase(); //$NON-NLS-1$

        if(message.indexOf("tunnel") != -1 //$NON-NLS-1$                
        || message.indexOf("apn") != -1)
        {
            log.info("Could not open tunnel. Trying additional parameters. Failure Message: " + e.getMessage()); //$NON-NLS-1$
            setKeepTrying(true);
        }
        else if(message.indexOf("dns") != -1) //$NON-NLS-1$
        {
            log.warn("Detected DNS error. Trying additional parameters. Failure Message: ", e); //$NON-NLS-1$
            setKeepTrying(true);
        }
        
        if(!isKeepTrying())        
        {
            throw e;
        }
    }

    private Connection openCarrierConnection(HttpRequest request, ExecutionProfile profile, int carrierOption) throws IOException
    {
        Connection connection;
        boolean httpSecure = Http.isHttpSecure(request);
        
        switch (carrierOption)
        {
            case WAP1:
                connection = super.performOpen(request, NetworkPathUtils.getWap1Parameters(httpSecure), profile);
                break;
               
            case WAP2:
                connection = super.performOpen(request, NetworkPathUtils.getWap2Parameters(httpSecure), profile);
                break;
                
            case DEVICESIDEONLY:
                connection = super.performOpen(request, NetworkPathUtils.getDeviceSideParameters(httpSecure), profile);
                break;
                
            default:
                throw new RuntimeException("You specified an invalid carrier connection type"); //$NON-NLS-1$
        }
        
        return connection;
    }
    
    public boolean isAvailable(ExecutionProfile profile)
    {
        return MobileNetwork.instance().isCarrierCoverageSufficient();
    }
    
    public int getId()
    {
        return ID;
    }

    protected String getName()
    {
        return "CARRIER"; //$NON-NLS-1$
    }
    
    protected int[] getCarrierOptions()
    {
        return CARRIER_OPTIONS;
    }
    
    protected void setKeepTrying(boolean keepTrying)
    {
        this.keepTrying = keepTrying;
    }
    
    private boolean isKeepTrying()
    {
        return keepTrying;
    }
}
