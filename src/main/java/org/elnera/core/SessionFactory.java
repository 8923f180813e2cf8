/*
 * Creates one shared instance that reads database settings and properties from myjdbc.xml and
 * builds a ConnectionManagerImpl from them. buildShortSession wraps each new connection in a
 * Session and records it as in use; scanConnection moves sessions marked closed from the in-use
 * list to the free list. closeSessionFacotory closes every connection the manager opened and
 * clears the shared instance.
 */
package org.elnera.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SessionFactory {
	// 实现单例模式的核心：把构造方法私有化，外部只能通过公开方法获得SessionFactory实例。
	private static SessionFactory sessionFactory = new SessionFactory();
	private ConnectionManager connectionManager=null;
	private List<Session> freeSessionPool = new ArrayList<Session>();
	private List<Session> usingSessionPool = new ArrayList<Session>();

	
	public void buildSessionFactory() {
		URL xmlUrl = SessionFactory.class.getClassLoader().getResource("myjdbc.xml");
		Console.println(xmlUrl);
		Console.println("url: " + xmlUrl.getPath());
			
		String con_driver = "";// 驱动程序名称	
		String con_url = "";// 数据库 URL
		String con_username = "";// 用户id
		String con_password = "";// 用户密码
		// Defaults used when the file has no connection.max or connection.min property; they are
		// always handed to the manager through setConnection.
		Integer connectionMax = 10;
		Integer connectionMin = 2;
			
		try (final InputStream is = xmlUrl.openStream();
				final InputStreamReader reader = new InputStreamReader(is, "utf-8")) {
			
			// org.dom4j.io.SAXReader
			final SAXReader saxReader = new SAXReader();
			// 禁止加载外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// 读取xml文件流(按顺序读)
			final Document document = saxReader.read(reader);
			final Element configuration = document.getRootElement();
			
			/* 读取数据库的配置信息  */ 
			final Element dataSource = configuration.element("dataSource");
			// A missing driver, url, username or password element yields null here; the resulting
			// exception is caught below and no manager is created.
			con_driver = dataSource.element("driver").getTextTrim();
			con_url = dataSource.element("url").getTextTrim();
			con_username = dataSource.element("username").getTextTrim();
			con_password = dataSource.element("password").getTextTrim();
			
			Console.println("driver: " + con_driver);
			Console.println("url: " + con_url);
			Console.println("username: " + con_username);
			Console.println("password: ******");
			Console.println("con_driver: " + con_driver);
			/* 读取配置信息  */ 
			final Element properties = configuration.element("properties");
			final List<Element> propertyList = properties.elements("property");
	        for (final Element property : propertyList) {
	            final String name = property.attributeValue("name");
	            final String value = property.attributeValue("value");
	            Console.println(name + " ==> " + value);
	            // Matching is case-insensitive for true, so "TRUE" turns output on, while any
	            // other text such as "yes" turns it off.
	            if ("developer.showstats".equals(name)) {
	            	//注意:不能用==
	                if("true".equals(value.toLowerCase())) {
	                	System.out.println("true equals " + value);
		            	Console.setDeveloperShowstats(true);
	                }else {
	                	System.out.println("true not equals " + value);
		            	Console.setDeveloperShowstats(false);
	                }
	            }else if("connection.max".equals(name)) {
	            	// A value that is not a whole number throws NumberFormatException, which the
	            	// outer catch takes, skipping the remaining properties and the manager setup.
	            	connectionMax = Integer.valueOf(value);
	            }else if("connection.min".equals(name)) {
	            	connectionMin = Integer.valueOf(value); 
	            }
	        }
			
            
            
            //sql连接池管理
            connectionManager = new ConnectionManagerImpl( con_driver,  con_url,  con_username,  con_password );
            
            //设置连接池大小
            connectionManager.setConnection(connectionMax, connectionMin);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/*
	 * 采用单例模式创建连接池
	 */
	public static SessionFactory getSessionFactory() {
		if (sessionFactory == null) {// 假如已经实例化了对象了就复用
			sessionFactory = new SessionFactory();
		}
		return sessionFactory;
	}

	/**
	 * 私有构造方法, 读取配置并初始化
	 */
	private SessionFactory() {
		buildSessionFactory();
		Console.println("SessionFactory初始化完毕...");
	}

	//设置为同步方法，防止多个线程同时访问

	public synchronized Session buildShortSession() {
		// Every short session gets its own newly opened connection; a null from the manager means
		// opening failed, and the caller gets null with nothing recorded.
		Connection connection = connectionManager.getConnection();
		if(connection == null) {
			return null;
		}
		Session session = new Session(connection,true);
		usingSessionPool.add(session);// 登记到使用的连接池
		return session;
		
	}

	/**
	 * 获得使用的连接
	 */
	private synchronized Session getUsingConnection(int index) {
		Console.println("连接池可用资源：" + freeSessionPool.size());
		Console.println("正在使用资源数：" + usingSessionPool.size());
		Session session = usingSessionPool.get(index);// 从使用的连接池中取出连接
		// 把取出的连接放入到空闲连接池列表的末尾，把取出的连接从使用的连接池里面去掉
		freeSessionPool.add(session);// 把使用完毕的Connection放回到空闲连接池列表的末尾
		// remove(int) removes by position, and it runs after the add, so the same Session is in at
		// least one of the two lists at every step.
		usingSessionPool.remove(index);// 把使用了的Connection从使用连接池列表中去掉

		return session;
	}

	/**
	 * 检测那个数据库连接被关闭了
	 */
	public void scanConnection() {
		try {
			// Reading size on each pass keeps the index in range while getUsingConnection removes
			// entries; i steps back after a removal so the next entry is not skipped.
			for (int i = 0; i < usingSessionPool.size(); i++) {
				Session session = usingSessionPool.get(i);
				if (session.connectionClose == true) {
					Console.println("扫描到一个关闭了的连接");
					// For example, with sessions at 0, 1 and 2 and the one at 1 closed, index 1 is
					// moved, i drops to 0, and the loop's i++ reads the former third session at 1.
					getUsingConnection(i--);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭连接池
	 */
	public void closeSessionFacotory() {
		Console.println("正在关闭SessionFactory...");
		// Closes every connection opened through the manager, including those still held by
		// sessions in either list.
		connectionManager.closeAllConnection();
		connectionManager = null;
		// The next getSessionFactory call then constructs a new instance, rereading myjdbc.xml.
		sessionFactory = null;
		Console.println("SessionFactory关闭成功");
	}
}
