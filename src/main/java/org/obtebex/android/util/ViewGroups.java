package org.obtebex.android.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

public class ViewGroups {
	
	/**
	 * Returns the innermost View whose bounds contain the specified x and y
	 * @param x
	 * @param y
	 * @return The view whose bounds contain the specified coordinates or null if none can be found
	 */
	public static View getChildViewForCoordinates(ViewGroup viewGroup, float x, float y) {
		View matchingView = null;
		
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			
			// Converts the point into the child's own coordinates before testing or recursing.
			float relativeX = x - child.getLeft();
			float relativeY = y - child.getTop();
			
			if (isChildInCoordinates(child, relativeX, relativeY)) {
				if (child instanceof ViewGroup) {
					// Recursion may return null when no grandchild holds the point, and the group
					// itself is then kept.
					View innerChild = getChildViewForCoordinates((ViewGroup) child, relativeX, relativeY);
					if (innerChild != null) {
						child = innerChild;
					}
				}
				
				matchingView = child;
				break;
			}
		}
		
		return matchingView;
	}
	
	private static boolean isChildInCoordinates(View child, float x, float y) {
		// Bounds are half-open: x equal to the width is outside.
		if (x < 0 || x >= child.getWidth()) {
			return false;
		}
		
		if (y < 0 || y >= child.getHeight()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns how far to the right of the specified ViewParent the specified child
	 * is located.
	 * @param parent
	 * @param child
	 * @return
	 */
	public static int getLeftInParent(ViewGroup parent, View child) {
		int left = child.getLeft();
		ViewGroup currentParent = (ViewGroup)child.getParent();
		
		while (currentParent != null) {
			if (currentParent == parent) {
				break;
			}
			
			left += currentParent.getLeft();
			currentParent = (ViewGroup)currentParent.getParent();
		}
		
		// Reaching the root without meeting parent means child is not under it.
		if (currentParent == null) {
			throw new IllegalStateException("The specified child is not a child of the specified parent!");
		}
		
		return left;
	}
	
	public static List<View> getChildren(ViewGroup viewGroup) {
		List<View> children = new Vector<View>();
		
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			children.add(child);
		}
		
		return children;
	}
	
	public static <T> List<T> getChildrenForType(ViewGroup viewGroup, Class<T> viewClass) {
		boolean recurse = false;
		return getChildrenForType(viewGroup, viewClass, recurse);
	}
	
	public static <T> List<T> getChildrenForTypeRecursively(ViewGroup viewGroup, Class<T> viewClass) {
		boolean recurse = true;
		return getChildrenForType(viewGroup, viewClass, recurse);
	}
	
	private static <T> List<T> getChildrenForType(ViewGroup viewGroup, Class<T> viewClass, boolean recurse) {
		List<T> children = new Vector<T>();
		getChildrenForType(viewGroup, viewClass,recurse, children);
		return children;
	}
	
	/**
	 * A matching ViewGroup is added but its children are not searched.
	 */
	private static <T> void getChildrenForType(ViewGroup viewGroup, Class<T> viewClass, boolean recurse, List<T> result) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			
			if (viewClass.isInstance(child)) {
				T castChild = uncheckedCast(child);
				result.add(castChild);		
			} else if (recurse && child instanceof ViewGroup) {
				ViewGroup childViewGroup = (ViewGroup)child;
				getChildrenForType(childViewGroup, viewClass, recurse, result);
			}
		}
	}
	
	/**
	 * Safe to cast because the caller checks viewClass.isInstance first.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T uncheckedCast(View object) {
		return (T)object;
	}
}
