package org.obtebex.mobile.util.java;

/**
 * Class name helpers that work on objects as well as on classes.
 */
public class Classes {

	/**
	 * The fully qualified name of the object's class, or "null" for null.
	 */
	public static String getClassName(Object object) {
		// Overloads are picked by static type: a Class held in an Object variable comes here and
		// yields "java.lang.Class".
		return object == null ? "null" : getClassName(object.getClass());
	}

	/**
	 * The fully qualified name of the class itself (not of java.lang.Class), or "null" for null.
	 */
	public static String getClassName(Class clazz) {
		return clazz == null ? "null" : clazz.getName();
	}

	/**
	 * The name of the object's class without its package, or "null" for null.
	 */
	public static String getSimpleName(Object object) {
		return object == null ? "null" : getSimpleName(object.getClass());
	}

	/**
	 * The class name without its package; a nested class keeps its outer name, as in
	 * "Outer$Inner".
	 */
	public static String getSimpleName(Class clazz) {
		if (clazz == null) {
			return "null";
		}
		String name = clazz.getName();
		// In the default package lastIndexOf gives -1, so the whole name is kept.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
