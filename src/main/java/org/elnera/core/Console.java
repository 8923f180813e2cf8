/*
 * Routes console output through one static switch, so print, println and printf write to standard
 * output only while developer_showstats is true.
 */
package org.elnera.core;

public class Console 
{
	private static Boolean developer_showstats = true;//默认处于开发模式

	/**
	 * 封装打印方法 ,便于在开发环境和生产环境之间灵活切换
	 */
	public static void println(Object x) 
	{
		if (developer_showstats)//如果developer_showstats为true
			System.out.println(x);
	}

	public static void println() 
	{
		if (developer_showstats)//如果developer_showstats为true
			System.out.println();
	}

	public static void printf(String format, Object... args) 
	{
		if (developer_showstats)//如果developer_showstats为true
			System.out.printf(format, args);
	}

	public static void print(Object obj) 
	{
		if (developer_showstats)//如果developer_showstats为true
			System.out.print(obj);
	}

	/**
	 * 切换到开发模式还是生产模式
	 */
	public static void setDeveloperShowstats(Boolean developer_showstats)
	{
		// This announcement uses System.out directly, so it appears even when output is being
		// turned off.
		System.out.println("设置开发模式为：" + developer_showstats);
		Console.developer_showstats = developer_showstats;
	}
}
