package com.platform.codes.libs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作
 */
public abstract class SQLiteApi {
	/**
	 * 调试输出
	 */
	public boolean isdebug = true;

	/**
	 * 打开数据库链接，检测需要操作的数据库是否存在，不存在则创建。 此方法由子类实现
	 * 
	 * @return
	 */
	public abstract boolean openThisConntent();

	/**
	 * 检测需要操作的数据库是否存在，不存在则创建
	 */
	public void tryDbCreateSuccess() {
		openThisConntent();
	}

	/**
	 * 关闭链接
	 */
	public void CloaseConntent() {

	}

	/**
	 * 数据库最后一个操作的出错的原因
	 */
	private String lastMessage;

	/**
	 * 获取数据库最后一个操作的出错的原因
	 * 
	 * @return 返回数据库最后一个操作的出错的原因
	 */
	public String getDataBaseLastMessage() {
		return lastMessage;
	}

	/**
	 * 设置数据库最后一个操作的出错的原因
	 * 
	 * @param Msg
	 *            数据库最后一个操作的出错的原因
	 */
	public void SetDataBaseLastMessage(String Msg) {
		if (isdebug)
			lastMessage = Msg;
	}

	/**
	 * 数据库操作句柄类型
	 * 
	 * @param readonly
	 *            为true时表示以只读方式获取操作句柄，false为以可读写方式获取句柄
	 * @return
	 */
	public SQLiteDatabase GetSQLiteHandler(boolean readonly) {
		return null;
	}

	/**
	 * 插入数据，失败或者不存在数据库则返回-1。
	 * 
	 * @param table
	 *            操作的表名称
	 * @param values
	 *            传入Map类型属性，Map的key默认作为数据库的列名
	 * @return 新行的行ID，如果失败则返回 -1。
	 */
	public long Insert_SQL(String table, ContentValues values) {
		if (!this.openThisConntent())
			return -1;
		return GetSQLiteHandler(false).insert(table, null, values);
	}

	/**
	 * 替换数据，失败或者不存在数据库则返回-1。
	 * 
	 * @param table
	 *            操作的表名称
	 * @param values
	 *            列名和值
	 * @return 新行的行ID，如果失败则返回 -1。
	 */
	public long Replace_SQL(String table, ContentValues values) {
		if (!this.openThisConntent())
			return -1;
		return GetSQLiteHandler(false).replace(table, null, values);
	}

	/**
	 * 更新数据库表中的数据
	 * 
	 * @param table
	 *            需要更新的表名称
	 * @param values
	 *            列名和值
	 * @param whereClause
	 *            更新表的SQLite条件语句，不包含more clause
	 * @param whereArgs
	 *            参数数组
	 * @return 受影响的行数
	 */
	public int Update_SQL(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (!this.openThisConntent())
			return -1;
		return GetSQLiteHandler(false).update(table, values, whereClause, whereArgs);
	}

	/**
	 * 更新数据库表中的数据
	 * 
	 * @param table
	 * @param values
	 * @return
	 */
	public int Update_SQL(String table, ContentValues values) {
		return Update_SQL(table, values, null, null);
	}

	/**
	 * 删除数据库表中的数据
	 * 
	 * @param whereClause
	 *            try null
	 * @param whereArgs
	 *            参数数组
	 * @return 受影响的行数
	 */
	public int Delete_SQL(String table, String whereClause, String[] whereArgs) {
		if (!this.openThisConntent())
			return -1;
		return (GetSQLiteHandler(false)).delete(table, whereClause, whereArgs);
	}

	/**
	 * 删除数据库表中的数据
	 * 
	 * @param table
	 *            表名称
	 * @return int 受影响的行数
	 */
	public int Delete_SQL(String table) {
		return Delete_SQL(table, "1", null);
	}

	/**
	 * 执行一条SQL语句
	 * 
	 * @param sql
	 *            需要执行的SQL语句
	 * @return Boolean 执行成功返回true，失败返回false
	 */
	public Boolean Execute_SQL(String sql) {
		if (!this.openThisConntent())
			return false;
		try {
			(GetSQLiteHandler(false)).execSQL(sql);
			return true;
		} catch (Exception localException) {
			SetDataBaseLastMessage(localException.getMessage());
		}
		return false;
	}

	/**
	 * 执行一条SQL语句
	 * 
	 * @param sql
	 *            需要执行的SQL语句
	 * @param args
	 *            参数数组
	 * @return 执行成功返回true，失败返回false
	 */
	public Boolean Execute_SQL(String sql, Object[] args) {
		if (!this.openThisConntent())
			return false;
		try {
			(GetSQLiteHandler(false)).execSQL(sql, args);
			return true;
		} catch (Exception localException) {
			SetDataBaseLastMessage(localException.getMessage());
		}
		return false;
	}

	/**
	 * 执行多条一条SQL语句事务
	 * 
	 * @param sqls
	 *            需要批量执行的SQL语句
	 * @return Boolean 执行成功返回true，失败返回false
	 */
	public Boolean Execute_SQL(String[] sqls) {
		if (!this.openThisConntent())
			return false;
		try {
			(GetSQLiteHandler(false)).beginTransaction();
			for (String sql : sqls) {
				(GetSQLiteHandler(false)).execSQL(sql);
			}
			(GetSQLiteHandler(false)).setTransactionSuccessful();
			return true;
		} catch (Exception localException) {
			SetDataBaseLastMessage(localException.getMessage());
		} finally {
			(GetSQLiteHandler(false)).endTransaction();
		}
		return false;
	}

	/**
	 * 查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param table
	 *            从表中查询数据的表名
	 * @param columns
	 *            选择要查询的项的列表吗，try null
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @return 返回查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
		return this.queryWithFactory(null, false, table, columns, selection, selectionArgs, null, null, null, null);
	}

	/**
	 * 查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param table
	 *            从表中查询数据的表名
	 * @param columns
	 *            选择要查询的项的列表吗，try null
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @param orderBy
	 *            用于排序的条件子句(try null)， 可以包括ASC/DESC标识符
	 * @return 返回查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return this.queryWithFactory(null, false, table, columns, selection, selectionArgs, null, null, orderBy, null);
	}

	/**
	 * 查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param table
	 *            从表中查询数据的表名
	 * @param columns
	 *            选择要查询的项的列表吗，try null
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @param orderBy
	 *            用于排序的条件子句(try null)， 可以包括ASC/DESC标识符
	 * @param limit
	 *            限制返回的行数条件
	 * @return 返回查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
		return this.queryWithFactory(null, false, table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * 查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param table
	 *            从表中查询数据的表名
	 * @param columns
	 *            选择要查询的项的列表吗，try null
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @param groupby
	 *            设置GROUP BY子句数据(try null)
	 * @param having
	 *            设置HAVING子句数据(try null)
	 * @param orderBy
	 *            用于排序的条件子句(try null)， 可以包括ASC/DESC标识符
	 * @return 返回查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderBy) {
		return this.queryWithFactory(null, false, table, columns, selection, selectionArgs, groupby, having, orderBy, null);
	}

	/**
	 * *查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param table
	 *            表名
	 * @param columns
	 *            表中需要返回的列名(null等于取出所有列)
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @param groupby
	 *            设置GROUP BY子句数据(try null)
	 * @param having
	 *            设置HAVING子句数据(try null)
	 * @param orderBy
	 *            用于排序的条件子句(try null)， 可以包括ASC/DESC标识符
	 * @param limit
	 *            限制返回的行数条件
	 * @return 返回查询结果集
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderBy, String limit) {
		return this.queryWithFactory(null, false, table, columns, selection, selectionArgs, groupby, having, orderBy, limit);
	}

	/**
	 * *查询数据库，程序一般是通过Cursor操作数据集的————————————————————————————。 Android
	 * sql API提供了很多查询方法，除了返回cursor的rawQuery方法。所以还有query方法。query方法的参数分别对应SQL语句的各个子句，按照不同的规则查询。
	 * SQLiteDatabase也提供了很多增删改查的方法。 。执行前需保证所使用的数据库接口正确，否则会对不存在的数据库创建一个或抛出错误。
	 * 
	 * @param distinct
	 *            值设置为true表示返回的行只有唯一的字段可以选择
	 * @param table
	 *            表名
	 * @param columns
	 *            表中需要返回的列名(null等于取出所有列)
	 * @param selection
	 *            WHERE条件子句
	 * @param selectionArgs
	 *            WHERE条件子句类型.try null
	 * @param groupby
	 *            设置GROUP BY子句数据(try null)
	 * @param having
	 *            设置HAVING子句数据(try null)
	 * @param orderBy
	 *            用于排序的条件子句(try null)， 可以包括ASC/DESC标识符
	 * @param limit
	 *            限制返回的行数条件
	 * @return 返回查询结果集
	 */
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderBy, String limit) {
		return this.queryWithFactory(null, distinct, table, columns, selection, selectionArgs, groupby, having, orderBy, limit);
	}

	/**
	 * 执行一条Select SQL，一般的select使用query更好使一些，因为可以做兼容处理
	 * 
	 * @param SQL
	 *            需要执行的SQL
	 * @return 返回查询结果集
	 */
	public Cursor Execute_Query(String SQL) {
		return this.Execute_RawSQL(SQL, null);
	}

	/**
	 * @param sql
	 *            SQL语句
	 * @param selectionArgs
	 *            参数
	 * @return 返回Cursor对象
	 */
	public Cursor Execute_RawSQL(String sql, String[] selectionArgs) {
		return this.Execute_RawSQL(null, sql, selectionArgs, null);
	}

	/**
	 * 返回查询数据集.
	 * 
	 * @param factory
	 *            为空则使用默认的factory
	 * @param sql
	 *            需要执行的sql语句
	 * @param selectionArgs
	 *            参数
	 * @param editTable
	 *            可编辑的第一个表名
	 * @return 返回查询数据集
	 */
	public Cursor Execute_RawSQL(SQLiteDatabase.CursorFactory factory, String sql, String[] selectionArgs, String editTable) {
		if (!this.openThisConntent())
			return null;
		return GetSQLiteHandler(true).rawQueryWithFactory(factory, sql, selectionArgs, editTable);
	}

	/**
	 * @param factory
	 *            为空则使用默认的factory
	 * @param distinct
	 *            设为true时 去除查询数据重复数据
	 * @param table
	 *            表名
	 * @param columns
	 *            列名称集合
	 * @param selection
	 *            查询条件
	 * @param selectionArgs
	 *            查询条件的参数
	 * @param groupby
	 *            分组查询
	 * @param having
	 *            聚合过滤
	 * @param orderBy
	 *            排序方式
	 * @param limit
	 *            显示条数
	 * @return 返回查询的数据集
	 */
	public Cursor queryWithFactory(SQLiteDatabase.CursorFactory factory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupby, String having,
			String orderBy, String limit) {
		if (!this.openThisConntent())
			return null;
		try {
			return (GetSQLiteHandler(true)).queryWithFactory(factory, distinct, table, columns, selection, selectionArgs, groupby, having, orderBy, limit);
		} catch (Exception localException) {
			SetDataBaseLastMessage(localException.getMessage());
		}
		return null;
	}
}
