/*
 * Reads the rows of a table into objects of a model class by reflection. The table name is the
 * class's simple name, and each public field takes the column of the same name. A missing database
 * file or table gives an empty list instead of an error.
 */
package com.yaokongqi.hremote.data.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.yaokongqi.hremote.data.ContextWrap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads the table named by a model class from hremote.db, each column into the public field of its name. */
public class SqlHelper {
	private static final String DB_NAME = "hremote.db";

	public static List readFromDb(Class cls) {
		return readFromDb(cls, null, null, null, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List readFromDb(Class cls, String selection,
			String[] selectionArgs, String groupBy, String orderBy) {
		List items = new ArrayList();
		File file = ContextWrap.getContext().getDatabasePath(DB_NAME);
		if (!file.exists()) {
			return items;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.query(cls.getSimpleName(), null, selection,
					selectionArgs, groupBy, null, orderBy);
			while (cursor.moveToNext()) {
				Object item = cls.newInstance();
				// Every public field needs a matching column, or getColumnIndexOrThrow throws. Int
				// fields are read with getInt and all other fields with getString, so Brand gets
				// bid as an int and name as a String.
				for (Field field : cls.getFields()) {
					int column = cursor.getColumnIndexOrThrow(field.getName());
					if (field.getType() == int.class) {
						field.setInt(item, cursor.getInt(column));
					} else {
						field.set(item, cursor.getString(column));
					}
				}
				items.add(item);
			}
			cursor.close();
		} catch (SQLiteException e) { // 数据库尚未复制时表不存在
			Log.e("SqlHelper", "no table " + cls.getSimpleName(), e);
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a model class without a public no-argument constructor,
			// are rethrown as unchecked errors.
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return items;
	}
}
