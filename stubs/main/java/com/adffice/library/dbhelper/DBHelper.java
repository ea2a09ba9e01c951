/*
 * Stand-in for the com.adffice dbhelper library (com.adffice.library.dbhelper.DBHelper), the small
 * object store the app keeps its ads and its logged-in member in. No package registry serves that
 * library, so this is a small working replacement on Android's own SQLite, with only the members
 * the app calls.
 *
 * One table per entity class (named after the class, made on first use); its columns are the
 * class's non-static, non-transient fields, its superclasses' included, of the types String,
 * int/Integer, long/Long, double/Double, float/Float and boolean/Boolean (fields of other types are
 * not stored). Values go in and come back out through reflection; rows come back in insert order.
 * An entity class needs a no-argument constructor (any visibility).
 */
package com.adffice.library.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBHelper {

	private static final String DB_NAME = "dbhelper.db";
	private static final int DB_VERSION = 1;
	/** Row id column of every table; it keeps the insert order. */
	private static final String ID_COLUMN = "_id";

	private static DBHelper sInstance;

	private final Context mContext;
	private final SQLiteOpenHelper mOpenHelper;

	private DBHelper(Context context) {
		mContext = context;
		mOpenHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are made on demand, one per entity class.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Readies the store for the application of this Context (BaseApplicition.onCreate). A second
	 * call with the same application keeps the store; a call from another application instance
	 * (a new process, or a new test) opens that application's database instead.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance != null) {
			if (sInstance.mContext == appContext) {
				return;
			}
			sInstance.mOpenHelper.close();
		}
		sInstance = new DBHelper(appContext);
	}

	public static synchronized DBHelper getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("DBHelper.init(Context) has not been called");
		}
		return sInstance;
	}

	public void beginTransaction() {
		db().beginTransaction();
	}

	public void setTransactionSuccessful() {
		db().setTransactionSuccessful();
	}

	public void endTransaction() {
		db().endTransaction();
	}

	/**
	 * Stores the entity in its class's table.
	 * @return the new row's id, or -1 when nothing was stored (a null entity, or an SQLite error)
	 */
	public long insert(Object entity) {
		if (entity == null) {
			return -1;
		}
		Class<?> cls = entity.getClass();
		List<Field> fields = fieldsOf(cls);
		String table = ensureTable(cls, fields);
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			putValue(values, field, entity);
		}
		return db().insert(table, ID_COLUMN, values);
	}

	/** Removes every stored entity of this class. */
	public void delete(Class<?> cls) {
		String table = ensureTable(cls, fieldsOf(cls));
		db().delete(table, null, null);
	}

	/** Every stored entity of this class, in insert order; an empty list when there is none. */
	public <T> List<T> query(Class<T> cls) {
		List<Field> fields = fieldsOf(cls);
		String table = ensureTable(cls, fields);
		List<T> result = new ArrayList<T>();
		Cursor cursor = db().query(table, null, null, null, null, null, ID_COLUMN);
		try {
			while (cursor.moveToNext()) {
				T entity = newInstance(cls);
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						readValue(cursor, index, field, entity);
					}
				}
				result.add(entity);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private SQLiteDatabase db() {
		return mOpenHelper.getWritableDatabase();
	}

	private static String tableName(Class<?> cls) {
		return cls.getName().replace('.', '_').replace('$', '_');
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Makes the class's table if it is missing. Asked every time rather than remembered, since a
	 * table made inside a transaction that is rolled back is gone again.
	 */
	private String ensureTable(Class<?> cls, List<Field> fields) {
		String table = tableName(cls);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(table)).append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields) {
			sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
		}
		sql.append(')');
		db().execSQL(sql.toString());
		return table;
	}

	/** The stored fields of the class: its own first, then its superclasses', by name once. */
	private static List<Field> fieldsOf(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null || ID_COLUMN.equals(field.getName())
						|| !names.add(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** SQLite column type of a stored field type; null for a type that is not stored. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static void putValue(ContentValues values, Field field, Object entity) {
		String name = field.getName();
		Object value;
		try {
			value = field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Double) {
			values.put(name, (Double) value);
		} else if (value instanceof Float) {
			values.put(name, (Float) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		}
	}

	private static void readValue(Cursor cursor, int index, Field field, Object entity) {
		if (cursor.isNull(index)) {
			// A null column leaves a primitive field at its default and sets a reference to null.
			if (!field.getType().isPrimitive()) {
				set(field, entity, null);
			}
			return;
		}
		Class<?> type = field.getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			value = cursor.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(index);
		} else {
			value = cursor.getInt(index) != 0;
		}
		set(field, entity, value);
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> T newInstance(Class<T> cls) {
		try {
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("DBHelper: " + cls.getName() + " needs a no-argument constructor", e);
		}
	}
}
