/*
 * Logging hooks that all do nothing, with _DEBUG fixed at false.
 */
package com.bf.wxqp2Sysfunc;

public class CLog 
{
	public static final boolean 	_DEBUG		= false;
	
	public static void e(String error)
	{
	}

	public static void i(String info)
	{
	}

	public static void d(String info)
	{
	}

	public static void v(String info)
	{
	}

	public static void w(String warn)
	{
	}
}
