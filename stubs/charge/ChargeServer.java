/*
 * 充值平台的替身（stand-in）：真正的充值平台在这里连不上，本类只用 JDK 自带的 com.sun.net.httpserver
 * 在 127.0.0.1 上提供 Send、CheckBatch 调用的两个接口 /charge/flowfee 与 /charge/query，供运行和测试使用。
 * 启动：java stubs/charge/ChargeServer.java PORT APP_KEY APP_SECRET
 */
package charge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChargeServer {

	private final String appKey;
	private final String appSecret;
	private final HttpServer server;
	/** 批次号 -> {手机号, 流量大小(M), 状态, 错误码} */
	private final Map<String, String[]> recharges = new ConcurrentHashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		ChargeServer cs = new ChargeServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("充值平台替身：http://127.0.0.1:" + cs.port() + "/charge");
	}

	/**
	 * @Description:在 127.0.0.1 的端口上启动（0 为任取空闲端口）
	 */
	public ChargeServer(int port, String appKey, String appSecret) throws Exception {
		this.appKey = appKey;
		this.appSecret = appSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		String json;
		try {
			Map<String, String> form = readForm(ex.getRequestBody());
			if ("/charge/flowfee".equals(path)) {
				json = flowfee(form);
			} else if ("/charge/query".equals(path)) {
				json = query(form);
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		} catch (Exception e) {
			json = answer("9999", e.toString());
		}
		byte[] body = json.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * @Description:充值：校验签名后记下一笔新的充值，立即完成
	 */
	private String flowfee(Map<String, String> f) throws Exception {
		String error = checkSign(f, f.get("mobileNumber") + f.get("size") + f.get("effective") + f.get("range"));
		if (error != null) {
			return error;
		}
		String batchNo = UUID.randomUUID().toString().replace("-", "");
		recharges.put(batchNo, new String[] { f.get("mobileNumber"), f.get("size"), "DELIVRD", "0" });
		return answer("1000", "充值请求已受理", "batchNo", batchNo);
	}

	/**
	 * @Description:状态查询：按批次号返回充值的流量大小、状态和错误码
	 */
	private String query(Map<String, String> f) throws Exception {
		String error = checkSign(f, f.get("batchNo"));
		if (error != null) {
			return error;
		}
		String[] r = recharges.get(f.get("batchNo"));
		if (r == null) {
			return answer("1004", "批次号不存在", "batchNo", f.get("batchNo"));
		}
		return answer("1000", "查询成功", "batchNo", f.get("batchNo"), "amount", r[1], "stat", r[2], "errorCode", r[3]);
	}

	/**
	 * @Description:校验 appKey 与签名 MD5(appKey+fields+appSecret)，通过时返回 null
	 */
	private String checkSign(Map<String, String> f, String fields) throws Exception {
		if (!appKey.equals(f.get("appKey"))) {
			return answer("1001", "appKey无效");
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest((appKey + fields + appSecret).getBytes("UTF-8"));
		if (!String.format("%032x", new BigInteger(1, digest)).equals(f.get("verify"))) {
			return answer("1002", "签名错误");
		}
		return null;
	}

	private static String answer(String code, String message, String... more) {
		StringBuilder sb = new StringBuilder("{\"code\":" + quote(code) + ",\"message\":" + quote(message));
		for (int i = 0; i < more.length; i += 2) {
			sb.append(",\"").append(more[i]).append("\":").append(quote(more[i + 1]));
		}
		return sb.append("}").toString();
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> readForm(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
