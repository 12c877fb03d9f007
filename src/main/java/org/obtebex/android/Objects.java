/*
 * Turns Serializable objects into byte arrays with Java serialization and back, wrapping
 * IOException and ClassNotFoundException in RuntimeException so callers need no checked handling.
 * deserialize reads through a stream that looks classes up in the loader of Objects before the
 * default lookup, and returns the result cast to whatever type the caller assigns it to.
 */
package org.obtebex.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Casts and Java serialization of objects to and from bytes; failures are unchecked.
 */
public class Objects {

	@SuppressWarnings("unchecked")
	public static <T> T uncheckedCast(Object object) {
		return (T) object;
	}

	public static boolean isSerializable(Object object) {
		return object instanceof Serializable;
	}

	public static byte[] serialize(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffered bytes into the array, so toByteArray
			// must come after it.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Unable to serialize " + object, e);
		}
	}

	public static <T> T deserialize(byte[] data) {
		try {
			ObjectInputStream in = new ClassLoaderObjectInputStream(new ByteArrayInputStream(data));
			try {
				return uncheckedCast(in.readObject());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to deserialize an object", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Unable to deserialize an object", e);
		}
	}

	/**
	 * Resolves classes through the loader of the application's own classes first.
	 */
	private static class ClassLoaderObjectInputStream extends ObjectInputStream {

		public ClassLoaderObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass description) throws IOException, ClassNotFoundException {
			try {
				// The false argument loads the class without running its static initializers; a
				// class this loader cannot find falls through to the default resolution.
				return Class.forName(description.getName(), false, Objects.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(description);
			}
		}
	}
}
