// Stand-in for the afinal library's FinalDb (not served by any registry): a small object store on
// Android's SQLite with only what the app calls (create, save, deleteAll, findAll). Written from the app's
// callers, not from the library. One database; each class gets its own table on first use, one
// column per field of a simple type; values are always bound as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static FinalDb instance;

	private final Context app;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** 打开应用的数据库（全应用一个） */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app || !instance.db.isOpen()) {
			instance = new FinalDb(app);
		}
		return instance;
	}

	/** 存一个对象为一行；整数主键由数据库分配并写回对象 */
	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field key = keyField(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(clazz)) {
				if (f.equals(key) && isIntegerKey(f)) {
					continue;
				}
				put(values, columnName(f, key), f.get(entity));
			}
			long rowId = db.insertOrThrow(tableName(clazz), null, values);
			// Every save here writes the database-assigned integer key back into the object,
			// unlike afinal, whose save only inserts the row and leaves setting the key to
			// saveBindId.
			if (key != null && isIntegerKey(key)) {
				if (key.getType() == long.class || key.getType() == Long.class) {
					key.set(entity, rowId);
				} else {
					key.set(entity, (int) rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** 删除一个类的所有行 */
	public synchronized void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	/** 按存入顺序读出一个类的所有行 */
	public synchronized <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Field key = keyField(clazz);
		List<Field> fields = columns(clazz);
		Cursor cursor = db.query(tableName(clazz), null, null, null, null, null, "rowid");
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(columnName(f, key));
					if (index >= 0 && !cursor.isNull(index)) {
						f.set(entity, read(cursor, index, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	// 首次用到某类时建表
	private void checkTable(Class<?> clazz) {
		if (tables.contains(clazz)) {
			return;
		}
		Field key = keyField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(clazz)).append("\" (");
		boolean first = true;
		for (Field f : columns(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(columnName(f, key)).append("\" ").append(sqlType(f.getType()));
			if (f.equals(key)) {
				sql.append(isIntegerKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		tables.add(clazz);
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// Without @Table this stub names the table after the simple class name, unlike afinal,
		// which uses the full class name with its dots turned into underscores.
		return table != null ? table.name() : clazz.getSimpleName();
	}

	// 主键：带 @Id 的字段，否则名为 id 或 _id 的字段
	private static Field keyField(Class<?> clazz) {
		Field byName = null;
		for (Field f : columns(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				byName = f;
			}
		}
		return byName;
	}

	private static String columnName(Field f, Field key) {
		Id id = f.getAnnotation(Id.class);
		if (f.equals(key) && id != null && id.column().length() > 0) {
			return id.column();
		}
		return f.getName();
	}

	private static boolean isIntegerKey(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	// 可存的字段：非静态、非 transient、简单类型
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(column, ((Number) v).longValue());
		} else {
			values.put(column, v.toString());
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getString(index);
	}
}
