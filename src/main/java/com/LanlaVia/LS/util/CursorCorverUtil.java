/*
 * Maps the rows of a raw SQL Cursor onto new objects by reflection. cursor2List first builds a
 * lowercase name-to-field table from the class hierarchy and resolves each cursor column to a
 * field once. For each row it then creates an instance with the no-argument constructor, and
 * setValue converts each non-null cell according to the field's type.
 */
package com.LanlaVia.LS.util;

import android.database.Cursor;

import org.xutils.db.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 把原生查询的 Cursor 转成实体列表
 */
public class CursorCorverUtil {

    /**
     * 每行新建一个 clazz 对象，按列名（@Column 的 name，没有时用字段名，不分大小写）填字段。
     * 同名列只取第一个：select * 连表时主表（FROM 的表）的列在前，被连的表的同名列不覆盖它。
     * 没有对应字段的列和 NULL 值跳过。读完关闭 cursor。
     */
    public static <T> List<T> cursor2List(Cursor cursor, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            Map<String, Field> fields = new HashMap<>();
            // Walks from clazz up to, but not including, Object; a subclass field keeps its name
            // over a superclass field of the same name because it is registered first.
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    // Field names and column names are both lowercased with Locale.US, so column
                    // "ShopId" matches a field named shopId.
                    String name = (column != null ? column.name() : field.getName()).toLowerCase(Locale.US);
                    if (!fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
            int count = cursor.getColumnCount();
            // Columns are resolved once per query, not per row; the entry stays null for an
            // unmatched column or a repeated column name.
            Field[] columnFields = new Field[count];
            List<String> seen = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String name = cursor.getColumnName(i).toLowerCase(Locale.US);
                // A later column with a name already seen keeps a null field, so its value is
                // never read.
                if (!seen.contains(name)) {
                    seen.add(name);
                    columnFields[i] = fields.get(name);
                }
            }
            while (cursor.moveToNext()) {
                // Requires an accessible no-argument constructor; any reflection failure is
                // rethrown as IllegalStateException.
                T item = clazz.getDeclaredConstructor().newInstance();
                for (int i = 0; i < count; i++) {
                    // Skipping NULL cells leaves the field at whatever value the constructor gave
                    // it, instead of writing null or zero.
                    if (columnFields[i] != null && !cursor.isNull(i)) {
                        setValue(item, columnFields[i], cursor, i);
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cursor2List " + clazz.getName() + ": " + e.getMessage(), e);
        } finally {
            // Closed on every path, including exceptions, so callers must not use the cursor after
            // this call.
            cursor.close();
        }
        return list;
    }

    private static void setValue(Object item, Field field, Cursor cursor, int i) throws IllegalAccessException {
        // Fields of any other type, such as byte arrays, dates or BigDecimal, are left unset.
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(item, cursor.getString(i));
        } else if (type == int.class || type == Integer.class) {
            field.set(item, cursor.getInt(i));
        } else if (type == long.class || type == Long.class) {
            field.set(item, cursor.getLong(i));
        } else if (type == double.class || type == Double.class) {
            field.set(item, cursor.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            field.set(item, cursor.getFloat(i));
        } else if (type == short.class || type == Short.class) {
            field.set(item, cursor.getShort(i));
        } else if (type == boolean.class || type == Boolean.class) {
            // Booleans are read as integers: any non-zero value is true.
            field.set(item, cursor.getInt(i) != 0);
        }
    }
}
