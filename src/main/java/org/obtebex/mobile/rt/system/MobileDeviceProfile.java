package org.obtebex.mobile.rt.system;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.xml.XmlStrings;

public abstract class MobileDeviceProfile implements SingletonImplementationInjectable
{
    private static MobileDeviceProfile myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    static
    {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.DeviceProfile.class.getName();
    }


    /**
     * Lazily creates the profile singleton without locking; failures are printed and rethrown as
     * RuntimeException with only the message.
     */
    public static MobileDeviceProfile instance()
    {
        if (myself == null)
        {
            try
            {
                myself = (MobileDeviceProfile) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                throw new RuntimeException(t.getMessage());
            }
        }
        return myself;
    }



    /**
     * Builds the profile XML by hand with four-space indents and newlines; the device id is
     * written both as device id and as user pin.
     */
    public String getDeviceProfileAsXml()
    {
        String newline = "\n";
        String indent = "    ";

        StringBuffer buf = new StringBuffer();

        MobileDevice device = MobileDevice.instance();

        // The id attribute on the root element is always written empty.
        buf.append("<device-profile id='' xmlns='http://schemas.vendor.example/model' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://schemas.vendor.example/model device-profile.xsd'>");

        buf.append(newline);
        buf.append(indent + "<device>");

        buf.append(newline);
        buf.append(indent + indent + toElement("id", device.getDeviceId()));

        buf.append(newline);
        buf.append(indent + indent + "<platform>");
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("version", device.getOsVersion().toString()));
        buf.append(newline);
        buf.append(indent + indent + "</platform>");

        buf.append(newline);
        buf.append(indent + indent + "<hardware>");
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("simulator", device.isSimulator()));
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("name", device.getDeviceName()));
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("manufacturer", device.getManufacturerName()));
        buf.append(newline);
        buf.append(indent + indent + "</hardware>");

        buf.append(newline);
        buf.append(indent + indent + "<network>");
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("type", getNetworkTypeString()));
        buf.append(newline);
        buf.append(indent + indent + indent + toElement("carrier", device.getCarrierName()));
        // Subclasses append bands and services right after the carrier element, before the network
        // properties.
        appendBands(buf);
        appendServices(buf);

        Map networkProperties = getNetworkProperties();
        Iterator iterator = networkProperties.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            // Properties are appended with no newline or indent, in whatever order the map's key
            // set yields.
            buf.append(XmlStrings.getElementWithAttrString("property", "name", key, (String) networkProperties
                    .get(key)));
        }

        buf.append(newline);
        buf.append(indent + indent + "</network>");

        buf.append(newline);
        buf.append(indent + "</device>");

        buf.append(newline);
        buf.append(indent + "<user>");
        buf.append(newline);
        buf.append(indent + indent + toElement("pin", device.getDeviceId()));
        buf.append(newline);
        buf.append(indent + indent + toElement("phoneNumber", device.getPhoneNumber()));

        // Email addresses
        Set emailAddresses = MobileEmail.instance().getAllEmailAddresses();

        // A null or empty address set writes no email elements; blank addresses are also skipped.
        if (!(emailAddresses == null || emailAddresses.size() == 0))
        {
            Iterator addressIter = emailAddresses.iterator();
            while (addressIter.hasNext())
            {
                String emailAddress = (String) addressIter.next();
                if (!Text.isNull(emailAddress))
                {
                    buf.append(newline);
                    buf.append(indent + indent + toElement("email", emailAddress));
                }
            }
        }
        buf.append(newline);
        buf.append(indent + "</user>");

        buf.append(newline);
        buf.append(indent + toElement("current-module", MobileApplication.instance().getModuleName()));

        // Code module groups go after current-module and before the closing root tag.
        addCodeModuleGroups(buf);

        buf.append(newline);
        buf.append("</device-profile>");
        return buf.toString();
    }

    /**
     * Adds all the code modules loaded, broken up by module grouping
     * 
     * @param buf The StringBuffer that contains the initial set of tags that will have the code modules appended to it
     */
    protected abstract void addCodeModuleGroups(StringBuffer buf);

    /**
     * Adds the carrier specific bands information (if any) to the provided string buffer.
     * 
     * @param buffer The StringBuffer that will have the band information appended to it
     */
    protected abstract void appendBands(StringBuffer buffer);

    /**
     * Gets a logically grouped list of carrier services available or unavailable and appends to the supplied StringBuffer.
     * @param buffer The StringBuffer that contains the wireless services data when returned
     */
    protected abstract void appendServices(StringBuffer buffer);

    /**
     * Retrieves the network string for this device. Will be unique based on implementations.
     * @return A String containing a displayable network type.
     */
    protected abstract String getNetworkTypeString();

    /**
     * Retrieves the network properties of this device. Will be unique based on implementations.
     * @return A map containing the wireless network properties of the device
     */
    protected abstract Map getNetworkProperties();

    /**
     * These overloads store every value as a String so getNetworkProperties() maps can be cast to
     * String when rendered.
     */
    protected void put(Map map, String key, String value)
    {
        map.put(key, value);
    }

    protected void put(Map map, String key, int value)
    {
        map.put(key, String.valueOf(value));
    }

    protected void put(Map map, String key, boolean value)
    {
        map.put(key, String.valueOf(value));
    }

    protected void put(Map map, String key, short value)
    {
        map.put(key, String.valueOf(value));
    }

    protected String toElement(String tag, boolean value)
    {
        return toElement(tag, String.valueOf(value));
    }

    /**
     * Convenience method that appends an element to the buffer
     */
    protected void appendElement(StringBuffer buf, String tag, String value)
    {
        buf.append(toElement(tag, value));
    }

    /**
     * A null value becomes an empty element instead of failing.
     */
    protected String toElement(String tag, String value)
    {
        if (value == null)
        {
            value = "";
        }
        return XmlStrings.getElementString(tag, value);
    }
}
