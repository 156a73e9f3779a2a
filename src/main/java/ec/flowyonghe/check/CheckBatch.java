/*
 * Queries the charge platform for the status of flow-charge batches. main fills one shared
 * parameter map, then reuses it for five calls to checkReportBatchRun, changing only batchNo
 * between them. Each call signs appKey, batchNo and appSecret with Util.mmd5, posts the request to
 * the checkReportUrl entry and turns the JSON reply into a state/info map. It also passes the
 * collected log text and checkBatchLogPath under Constant.rootPath to Util.saveToFile.
 */
package ec.flowyonghe.check;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import constant.Constant;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import util.Time;
import util.Util;

public class CheckBatch {

	public static void main(String[] args) {
		String chargeUrl = System.getProperty("chargeUrl", "http://203.0.113.10:8080/charge"); //充值平台地址，-DchargeUrl=... 可改
		Map<String,String> infoMap = new HashMap<String,String>();
		infoMap.put("sendLogPath", "Logs/Channel-Alpha/submitBackTxt.txt");   // 充值日志地址
		infoMap.put("sendUrl", chargeUrl+"/flowfee");			//充值地址
		infoMap.put("appKey", "YOUR_APP_KEY");
		infoMap.put("mobileNumber", "10000000000");
		infoMap.put("batchNo", "d7175e67ab0f404a93c41110b48473c5");
		infoMap.put("size", "150");  //流量大小 只能是国内流量。  M或者G
		infoMap.put("effective", "0"); //生效时间方式
		infoMap.put("range", "0"); // 流量使用范围
		infoMap.put("appSecret", "YOUR_APP_SECRET");
		infoMap.put("verify", ""); // MD5后的值
		
		infoMap.put("checkSubmitUrl", chargeUrl+"/querys"); //查询提交状态地址
		infoMap.put("checkReportUrl", chargeUrl+"/query"); //查询状态报告状态地址
		infoMap.put("checkBatchLogPath", "Logs/Channel-Alpha/checkReportBatchBackTxt.txt"); // 查询日志地址
		try {
			// batchNo must be set before each call because it is part of the signature; the verify
			// value written by one call is overwritten by the next.
			infoMap.put("batchNo",	"9a7eaef950da4e378a8c9dd41cd94d23");
			checkReportBatchRun(infoMap);
			// Only the first query is followed by a two-second pause; the later queries run back
			// to back.
			Thread.sleep(2000);
			infoMap.put("batchNo",	"a352d7070ba64b6ba6dfb3cc8301b623");
			checkReportBatchRun(infoMap);
			infoMap.put("batchNo",	"f85d883d1fcc4a858924df0edf42ab9c");
			checkReportBatchRun(infoMap);
			infoMap.put("batchNo",	"3d26c9e304e247a8a4540755f5ce0523");
			checkReportBatchRun(infoMap);
			infoMap.put("batchNo",	"a0614f4ad46347fd85b9350bb8638f0e");
			checkReportBatchRun(infoMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 充值状态查询接口（根据流量生效充值的批次号）
	 * @param infoMap
	 * @return
	 */
	public static Map<String,String> checkReportBatchRun(Map<String, String> infoMap) {
		// On every path that returns, the map holds "state" ("success" or "error") and "info".
		Map<String,String> resultMap = new HashMap<String,String>();
		String log = "";
		log+="["+Time.getNowTime("yyyy-MM-dd-HH:mm:ss")+"]";
		
		try {
			// The three values are joined in this order with no separator; a missing entry adds
			// the text "null" to the signed string.
			String verify = infoMap.get("appKey")+infoMap.get("batchNo")+infoMap.get("appSecret");
			verify = Util.mmd5(verify);
			infoMap.put("verify", verify);
			// Logs every entry, including the computed verify and the URLs, in HashMap order,
			// which is not fixed.
			for (String key : infoMap.keySet()) {
				// 密钥不写入日志
				if ("appSecret".equals(key)) {
					continue;
				}
				log+=key+":"+infoMap.get(key)+"-#;";
			}
			HttpClient hc = new HttpClient();
			// Only appKey, batchNo and verify are posted; the other map entries serve as URLs,
			// paths or log text.
			PostMethod mt = new PostMethod(infoMap.get("checkReportUrl"));
			mt.addParameter("appKey",infoMap.get("appKey"));
			mt.addParameter("batchNo",infoMap.get("batchNo"));
			mt.addParameter("verify", infoMap.get("verify"));
			
			int sta = hc.executeMethod(mt);
			// Only status 200 is read; any other status is recorded as "HTTP-" plus the code.
			if (sta == 200) {
				String resultTxt = mt.getResponseBodyAsString();
				log+="[ResultTxt]"+resultTxt;
				JSONObject jbn = JSON.parseObject(resultTxt);
				String code = jbn.getString("code");
				String message = jbn.getString("message");
				String batchNo = jbn.getString("batchNo");
				String amount = jbn.getString("amount");
				String stat = jbn.getString("stat");
				String errorCode = jbn.getString("errorCode");
				
				log+="[Result]"+"code:"+code+"-#;"+"message:"+message+"-#;"+"batchNo:"+batchNo+"-#;"
						+"amount:"+amount+"-#;"+"stat:"+stat+"-#;"+"errorCode:"+errorCode+"-#;"
						;
				// A reply without a code field throws a NullPointerException here, which the catch
				// turns into an error result carrying the exception text.
				if (code.equals("1000")) {
					// For batchNo "B1", stat "0" and errorCode "E", info becomes "B1:0@E#".
					String info = batchNo+":"+stat+"@"+errorCode+"#";
					resultMap.put("state", "success");
					resultMap.put("info", info);
				}else{
					resultMap.put("state", "error");
					resultMap.put("info", "状态查询失败："+code+"-"+message);
				}
			}else{
				log+="[ErrorHttp]状态查询失败：HTTP-"+sta;
				resultMap.put("state", "error");
				resultMap.put("info", "[ErrorHttp]状态查询失败："+"HTTP-"+sta);
			}
		} catch (Exception e) {
			resultMap.put("state", "error");
			resultMap.put("info", e.toString());
			e.printStackTrace();
			log+="[Exception:]"+e.toString();
		}finally{
			// The finally block writes the log even after an exception; "log2" then prints the
			// same text a second time.
			System.out.println("log1:"+log);
			Util.saveToFile(log,Constant.rootPath+infoMap.get("checkBatchLogPath"));
		}
		
		System.out.println("log2:"+log);
		return resultMap;
	}

	
}
