/*
 * Holds the project root path, computed once at class load from the classpath root.
 */
package constant;

public class Constant {
	public static String rootPath = ""; //项目在服务器中的根地址
	static{
		// Takes the path of the classpath root and removes "classes/", so "/app/WEB-INF/classes/"
		// becomes "/app/WEB-INF/"; the log paths are appended to this value.
		rootPath = Constant.class.getResource("/").getPath().replace("classes/", "");
	}
	
	
	
	

}
