/*
 * Scratch checks of string handling. main runs only testt, which prints "12346" unchanged because
 * the text has no comma. testSplit drops a trailing "#" and splits the rest at the first colon.
 */
package test;

public class Test {

	public static void main(String[] args) {
		testt();
	}
	
	
	public static void testt() {
		String aa= "12346";
		aa = aa.split(",")[0];
		System.out.println(aa);
	}
	
	public static void testSplit() {
		String aa = "12:kkl33#";
		aa = aa.substring(0, aa.length()-1);
		String a = aa.substring(0,aa.indexOf(":"));
		String b = aa.substring(aa.indexOf(":")+1);
		System.out.println(a);
		System.out.println(b);
	}
	
	public static void test() {
		long time = System.currentTimeMillis();
		System.out.println(time);
	}

}
