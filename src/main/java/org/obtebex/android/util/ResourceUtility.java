/*
 * Reads raw resources and resolves resource names to ids through the current Activity's Resources,
 * so every call needs an Activity to have been set in Activities.
 */
package org.obtebex.android.util;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.obtebex.mobile.util.io.IOUtility;

public class ResourceUtility {
	
	/**
	 * Caches ids by name and type for the life of the process, shared across Activities.
	 */
	private static Map<String, Integer> resourceIds;

	public static byte[] getResourceAsByteArray(int resourceId) throws IOException {
		Resources resources = getResources();
		InputStream inputStream = resources.openRawResource(resourceId);
		byte[] data = IOUtility.getInputStreamAsByteArray(inputStream);
		
		return data;
	}
	
	public static Resources getResources() {
		Resources resources = Activities.getCurrentActivity().getResources();
		return resources;
	}
	
	/**
	 * Asks Resources only on a cache miss. The result is cached even when getIdentifier returns 0
	 * for an unknown name, so a missing resource is not looked up again. For name "accent" and
	 * type "color", the key is "resource: accent, color".
	 */
	public static int getId(String name, String defType) {
		Map<String, Integer> resourceIds = getResourceIds();
		String key = getResourceKey(name, defType);
		Integer idInteger = resourceIds.get(key);
		
		if (idInteger == null) {
			idInteger = getIdFromResources(name, defType);
			resourceIds.put(key, idInteger);
		}
		
		return idInteger.intValue();
	}
	
	private static Integer getIdFromResources(String name, String defType) {
		Resources resources = getResources();
		String packageName = Activities.getCurrentActivity().getPackageName();
		Integer idInteger = resources.getIdentifier(name, defType, packageName);
		
		return idInteger;
	}
	
	private static String getResourceKey(String name, String defType) {
		String key = "resource: " + name + ", " + defType;
		return key;
	}
	
	public static int getColorId(String name) {
		int id = getId(name, "color");
		return id;
	}
	
	private static Map<String, Integer> getResourceIds() {
		if (resourceIds == null) {
			resourceIds = new HashMap<String, Integer>();
		}
		
		return resourceIds;
	}
}
