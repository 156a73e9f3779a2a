/*
 * Formats the current system time with a pattern supplied by the caller, such as the
 * yyyy-MM-dd-HH:mm:ss stamps in the logs.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

	public static void main(String[] args) {
	}
	
	
	
		
	/**
	 * @Description:获取现在时间
	 */
	public static String getNowTime(String timeType) {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between calls; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat df = new SimpleDateFormat(timeType);// 设置日期格式
		String nowTime = df.format(new Date()); // new Date()为获取当前系统时间
		return nowTime;
	}

	
	
	
	
	
}
