package com.alnenex.android.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.obtebex.android.exception.NotImplementedException;

/**
 * Data structure that stores data so that it can be retrieved in two ways: with
 * {@link List#get(int)} and with {@link MapList#get(Object)}.
 * 
 */
public abstract class MapList<K, T> implements List<T> {

	/**
	 * The list keeps insertion order for index access, and the map gives lookup by key. Every
	 * mutator is expected to keep the two in step.
	 */
	private final List<T> list = new Vector<T>();

	private final Map<K, T> map = new HashMap<K, T>();

	/**
	 * Adds the given object to the data structure. If the same object is
	 * already in the structure, it is removed and moved to the most recent
	 * position in the structure.
	 * 
	 * @param key
	 *            - Key for getting this object with {@link MapList#get(Object)}
	 * @param object
	 * @return
	 */
	public synchronized boolean add(K key, T object) {
		// The new object is appended before the old one is removed, so a duplicate key drops the
		// earlier entry and the new one becomes the last element. If the same object is added
		// twice, remove(Object) takes out the first occurrence, which still leaves one copy at the
		// end.
		getList().add(object);
		T oldObject = getMap().put(key, object);
		if (oldObject != null) {
			getList().remove(oldObject);
		}
		return true;
	}

	/**
	 * Removes the given object
	 */
	public synchronized boolean remove(Object object) {
		boolean itemWasPresent = getList().remove(object);
		if (itemWasPresent) {
			// The key is computed again from the object here, so getKey must give the same key
			// that was used when the object was added.
			K key = getKey((T) object);
			removeByKey(key);
		}
		return itemWasPresent;
	}

	/**
	 * Removes the value with the given key
	 */
	public synchronized T removeByKey(K key) {
		T object = getMap().remove(key);
		if (object != null) {
			getList().remove(object);
		}
		return object;
	}

	/**
	 * Gets the object with the given key
	 */
	public synchronized T get(K key) {
		return getMap().get(key);
	}

	private List<T> getList() {
		return list;
	}

	private Map<K, T> getMap() {
		return map;
	}

	protected abstract K getKey(T object);

	/**
	 * The key is derived through getKey, so a key passed to add(K, T) should agree with getKey for
	 * the same object.
	 */
	public boolean add(T object) {
		K key = getKey(object);
		add(key, object);
		return true;
	}

	public void add(int location, T object) {
		throw new NotImplementedException();
	}

	public boolean addAll(Collection<? extends T> arg0) {
		throw new NotImplementedException();
	}

	public boolean addAll(int arg0, Collection<? extends T> arg1) {
		throw new NotImplementedException();
	}

	public synchronized void clear() {
		getMap().clear();
		getList().clear();
	}

	public boolean contains(Object object) {
		boolean containsObject = false;
		try {
			// Because of erasure, a cast to T cannot fail; a ClassCastException can only come from
			// inside getKey.
			@SuppressWarnings("unchecked")
			T castedObject = (T) object;
			K key = getKey(castedObject);
			// This is a key lookup, so it reports true for any object whose key is present, even a
			// different instance.
			containsObject = getMap().containsKey(key);
		} catch (ClassCastException e) {
		}
		return containsObject;
	}

	public boolean containsAll(Collection<?> arg0) {
		throw new NotImplementedException();
	}

	public T get(int location) {
		return getList().get(location);
	}

	public int indexOf(Object object) {
		return getList().indexOf(object);
	}

	public boolean isEmpty() {
		return getList().isEmpty();
	}

	public Iterator<T> iterator() {
		return getList().iterator();
	}

	public int lastIndexOf(Object object) {
		return getList().lastIndexOf(object);
	}

	public ListIterator<T> listIterator() {
		return getList().listIterator();
	}

	public ListIterator<T> listIterator(int location) {
		return getList().listIterator(location);
	}

	public synchronized T remove(int location) {
		T object = getList().remove(location);
		if (object != null) {
			K key = getKey(object);
			getMap().remove(key);
		}
		return object;
	}

	public boolean removeAll(Collection<?> collection) {
		throw new NotImplementedException();
	}

	public boolean retainAll(Collection<?> collection) {
		throw new NotImplementedException();
	}

	/**
	 * The old object's map entry is removed before the new object's entry is put.
	 */
	public synchronized T set(int location, T object) {
		T oldObject = getList().set(location, object);
		if (oldObject != null) {
			getMap().remove(getKey(oldObject));
		}
		K key = getKey(object);
		getMap().put(key, object);
		return oldObject;
	}

	public int size() {
		return getList().size();
	}

	public List<T> subList(int start, int end) {
		return getList().subList(start, end);
	}

	public Object[] toArray() {
		return getList().toArray();
	}

	/**
	 * This type parameter T shadows the class's T.
	 */
	public <T> T[] toArray(T[] array) {
		return getList().toArray(array);
	}
}
