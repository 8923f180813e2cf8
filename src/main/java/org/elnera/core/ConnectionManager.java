/*
 * Contract for handing out SQL connections, closing them all, and setting pool size limits.
 */
package org.elnera.core;

import java.sql.Connection;

public interface ConnectionManager {
	//返回一个可用的sql连接
	Connection getConnection();
	/**
	 * 关闭所有数据库连接
	 */
	void closeAllConnection();
	/**
	 * 设置连接池的最大和最小连接数
	 */
	 void setConnection(int MAX_connection, int MIN_connection);

}
