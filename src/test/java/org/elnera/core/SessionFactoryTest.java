/*
 * Exercises SessionFactory with the shipped settings: building working short sessions, reading
 * settings from a class-path folder whose name contains spaces, scanConnection reporting each
 * closed session once, and closing the factory closing every connection it gave out. A direct
 * ConnectionManagerImpl with an unusable URL is expected to give null. The factory is a shared
 * singleton, so a test that closes it makes getSessionFactory build a new one.
 */
package org.elnera.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SessionFactoryTest {
	static int query(Session session) throws SQLException {
		// select 6*7 gives one row holding 42, so getting 42 back shows that the connection still
		// works.
		try (ResultSet rs = session.getConnection().createStatement().executeQuery("select 6*7")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static int closedFound(SessionFactory factory) {
		// Counts the scan messages in the captured output. The -1 limit keeps trailing empty
		// pieces, so two messages give three pieces and a count of 2.
		return ConsoleTest.output(factory::scanConnection).split("扫描到一个关闭了的连接", -1).length - 1;
	}

	@Test
	public void shippedSettingsGiveH2Session() throws SQLException {
		Session session = SessionFactory.getSessionFactory().buildShortSession();
		assertEquals("H2", session.getConnection().getMetaData().getDatabaseProductName());
		assertEquals(42, query(session));
	}

	@Test
	public void settingsInFolderWithSpacesAreRead(@TempDir Path temp) throws Exception {
		Path folder = Files.createDirectories(temp.resolve("my settings"));
		Files.copy(SessionFactory.class.getResourceAsStream("/myjdbc.xml"), folder.resolve("myjdbc.xml"));
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[classPath.length + 1];
		// The copied folder comes first, so its myjdbc.xml is found before the one on the normal
		// class path.
		urls[0] = folder.toUri().toURL();
		for (int i = 0; i < classPath.length; i++) {
			urls[i + 1] = new File(classPath[i]).toURI().toURL();
		}
		ClassLoader testLoader = Thread.currentThread().getContextClassLoader();
		// Its parent is the platform loader rather than the test loader, so SessionFactory is
		// loaded afresh from these URLs with its own static state.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(loader);// dom4j 按线程的类加载器找它的工厂
			Class<?> factoryClass = loader.loadClass(SessionFactory.class.getName());
			Object factory = factoryClass.getMethod("getSessionFactory").invoke(null);
			// Called by reflection because this SessionFactory class is distinct from the one the
			// test was compiled against.
			assertNotNull(factoryClass.getMethod("buildShortSession").invoke(factory));
		} finally {
			Thread.currentThread().setContextClassLoader(testLoader);
		}
	}

	@Test
	public void scanMovesOnlyClosedSessions() throws SQLException {
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session a = factory.buildShortSession();
		Session b = factory.buildShortSession();
		Session c = factory.buildShortSession();
		b.close();
		c.close();
		// Only b and c were closed, so the first scan reports exactly two.
		assertEquals(2, closedFound(factory));
		assertFalse(a.connectionClose);
		assertEquals(42, query(a));
		// Zero on a second scan shows that closed sessions are not reported again and that the
		// open a is not counted.
		assertEquals(0, closedFound(factory));
		a.close();
		assertEquals(1, closedFound(factory));
	}

	@Test
	public void closeSessionFactoryClosesConnections() throws SQLException {
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session a = factory.buildShortSession();
		// Only the connection is kept, to check that closing the factory closes a session the test
		// never closed itself.
		Connection b = factory.buildShortSession().getConnection();
		a.close();
		factory.closeSessionFacotory();
		assertTrue(b.isClosed());
		SessionFactory again = SessionFactory.getSessionFactory();
		// After closing, getSessionFactory returns a new instance, and that instance must still
		// give working sessions.
		assertNotSame(factory, again);
		assertEquals(42, query(again.buildShortSession()));
	}

	@Test
	public void unreachableDatabaseGivesNull() {
		// A URL that no loaded driver accepts makes getConnection return null instead of throwing.
		assertNull(new ConnectionManagerImpl("org.h2.Driver", "jdbc:nosuch:db", "", "").getConnection());
	}
}
