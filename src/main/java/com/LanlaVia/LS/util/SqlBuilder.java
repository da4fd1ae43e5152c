/*
 * Each method appends one clause to a single StringBuilder, separated by a space, and returns
 * this. build() returns the clauses in call order, with no reordering and no check of SQL grammar.
 * Only the values passed to where and and(column, op, value) are quoted by literal; table and
 * column names, operators, ON conditions and raw fragments are inserted as given.
 */
package com.LanlaVia.LS.util;

/**
 * 拼接原生 SQL（交给 DbManager.execQuery 执行），各段按调用顺序拼接。
 * <p>
 * 条件的值写成 SQL 字面量：字符串加单引号（内部的单引号双写），数字原样。
 * 值为 null、列名为空的条件，以及空的原生片段都不拼接。
 * on() 之后、where() 之前的 and() 落在 ON 子句里。
 * <p>
 * 例：creat().select().from("SPUEntity").where("shopcode", "=", "S1").and("updownstatus", "=", 1).limit(20, 10)
 * 得到 SELECT * FROM SPUEntity WHERE shopcode = 'S1' AND updownstatus = 1 LIMIT 10 OFFSET 20
 */
public class SqlBuilder {

    /**
     * The only state; nothing clears it, so each builder serves one query.
     */
    private final StringBuilder sql = new StringBuilder();

    private SqlBuilder() {
    }

    /**
     * Each call returns a fresh, empty builder.
     */
    public static SqlBuilder creat() {
        return new SqlBuilder();
    }

    /**
     * 不传列名时为 *
     */
    public SqlBuilder select(String... columns) {
        StringBuilder cols = new StringBuilder();
        // A null or empty array gives *; e.g. select("id", "name") gives SELECT id, name.
        if (columns != null) {
            for (String column : columns) {
                if (cols.length() > 0) {
                    cols.append(", ");
                }
                cols.append(column);
            }
        }
        return append("SELECT " + (cols.length() == 0 ? "*" : cols.toString()));
    }

    public SqlBuilder from(String table) {
        return append("FROM " + table);
    }

    public SqlBuilder join(String table) {
        return append("JOIN " + table);
    }

    public SqlBuilder leftJoin(String table) {
        return append("LEFT JOIN " + table);
    }

    public SqlBuilder on(String condition) {
        return append("ON " + condition);
    }

    /**
     * 条件被略去（值为 null 或列名为空）时写 WHERE 1 = 1，后面的 and() 照常接上
     */
    public SqlBuilder where(String column, String op, Object value) {
        // e.g. where("shopcode", "=", null) gives WHERE 1 = 1, so AND clauses added later remain
        // valid.
        String condition = condition(column, op, value);
        return append("WHERE " + (condition == null ? "1 = 1" : condition));
    }

    public SqlBuilder and(String column, String op, Object value) {
        String condition = condition(column, op, value);
        // A skipped condition adds nothing.
        return condition == null ? this : append("AND " + condition);
    }

    /**
     * 原生条件，加括号后以 AND 接上；空串不拼接
     */
    public SqlBuilder and(String expr) {
        return isBlank(expr) ? this : append("AND (" + expr + ")");
    }

    /**
     * AND (a OR b OR ...)，空的部分略去
     */
    public SqlBuilder andOr(String... exprs) {
        StringBuilder or = new StringBuilder();
        if (exprs != null) {
            for (String expr : exprs) {
                if (isBlank(expr)) {
                    continue;
                }
                if (or.length() > 0) {
                    or.append(" OR ");
                }
                or.append(expr);
            }
        }
        // e.g. andOr("a = 1", "", "b = 2") gives AND (a = 1 OR b = 2); if all parts are blank
        // nothing is added.
        return or.length() == 0 ? this : append("AND (" + or + ")");
    }

    /**
     * AND column IN (list)，list 为已加引号、逗号分隔的值，如 'A','B'
     */
    public SqlBuilder in(String column, String list) {
        // Unlike the other condition methods, this clause is always appended; a null or empty list
        // gives IN ().
        return append("AND " + column + " IN (" + (list == null ? "" : list) + ")");
    }

    /**
     * 原样追加的 SQL 片段；空串不拼接
     */
    public SqlBuilder sqlOther(String raw) {
        return isBlank(raw) ? this : append(raw);
    }

    public SqlBuilder groupBy(String column) {
        return append("GROUP BY " + column);
    }

    public SqlBuilder orderBy(String column) {
        return append("ORDER BY " + column);
    }

    public SqlBuilder orderBy(String column, boolean desc) {
        return append("ORDER BY " + column + (desc ? " DESC" : " ASC"));
    }

    public SqlBuilder limit(int offset, int count) {
        // Takes offset first, but SQL puts count first: limit(20, 10) gives LIMIT 10 OFFSET 20.
        return append("LIMIT " + count + " OFFSET " + offset);
    }

    public String build() {
        return sql.toString();
    }

    private SqlBuilder append(String part) {
        // Puts one space between parts and none before the first.
        if (sql.length() > 0) {
            sql.append(' ');
        }
        sql.append(part);
        return this;
    }

    private static String condition(String column, String op, Object value) {
        if (isBlank(column) || value == null) {
            return null;
        }
        // op is trimmed but not otherwise checked, and must not be null once column and value are
        // present.
        return column + " " + op.trim() + " " + literal(value);
    }

    private static String literal(Object value) {
        // Numbers go in unquoted, e.g. 1.5 stays 1.5.
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            // Booleans become 1 or 0.
            return (Boolean) value ? "1" : "0";
        }
        // Any other object is quoted through String.valueOf, with inner quotes doubled: O'Neil
        // becomes 'O''Neil'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private static boolean isBlank(String s) {
        // A string of only whitespace also counts as blank.
        return s == null || s.trim().isEmpty();
    }
}
