/*
 * Runs the charge job and the status-query job against a local HTTP platform that is started once
 * for the class on a free port and stopped after all tests. Each test builds a fresh settings map
 * that points both jobs at that platform with its key and secret. It then checks the returned
 * state and info, and reads back the last line of a job's log file under Constant.rootPath. The
 * cases are a successful charge, a query for the batch number that a charge just returned, and the
 * text each job reports when the platform refuses a request, answers 404 or cannot be reached.
 */
package ec.flowyonghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import charge.ChargeServer;
import constant.Constant;
import ec.flowyonghe.check.CheckBatch;
import ec.flowyonghe.send.Send;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 充值与状态查询两个接口，对本机的充值平台替身运行
 */
public class ChargeJobsTest {

	private static ChargeServer platform;
	private static String chargeUrl;

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through port(). The key
		// and secret must equal those in infoMap, because the platform checks both on every
		// request.
		platform = new ChargeServer(0, "KEY-T", "SECRET-T");
		chargeUrl = "http://127.0.0.1:" + platform.port() + "/charge";
	}

	@AfterClass
	public static void stopPlatform() {
		platform.stop();
	}

	/**
	 * The batchNo entry starts empty and is filled only by tests that query. The size entry is the
	 * value each test chooses, such as "1G" or "150M".
	 */
	private static Map<String, String> infoMap(String size) {
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("sendLogPath", "Logs/Test/submitBackTxt.txt");
		infoMap.put("sendUrl", chargeUrl + "/flowfee");
		infoMap.put("checkReportUrl", chargeUrl + "/query");
		infoMap.put("checkBatchLogPath", "Logs/Test/checkReportBatchBackTxt.txt");
		infoMap.put("appKey", "KEY-T");
		infoMap.put("appSecret", "SECRET-T");
		infoMap.put("mobileNumber", "10000000000");
		infoMap.put("batchNo", "");
		infoMap.put("size", size);
		infoMap.put("effective", "0");
		infoMap.put("range", "0");
		return infoMap;
	}

	/**
	 * Reads the whole log and keeps only its final line, so it sees the entry written by the most
	 * recent job. A missing or empty file throws.
	 */
	private static String lastLogLine(String logPath) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(Constant.rootPath + logPath), StandardCharsets.UTF_8);
		return lines.get(lines.size() - 1);
	}

	/**
	 * A 1G charge must return a 32-hex batch number. Its log line must record size 1024 (1 × 1024
	 * MB) and that batch number, and must contain no trace of the secret.
	 */
	@Test
	public void sendSignsGigabytesAsMegabytesAndLogsWithoutSecret() throws Exception {
		Map<String, String> infoMap = infoMap("1G");
		Map<String, String> result = Send.newRun(infoMap);
		assertEquals("success", result.get("state"));
		assertTrue(result.get("info").matches("[0-9a-f]{32}"));
		String log = lastLogLine("Logs/Test/submitBackTxt.txt");
		assertTrue(log.contains("size:1024-#;"));
		assertTrue(log.contains("batchNo:" + result.get("info") + "-#;"));
		assertFalse(log.contains("SECRET-T"));
	}

	/**
	 * Charges first so that the query has a real batch number. The platform completes each charge
	 * at once, so the expected report is DELIVRD with error code 0, and the log records amount
	 * 1024.
	 */
	@Test
	public void checkReportsTheBatchJustSent() throws Exception {
		Map<String, String> infoMap = infoMap("1G");
		infoMap.put("batchNo", Send.newRun(infoMap).get("info"));
		Map<String, String> result = CheckBatch.checkReportBatchRun(infoMap);
		assertEquals("success", result.get("state"));
		assertEquals(infoMap.get("batchNo") + ":DELIVRD@0#", result.get("info"));
		assertTrue(lastLogLine("Logs/Test/checkReportBatchBackTxt.txt").contains("amount:1024-#;"));
	}

	@Test
	public void platformRefusalsAndHttpErrorsAreReported() {
		Map<String, String> infoMap = infoMap("150M");
		// A wrong secret makes the signature mismatch, so the platform refuses the charge with
		// code 1002.
		infoMap.put("appSecret", "WRONG");
		assertTrue(Send.newRun(infoMap).get("info").startsWith("充值请求失败：1002-"));

		infoMap = infoMap("150M");
		// A batch number that the platform never issued makes the query return code 1004, which
		// the job reports with state error.
		infoMap.put("batchNo", "00000000000000000000000000000000");
		Map<String, String> result = CheckBatch.checkReportBatchRun(infoMap);
		assertEquals("error", result.get("state"));
		assertTrue(result.get("info").startsWith("状态查询失败：1004-"));

		// The platform routes no other paths and answers them with a bare 404. Both jobs report
		// that 404 with an [ErrorHttp] prefix.
		infoMap.put("sendUrl", chargeUrl + "/nothing");
		infoMap.put("checkReportUrl", chargeUrl + "/nothing");
		assertEquals("[ErrorHttp]充值请求失败：HTTP-404", Send.newRun(infoMap).get("info"));
		assertEquals("[ErrorHttp]状态查询失败：HTTP-404", CheckBatch.checkReportBatchRun(infoMap).get("info"));

		// Nothing is expected to listen on port 1 of the loopback address, so the connection fails
		// and the exception text becomes the info.
		infoMap.put("sendUrl", "http://127.0.0.1:1/charge/flowfee");
		assertTrue(Send.newRun(infoMap).get("info").startsWith("java.net.ConnectException"));
	}
}
