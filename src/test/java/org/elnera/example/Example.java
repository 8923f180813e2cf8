/*
 * Shows the lifecycle in order: sessions come from the factory, the caller closes each one when
 * done, and the factory is closed last.
 */
package org.elnera.example;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.elnera.core.Session;
import org.elnera.core.SessionFactory;

/**
 * 示例: 用两个短连接建表、插入几行数据并读回, 然后扫描关闭了的连接, 最后关闭SessionFactory
 */
public class Example {
	public static void main(String[] args) throws SQLException {
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session writer = factory.buildShortSession();
		Session reader = factory.buildShortSession();

		// "if not exists" lets the create statement run again when the table is already there.
		writer.getConnection().createStatement().execute("create table if not exists fruit(id int primary key, name varchar(20))");
		String[] names = { "apple", "banana", "cherry" };
		try (PreparedStatement insert = writer.getConnection().prepareStatement("insert into fruit(id, name) values(?, ?)")) {
			for (int i = 0; i < names.length; i++) {
				insert.setInt(1, i + 1);
				insert.setString(2, names[i]);
				insert.executeUpdate();
			}
		}
		// The writer is closed before reading, so the later scan has a closed session to report
		// while reader stays open.
		writer.close();

		// Reads back through the second, separate connection, in id order.
		try (ResultSet rs = reader.getConnection().createStatement().executeQuery("select id, name from fruit order by id")) {
			while (rs.next()) {
				System.out.println("row: " + rs.getInt("id") + " " + rs.getString("name"));
			}
		}
		factory.scanConnection();
		// Closes the remaining connections, including reader's, which the example never closes
		// itself.
		factory.closeSessionFacotory();
	}
}
