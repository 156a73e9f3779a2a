/*
 * Two static helpers: an MD5 digest of a string's UTF-8 bytes as lowercase hex, and a UTF-8 line
 * appender that first creates any missing parent folders.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Util {

	/**
	 * @Description:MD5加密，返回32位小写十六进制
	 */
	public static String mmd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Signum 1 reads the digest as a non-negative number, and %032x restores the leading
			// zeros that BigInteger drops, so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Description:把内容作为一行追加到文件（UTF-8），目录不存在时创建
	 */
	public static void saveToFile(String content, String filePath) {
		File file = new File(filePath);
		// The absolute form gives a bare name such as "a.txt" a parent folder, where getParentFile
		// alone would return null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			out.write(content + System.lineSeparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
