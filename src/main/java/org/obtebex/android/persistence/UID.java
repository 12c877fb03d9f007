package org.obtebex.android.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids are unique per process; constructing a second UID with an existing id throws.
 */
public class UID
{
	/**
	 * A Map of all UIDs defined in an application.
	 */
	private static Map<String, UID> uids = new HashMap<String, UID>();
	
	/**
	 * The identifier for this UID, 
	 * which with the addition of the Class name 
	 * makes the fully qualified id
	 */
	private String id;
	
	/**
	 * Constructs a new UID from the String identifier
	 */
	public UID(String id)
	{
		// The registry is a plain static HashMap, so concurrent construction is not coordinated.
		if (getUids().get(id) == null)
		{
			setId(id);
			getUids().put(id, this);
		}
		else
		{
			throw new IllegalArgumentException("A UID with the id " + id + " already exists");
		}
	}
	
	/**
	 * Returns the identifier for this UID, qualified with the class name
	 */
	public String toString()
	{
		// Example: id "foo" gives "foo.org.obtebex.android.persistence.UID".
		return new StringBuilder(String.valueOf(getId())).
				append(".").
				append(UID.class.getName()).toString();
	}

	private String getId()
	{
		return id;
	}

	private void setId(String id)
	{
		this.id = id;
	}

	private static Map<String, UID> getUids()
	{
		return uids;
	}

	private static void setUids(Map<String, UID> uids)
	{
		UID.uids = uids;
	}
}
