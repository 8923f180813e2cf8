/*
 * Opens a new JDBC connection through DriverManager on each getConnection call and records it, so
 * closeAllConnection can later close them all together; the size limits are only stored.
 */
package org.elnera.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionManagerImpl implements ConnectionManager {
	// 数据库连接的配置信息
	private String con_driver = "";// 驱动程序名称	
	private String con_url = "";// 数据库 URL
	private String con_username = "";// 用户id
	private String con_password = "";// 用户密码
	// 连接池大小
	private int connectionMax = 10;
	private int connectionMin = 5;
	// getConnection打开的所有连接
	private List<Connection> connections = new ArrayList<Connection>();
	
	
    //注册驱动
	public ConnectionManagerImpl(String con_driver, String con_url, String con_username, String con_password) {
		this.con_driver = con_driver;
		this.con_url = con_url;
		this.con_username = con_username;
		this.con_password = con_password;
		// Loading the driver class lets it register with DriverManager; a missing class is only
		// printed, so construction still succeeds and later getConnection calls return null.
		try {
			Class.forName(con_driver);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setConnection(int MAX_connection, int MIN_connection) {
		this.connectionMax = MAX_connection;
		this.connectionMin = MIN_connection;
		
	}
	@Override
	public Connection getConnection() {
		try {
			// No connection is reused: each call opens a new one with the stored credentials.
			Connection dbConn = DriverManager.getConnection(con_url, con_username, con_password);
			Console.println("Connection Successful!");//连接成功弹出信息
			connections.add(dbConn);

			
			
			return dbConn;
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void closeAllConnection() {
		// A failing close is printed and the loop moves on, so one bad connection does not leave
		// the others open.
		for (Connection connection : connections) {
			try {
				connection.close();// 已关闭的连接再关闭不会出错
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		connections.clear();
	}
	

}
