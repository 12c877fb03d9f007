/*
 * Associates arbitrary Java objects with an Intent without putting them in its extras. The objects
 * go into an ObjectExtraMap held in a process-wide static registry, and only the long registry key
 * travels in the Intent under OBJECT_EXTRA_MAP_KEY. putObjectExtra creates and registers the map
 * on first use, and removeObjectExtras takes it back out. temporarilyCacheObjectExtras registers a
 * map and arms a timer task that drops it once ten seconds have passed. Both static maps are
 * created lazily on first access, and send broadcasts an Intent through the main activity.
 */
package org.obtebex.android.util.intent;

import android.content.Intent;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.obtebex.android.collections.KeyManagedMap;
import org.obtebex.android.util.Activities;
import org.obtebex.mobile.util.timer.Timers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Intents {
	/**
	 * Milliseconds, used both as the expiry offset and as the delay before the sweep task runs.
	 */
	private static final long TEN_SECONDS = 10000;
	/**
	 * Maps a registry key to its absolute expiry time in epoch milliseconds, for entries cached
	 * through temporarilyCacheObjectExtras.
	 */
	private static Map<Long, Long> expiringObjectExtraMaps;
	private static KeyManagedMap<ObjectExtraMap> objectExtraMaps;
	private static Logger log = LoggerFactory.getLogger(Intents.class);

	public static final String BASE = Intents.class.getName();
	public static final String FILENAME = BASE + ".FILENAME";
	public static final String SUCCESS = BASE + ".SUCCESS";
	public static final String MESSAGE = BASE + ".MESSAGE";
	public static final String URL = BASE + ".URL";
	public static final String IMAGE_DATA = BASE + ".IMAGE_DATA";
	public static final String BITMAP = BASE + ".BITMAP";
	
	
	/**
	 * Extra name under which the long registry key is written into the intent.
	 */
	private static final String OBJECT_EXTRA_MAP_KEY = BASE + ".OBJECT_EXTRA_MAP_KEY";

	public static void send(Intent intent){
		Activities.getMainActivity().sendBroadcast(intent);
	}
	
	public static void putObjectExtra(Intent intent, String key, Object value) {
		Map<String, Object> objectExtraMap = getObjectExtraMap(intent);
		objectExtraMap.put(key, value);
	}

	/**
	 * Reuses the key already on the intent, replacing whatever map was stored under it. Otherwise
	 * KeyManagedMap issues a new key, which is then written into the intent so later lookups can
	 * find it.
	 */
	private static void putObjectExtras(Intent intent, ObjectExtraMap objectExtras) {
		KeyManagedMap<ObjectExtraMap> objectExtraMaps = getObjectExtraMaps();
		
		if (hasObjectExtras(intent)) {
			long key = getObjectExtraMapKey(intent);
			log.debug(getStoringObjectExtrasMessage() + key);
			objectExtraMaps.put(key, objectExtras);
		} else {
			long key = objectExtraMaps.put(objectExtras);
			log.debug(getStoringObjectExtrasMessage() + key);
			intent.putExtra(OBJECT_EXTRA_MAP_KEY, key);
		}
	}

	private static String getStoringObjectExtrasMessage() {
		return "Storing Object Extras using key: ";
	}

	/**
	 * Returns the existing map for the intent's key. If there is none, a new empty map is
	 * registered and its key written to the intent before it is returned, so puts made through it
	 * are seen by later lookups.
	 */
	private static ObjectExtraMap getObjectExtraMap(Intent intent) {
		ObjectExtraMap objectExtras = null;
		KeyManagedMap<ObjectExtraMap> objectExtraMaps = getObjectExtraMaps();
		if (hasObjectExtras(intent)) {
			long key = getObjectExtraMapKey(intent);
			objectExtras = objectExtraMaps.get(key);
		} else {
			objectExtras = new ObjectExtraMap();
			putObjectExtras(intent, objectExtras);
		}
		return objectExtras;
	}

	/**
	 * Returns null when the intent carries no key. The key extra itself stays on the intent.
	 */
	public static ObjectExtraMap removeObjectExtras(Intent intent) {
		ObjectExtraMap objectExtraMap = null;
		if (hasObjectExtras(intent)) {
			long key = getObjectExtraMapKey(intent);
			KeyManagedMap<ObjectExtraMap> objectExtraMaps = getObjectExtraMaps();
			objectExtraMap = objectExtraMaps.remove(key);
		}
		return objectExtraMap;
	}

	/**
	 * A null map is ignored; otherwise the map is registered and its key is queued for removal ten
	 * seconds later.
	 */
	public static void temporarilyCacheObjectExtras(Intent intent, ObjectExtraMap objectExtras) {
		if (objectExtras != null) {
			putObjectExtras(intent, objectExtras);
			scheduleRemovalOfObjectExtras(intent);
		}
	}

	private static boolean hasObjectExtras(Intent intent) {
		return intent.hasExtra(OBJECT_EXTRA_MAP_KEY);
	}

	private static KeyManagedMap<ObjectExtraMap> getObjectExtraMaps() {
		if (objectExtraMaps == null) {
			objectExtraMaps = new KeyManagedMap<ObjectExtraMap>();
		}
		return objectExtraMaps;
	}

	private static void scheduleRemovalOfObjectExtras(Intent intent) {
		long key = getObjectExtraMapKey(intent);
		// Example: cached at 1,000,000 ms, the expiry is recorded as 1,010,000, and a sweep
		// running at or after that time removes the entry.
		long expireTime = System.currentTimeMillis() + TEN_SECONDS;

		Map<Long, Long> expiringObjectExtraMaps = getExpiringObjectExtraMaps();
		expiringObjectExtraMaps.put(key, expireTime);
		log.debug("Scheduling Object Extras Expiration Task");
		// Each call schedules its own sweep, and every sweep checks all queued keys, not just this
		// one.
		Timers.schedule(createExpireObjectExtraMapsTimerTask(), TEN_SECONDS);
	}

	private static long getObjectExtraMapKey(Intent intent) {
		// Callers check hasObjectExtras first, because Bundle.getLong returns 0 for a missing key.
		long key = intent.getExtras().getLong(OBJECT_EXTRA_MAP_KEY);
		return key;
	}

	private static Map<Long, Long> getExpiringObjectExtraMaps() {
		if (expiringObjectExtraMaps == null) {
			// The timer thread sweeps it while the UI thread adds to it.
			expiringObjectExtraMaps = new ConcurrentHashMap<Long, Long>();
		}
		return expiringObjectExtraMaps;
	}

	private static TimerTask createExpireObjectExtraMapsTimerTask() {
		return new TimerTask() {

			public void run() {
				log.debug("Running Object Extra Expiration Task");
				Map<Long, Long> expiringObjectExtraMaps = getExpiringObjectExtraMaps();
				long time = System.currentTimeMillis();

				// ConcurrentHashMap iterators allow remove() and keep working while other threads
				// add keys.
				Iterator<Long> keys = expiringObjectExtraMaps.keySet().iterator();
				while (keys.hasNext()) {
					long key = keys.next();
					long expirationDate = expiringObjectExtraMaps.get(key);
					if (expirationDate <= time) {
						log.debug("Expiring Object Extras for key: " + key);
						KeyManagedMap<ObjectExtraMap> objectExtraMaps = getObjectExtraMaps();
						// Removes the entry from the registry and from the expiry table together,
						// so neither one keeps a stale key.
						objectExtraMaps.remove(key);
						keys.remove();
					} else {
						log.debug("Not expiring Object Extras for key:" + key);
					}
				}
			}
		};
	}
}
