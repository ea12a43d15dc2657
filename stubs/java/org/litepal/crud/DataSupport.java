// Stand-in for the LitePal library's DataSupport, written for this project (no registry serves
// LitePal). Only the members the app calls, doing real work through android.database.sqlite:
// one table per bean class (named after the class), created on first use from the bean's declared
// non-static fields, plus a hidden "id" row-id column kept in this class's rowId field.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    static final String DB_NAME = "app_data.db";
    /** Hidden row-id column; no bean may declare a field with this name. */
    static final String ID = "id";

    private static final Object LOCK = new Object();
    private static Helper helper;
    private static Context helperContext;
    private static final Set<String> createdTables = new HashSet<String>();

    /** Row id of this object in its table; 0 = not stored yet. */
    long rowId;

    // ---------------------------------------------------------------- public API

    /** First string is an SQL condition ("date=?"), the rest are its arguments, bound as Strings. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        if (conditions != null) {
            q.conditions = conditions;
        }
        return q;
    }

    /** Starts a query with an ORDER BY clause, e.g. order("recordTime asc").find(X.class). */
    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** All rows of the class (or only those with the given row ids), in insertion order; never null. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, new String[0], null);
        }
        StringBuilder sb = new StringBuilder(ID).append(" IN (");
        String[] cond = new String[ids.length + 1];
        for (int k = 0; k < ids.length; k++) {
            sb.append(k == 0 ? "?" : ",?");
            cond[k + 1] = String.valueOf(ids[k]);
        }
        cond[0] = sb.append(')').toString();
        return query(modelClass, cond, null);
    }

    /** Deletes the rows matching the condition (all rows when none is given); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(modelClass);
            return db.delete(quote(tableName(modelClass)), condition(conditions), conditionArgs(conditions));
        }
    }

    /** Number of rows in the class's table (0 for a new table). */
    public static int count(Class<?> modelClass) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(modelClass);
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + quote(tableName(modelClass)), null);
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    /** INSERT for a new object, UPDATE of its own row for one that was saved or loaded before. */
    public boolean save() {
        synchronized (LOCK) {
            Class<?> cls = getClass();
            SQLiteDatabase db = database(cls);
            ContentValues values = new ContentValues();
            try {
                for (Field f : columns(cls)) {
                    put(values, f.getName(), f.get(this));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String table = quote(tableName(cls));
            if (rowId > 0
                    && db.update(table, values, ID + "=?", new String[]{String.valueOf(rowId)}) > 0) {
                return true;
            }
            // new object, or its row was deleted meanwhile: store it as a new row
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            rowId = id;
            return true;
        }
    }

    // ---------------------------------------------------------------- internals

    /** The SQL condition of where(...)'s strings: the first one, or null for none. */
    private static String condition(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    /** The arguments of where(...)'s strings: all but the first, or null for none. */
    private static String[] conditionArgs(String[] conditions) {
        return conditions != null && conditions.length > 0
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(modelClass);
            String where = condition(conditions);
            String[] args = conditionArgs(conditions);
            // ties (and an unordered query) fall back to insertion order
            String order = (orderBy == null || orderBy.trim().isEmpty())
                    ? ID : orderBy + ", " + ID;
            List<Field> fields = columns(modelClass);
            List<T> result = new ArrayList<T>();
            Cursor c = db.query(quote(tableName(modelClass)), null, where, args, null, null, order);
            try {
                Constructor<T> ctor = modelClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                while (c.moveToNext()) {
                    T obj = ctor.newInstance();
                    for (Field f : fields) {
                        int col = c.getColumnIndex(f.getName());
                        if (col >= 0) {
                            read(c, col, f, obj);
                        }
                    }
                    ((DataSupport) obj).rowId = c.getLong(c.getColumnIndexOrThrow(ID));
                    result.add(obj);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot rebuild " + modelClass.getName()
                        + " (needs a public no-arg constructor)", e);
            } finally {
                c.close();
            }
            return result;
        }
    }

    /** The shared database with the class's table created; reopened when the app Context changes. */
    private static SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(context);
            helperContext = context;
            createdTables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(table)).append(" (")
                    .append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(table);
        }
        return db;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** Declared non-static fields of supported types, from the bean class up to (not incl.) DataSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class;
                k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                if (f.getName().equalsIgnoreCase(ID)) {
                    throw new IllegalStateException(modelClass.getName()
                            + " declares field '" + f.getName() + "', which is the hidden row-id column");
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

    private static void put(ContentValues v, String key, Object value) {
        if (value == null) {
            v.putNull(key);
        } else if (value instanceof Integer) {
            v.put(key, (Integer) value);
        } else if (value instanceof Long) {
            v.put(key, (Long) value);
        } else if (value instanceof Short) {
            v.put(key, (Short) value);
        } else if (value instanceof Boolean) {
            v.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float) {
            v.put(key, (Float) value);
        } else if (value instanceof Double) {
            v.put(key, (Double) value);
        } else {
            v.put(key, value.toString());
        }
    }

    private static void read(Cursor c, int col, Field f, Object obj) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(col)) {
            if (!t.isPrimitive()) {
                f.set(obj, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(obj, c.getInt(col));
        } else if (t == long.class || t == Long.class) {
            f.set(obj, c.getLong(col));
        } else if (t == short.class || t == Short.class) {
            f.set(obj, c.getShort(col));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(obj, c.getInt(col) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(obj, c.getFloat(col));
        } else if (t == double.class || t == Double.class) {
            f.set(obj, c.getDouble(col));
        } else {
            f.set(obj, c.getString(col));
        }
    }

    /** Opens the one database file in the app's database directory; tables are made on demand. */
    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
