/*
 * Loads named resources as streams, bytes or strings. The platform subclass supplies the raw
 * stream lookup and the compression-aware wrapper. The byte and string readers follow the same
 * steps: get the stream, read it fully, close it in finally, and return null when the resource is
 * not found.
 */
package org.obtebex.mobile.rt.system;

import java.io.InputStream;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.io.IOUtility;

public abstract class MobileResources implements SingletonImplementationInjectable {

	private static MobileResources myself;

	private static String IMPLEMENTATION_CLASS_NAME;

	static {
		IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Resources.class.getName();
	}

	public static MobileResources instance() {
		if (myself == null) {
			synchronized (MobileResources.class) {
				if (myself == null) {
					try {
						myself = (MobileResources) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
					} catch (Throwable t) {
						throw new RuntimeException(t.getMessage());
					}
				}
			}
		}
		return myself;
	}

	public byte[] getResourceAsBytes(String resourceName) {
		byte[] resourceBytes = null;
		InputStream inputStream = getResourceAsStream(resourceName);
		if (inputStream != null) {
			try {
				resourceBytes = IOUtility.getInputStreamAsByteArray(inputStream);
			} catch (Throwable t) {
				// A read failure becomes unchecked with the resource name in the message. The
				// finally block still closes the stream.
				throw new RuntimeException("Failed to read resource: " + resourceName + ". " + t.getMessage());
			} finally {
				IOUtility.safeClose(inputStream);
			}
		}
		return resourceBytes;
	}

	public String getResourceAsString(String resourceName) {
		String resourceString = null;
		InputStream inputStream = getResourceAsStream(resourceName);
		if (inputStream != null) {
			try {
				resourceString = IOUtility.getInputStreamAsString(inputStream);
			} catch (Throwable t) {
				throw new RuntimeException("Failed to read resource: " + resourceName + ". " + t.getMessage());
			} finally {
				IOUtility.safeClose(inputStream);
			}
		}
		return resourceString;
	}

	public InputStream getResourceAsStream(String resourceName) {
		// The raw lookup result goes through the compression check before callers see it. When the
		// resource is missing, that check receives null, and the callers above treat a null result
		// as not found.
		return returnInputStreamWithCheckForCompression(resourceName, getResourceAsStream0(resourceName));
	}

	public InputStream getResourceAsStream(String resourceName, Class clazz) {
		InputStream inputStream = getResourceAsStream(resourceName);
		// The class-based fallback runs only when the platform lookup gave null and a class was
		// given. Class.getResourceAsStream resolves a name without a leading slash relative to
		// that class's package.
		if (inputStream == null && clazz != null) {
			inputStream = clazz.getResourceAsStream(resourceName);
		}
		return returnInputStreamWithCheckForCompression(resourceName, inputStream);
	}

	protected abstract InputStream getResourceAsStream0(String resourceName);

	protected abstract InputStream returnInputStreamWithCheckForCompression(String resourceName,
			InputStream inputStream);
}
