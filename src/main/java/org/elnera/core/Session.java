/*
 * Wraps one JDBC connection together with a short-session flag, and sets the public closed marker
 * once close() has run so a later scan can see it.
 */
package org.elnera.core;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 包装一个数据库连接, 由SessionFactory.buildShortSession()创建
 */
public class Session {
	private Connection connection;
	private boolean shortSession;// 是否为短连接
	// 连接已被关闭, scanConnection据此回收
	public boolean connectionClose = false;

	public Session(Connection connection, boolean shortSession) {
		this.connection = connection;
		this.shortSession = shortSession;
	}

	//返回包装的sql连接
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 关闭连接并标记为已关闭
	 */
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The marker is set even when close throws, so a connection whose close failed is still
		// seen as closed.
		connectionClose = true;
	}
}
