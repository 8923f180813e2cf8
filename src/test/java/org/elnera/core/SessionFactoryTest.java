package org.elnera.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

public class SessionFactoryTest {
	static int query(Session session) throws SQLException {
		try (ResultSet rs = session.getConnection().createStatement().executeQuery("select 6*7")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static int closedFound(SessionFactory factory) {
		return ConsoleTest.output(factory::scanConnection).split("扫描到一个关闭了的连接", -1).length - 1;
	}

	@Test
	public void shippedSettingsGiveH2Session() throws SQLException {
		Session session = SessionFactory.getSessionFactory().buildShortSession();
		assertEquals("H2", session.getConnection().getMetaData().getDatabaseProductName());
		assertEquals(42, query(session));
	}

	@Test
	public void scanMovesOnlyClosedSessions() throws SQLException {
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session a = factory.buildShortSession();
		Session b = factory.buildShortSession();
		Session c = factory.buildShortSession();
		b.close();
		c.close();
		assertEquals(2, closedFound(factory));
		assertFalse(a.connectionClose);
		assertEquals(42, query(a));
		assertEquals(0, closedFound(factory));
		a.close();
		assertEquals(1, closedFound(factory));
	}

	@Test
	public void closeSessionFactoryClosesConnections() throws SQLException {
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session a = factory.buildShortSession();
		Connection b = factory.buildShortSession().getConnection();
		a.close();
		factory.closeSessionFacotory();
		assertTrue(b.isClosed());
		SessionFactory again = SessionFactory.getSessionFactory();
		assertNotSame(factory, again);
		assertEquals(42, query(again.buildShortSession()));
	}

	@Test
	public void unreachableDatabaseGivesNull() {
		assertNull(new ConnectionManagerImpl("org.h2.Driver", "jdbc:nosuch:db", "", "").getConnection());
	}
}
