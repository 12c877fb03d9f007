/*
 * Stores serialized objects of type T as blobs in one SQLite table that has a TEXT column for each
 * key name and a composite primary key over those columns. Subclasses supply the key names,
 * database name and version. The table is created when the database is first opened and is dropped
 * and rebuilt on upgrade, which discards stored objects. Reads, replacements and deletes take a
 * map of column name to value, which is turned into an escaped WHERE clause. Rows whose blob no
 * longer deserializes are deleted when get or loadAll reaches them.
 */
package org.obtebex.android.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.obtebex.android.Objects;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.text.Formatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractObjectStore<T>
{
	private static final Logger log = LoggerFactory.getLogger(AbstractObjectStore.class);

	private static final String INSTANCE_COLUMN_NAME = "instance";
	private static final String TABLE_NAME = "object_instances";

	/**
	 * Created on first use, so the subclass's getDatabaseName and getDatabaseVersion are not
	 * called from this constructor.
	 */
	private DatabaseHelper databaseHelper;
	/**
	 * Held as passed, not copied; read on every persist and when the table is created, so a key
	 * added through addKey only becomes a column if the table is created after that.
	 */
	private final Set<String> keyNames;

	protected AbstractObjectStore(Set<String> keyNames)
	{
		this.keyNames = keyNames;
	}

	/**
	 * Returns the object when exactly one row matches, null when none does, and throws when
	 * several do.
	 */
	protected synchronized T get(Map<String, String> keyMap)
	{
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		String columns[] = { INSTANCE_COLUMN_NAME };
		String selection = getSelection(keyMap);

		Cursor queryResults = query(selection, database, columns);

		try
		{
			if (queryResults.getCount() == 1)
			{
				queryResults.moveToFirst();
				int index = queryResults.getColumnIndex(INSTANCE_COLUMN_NAME);
				do
				{
					byte[] data = queryResults.getBlob(index);

					try
					{
						T result = Objects.deserialize(data);
						return result;
					}
					catch (Throwable t)
					{
						log.warn("An error occurred while deserializing the object with keyMap: \"" + Formatter.toDisplayString(keyMap) + "\n and database: \"" + getDatabaseName() + "\".  This object must be removed.");
						// removeSelection is synchronized as well, and the call works because the
						// thread already holds this monitor and Java monitors are reentrant; with
						// a count of one, moveToNext then fails and null is returned.
						remove(keyMap);
					}
				}
				while (queryResults.moveToNext());
			}
			else if (queryResults.getCount() > 1)
			{
				throw new IllegalStateException("More than one entry exists in the database for the keyMap: " + Formatter.toDisplayString(keyMap));
			}
		}
		finally
		{
			queryResults.close();
		}

		return null;
	}

	protected Map<String, String> createKeyMap(String attribute, String key)
	{
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put(attribute, key);
		return keyMap;
	}

	protected int remove(Map<String, String> keyMap)
	{
		String selection = getSelection(keyMap);
		return removeSelection(selection);
	}

	protected synchronized int removeSelection(String selection)
	{
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		int result = database.delete(TABLE_NAME, selection, null);
		return result;
	}

	public synchronized int removeAll()
	{
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		int result = database.delete(TABLE_NAME, null, null);
		return result;
	}

	private Set<String> getKeyNames()
	{
		return keyNames;
	}

	protected void addKey(String newKey)
	{
		getKeyNames().add(newKey);
	}

	/**
	 * Joins one key=value clause per entry with AND and escapes the values; for example {id=7,
	 * type=x} gives "id='7'\n AND type='x'\n", in the map's iteration order.
	 */
	private String getSelection(Map<String, String> keyMap)
	{
		StringBuilder builder = new StringBuilder();

		for (String key : keyMap.keySet())
		{
			String value = keyMap.get(key);

			if (builder.length() > 0) 
			{
				builder.append(" AND ");
			}

			String clause = new StringBuilder(String.valueOf(key)).append('=').append(DatabaseUtils.sqlEscapeString(value)).append('\n').toString();
			builder.append(clause);
		}

		return builder.toString();
	}

	/**
	 * The wildcard argument is passed unchanged as the WHERE clause; one value is returned per
	 * matching row, duplicates included, and the vector is empty when nothing matches.
	 */
	protected Vector<String> getKeys(String keyName, String wildcard)
	{
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		String columns[] = { keyName };

		Vector<String> keys = new Vector<String>();

		Cursor queryResults = query(wildcard, database, columns);
		if (queryResults.moveToFirst())
		{
			int columnIndex = queryResults.getColumnIndex(keyName);
			do
			{
				String key = queryResults.getString(columnIndex);
				keys.add(key);
			}
			while(queryResults.moveToNext());
		}
		queryResults.close();

		return keys;
	}

	/**
	 * The selection is already escaped, so no arguments, grouping or ordering are passed; a null
	 * selection or null columns selects every row or column.
	 */
	private Cursor query(String selection, SQLiteDatabase database, String[] columns)
	{
		Cursor queryResults = database.query(TABLE_NAME, columns, selection, null, null, null, null);
		return queryResults;
	}

	/**
	 * Every column is fetched so that a row that fails to deserialize can have its key map rebuilt
	 * and be deleted while the cursor is still open.
	 */
	public Vector<T> loadAll()
	{
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		Vector<T> results = new Vector<T>();

		Cursor queryResults = query(null, database, null);
		if (queryResults.moveToFirst())
		{
			int columnIndex = queryResults.getColumnIndex(INSTANCE_COLUMN_NAME);
			do
			{
				byte[] data = queryResults.getBlob(columnIndex);
				try
				{
					T result = Objects.deserialize(data);
					results.add(result);
				}
				catch (Throwable t)
				{
					Map<String, String> keyMap = getKeyMap(queryResults);
					log.error("An error occurred while deserializing the object with keyMap: " + Formatter.toDisplayString(keyMap) + "\n and database: \"" + getDatabaseName() + "\".  This object must be removed.");
					remove(keyMap);
				}
			}
			while(queryResults.moveToNext());
		}

		queryResults.close();

		return results;
	}

	/**
	 * Rebuilds a row's key map from every column except the blob; for columns instance, id and
	 * type it gives {id=..., type=...}.
	 */
	private Map<String,String> getKeyMap(Cursor queryResults)
	{
		Map<String, String> keyMap = new HashMap<String, String>();
		for (String columnName : queryResults.getColumnNames()) 
		{
			if (!columnName.equals(INSTANCE_COLUMN_NAME))
			{
				int columnIndex = queryResults.getColumnIndex(columnName);
				String value = queryResults.getString(columnIndex);
				keyMap.put(columnName, value);
			}
		}
		return keyMap;
	}

	private DatabaseHelper getDatabaseHelper()
	{
		if (databaseHelper == null)
		{
			databaseHelper = new DatabaseHelper();
		}

		return databaseHelper;
	}

	/**
	 * Serialization happens before anything is deleted, so a non-serializable object or a
	 * ConcurrentModificationException during serialization leaves any stored row in place. The
	 * existing row for the same keys is then deleted and the new row inserted, which replaces the
	 * object.
	 */
	protected synchronized void persist(Map<String, String> keyMap, T object)
	{
		if(log.isDebugEnabled())
		{
    		log.debug("Persisting object " + object + " with keyMap: " + Formatter.toDisplayString(keyMap));
    	}
	    
    	if (!Objects.isSerializable(object))
		{
			throw new RuntimeException("The class " + object.getClass() + " does not implement Persistable or Serializable!");
		}
		
		try
		{
		    byte[] bytes = Objects.serialize((Serializable) object);
		    SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
            // Throws IllegalArgumentException, before any row is deleted, if a key name has no
            // value in keyMap.
            ContentValues contentValues = createContentValues(keyMap);
            contentValues.put(INSTANCE_COLUMN_NAME, bytes);

            // Only the key columns restrict the delete; for keyMap {id=7, note=x} with key names
            // {id}, the selection is id='7'.
            Map<String, String> storedKeyMap = new HashMap<String, String>(keyMap);
            storedKeyMap.keySet().retainAll(getKeyNames());
            remove(storedKeyMap);
            // insert returns -1 on failure; by then the previous row for these keys has already
            // been deleted.
            if (database.insert(TABLE_NAME, null, contentValues) == -1)
            {
                throw new InvalidParameterException("An error occurred persisting object with keyMap: " + Formatter.toDisplayString(keyMap));
            }
            
            if(log.isDebugEnabled())
    		{
                log.debug("Finished persisting object " + object + " with keyMap: " + Formatter.toDisplayString(keyMap));
    		}
        }
        catch (ConcurrentModificationException ex)
        {
            log.warn("The object (" + object + ") could not be persisted because it was changed while it was being serialized.");
        }
	}

	/**
	 * Entries in keyMap that are not key names are ignored.
	 */
	private ContentValues createContentValues(Map<String, String> keyMap)
	{
		ContentValues contentValues = new ContentValues();
		for (String secondaryKeyName : getKeyNames())
		{
			String secondaryKeyValue = keyMap.get(secondaryKeyName);
			if (secondaryKeyValue == null)
			{
				throw new IllegalArgumentException("The specified keyMap does not contain an entry for the key: " + secondaryKeyName);
			}

			contentValues.put(secondaryKeyName, secondaryKeyValue);
		}
		
		return contentValues;
	}
	
	protected abstract String getDatabaseName();

	/**
	 * Raising this value makes the helper call onUpgrade, which drops every stored object.
	 */
	protected abstract int getDatabaseVersion();
	
	/**
	 * Single-key forms of remove, get and persist, each wrapping the pair in a one-entry key map.
	 */
	protected int remove(String key, String value) 
	{
		return remove(createKeyMap(key, value));
	}
	
	protected T get(String key, String value)
	{
		return get(createKeyMap(key, value));
	}
	
	protected void persist(String key, String value, T instance)
	{
		Map<String, String> keyMap = createKeyMap(key, value);
		persist(keyMap, instance);
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper()
		{
			// Uses the main activity as the Context, so that activity must be available on first
			// database access.
			super(Activities.getMainActivity(), AbstractObjectStore.this.getDatabaseName(), null, AbstractObjectStore.this.getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase database)
		{
			// For key names {id, type} this gives "CREATE TABLE object_instances (instance BLOB,
			// id TEXT, type TEXT, PRIMARY KEY (id, type));", with names in set iteration order.
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE " + TABLE_NAME + " (");
			sb.append(INSTANCE_COLUMN_NAME + " BLOB");
			for (String secondaryKeyName : getKeyNames()) 
			{
				sb.append(", " + secondaryKeyName + " TEXT");
			}
			appendPrimaryKey(sb);
			sb.append(");");

			database.execSQL(sb.toString());
		}

		private void appendPrimaryKey(StringBuilder sb)
		{
			// Puts a comma before every name except the first.
			boolean commaNeeded = false;
			sb.append(", PRIMARY KEY (");
			for (String secondaryKeyName : getKeyNames())
			{
				if (!commaNeeded)
				{
					commaNeeded = true;
				}
				else
				{
					sb.append(", ");
				}

				sb.append(secondaryKeyName);
			}
			sb.append(")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldDatabase, int onNewVersion)
		{
			// Ignores both version numbers and rebuilds the table from the current key names,
			// losing all rows.
			database.execSQL("DROP TABLE " + TABLE_NAME + ";");
			onCreate(database);
		}
	}
}
