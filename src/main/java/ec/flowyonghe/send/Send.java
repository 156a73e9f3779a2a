/*
 * Submits flow-charge requests to the charge platform. main builds one parameter map and passes it
 * to newRun five times. newRun converts size to a plain megabyte number, signs the request fields
 * with Util.mmd5, posts them to the sendUrl entry and turns the JSON reply into a state/info map.
 * It writes the converted size and verify back into the caller's map, so later calls receive the
 * already converted size.
 */
package ec.flowyonghe.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import constant.Constant;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import util.Time;
import util.Util;

public class Send {

	public static void main(String[] args) {
		String chargeUrl = System.getProperty("chargeUrl", "http://203.0.113.10:8080/charge"); //充值平台地址，-DchargeUrl=... 可改
		Map<String,String> infoMap = new HashMap<String,String>();
		infoMap.put("sendLogPath", "Logs/Channel-Alpha/submitBackTxt.txt");   // 充值日志地址
		infoMap.put("sendUrl", chargeUrl+"/flowfee");			//充值地址
		infoMap.put("appKey", "YOUR_APP_KEY");
		infoMap.put("mobileNumber", "10000000000");
		infoMap.put("batchNo", "");
		infoMap.put("size", "150M");  //流量大小 只能是国内流量。  M或者G
		infoMap.put("effective", "0"); //生效时间方式
		infoMap.put("range", "0"); // 流量使用范围
		infoMap.put("appSecret", "YOUR_APP_SECRET");
		infoMap.put("verify", ""); // MD5后的值
		
		infoMap.put("checkSubmitUrl", chargeUrl+"/querys"); //查询提交状态地址
		infoMap.put("checkReportUrl", chargeUrl+"/query"); //查询状态报告状态地址
		infoMap.put("checkBatchLogPath", "Logs/Channel-Alpha/checkReportBatchBackTxt.txt"); // 查询日志地址
		
		// After the first call, size is "150" with no unit; later calls leave it unchanged because
		// it has neither G nor M.
		for (int i = 0; i < 5; i++) {
			newRun(infoMap);
		}
		
		
	}
	
	/**
	 * 充值接口
	 * @param infoMap
	 * @return
	 */
	public static Map<String,String> newRun(Map<String, String> infoMap) {
		Map<String,String> resultMap = new HashMap<String,String>();
		String log = "";
		
		// This step runs before the try, so a missing size, or a G value whose number is not an
		// integer, throws out of newRun rather than producing an error result.
		String size = infoMap.get("size");
		// "2G" gives "2", then 2*1024 gives "2048M", and the replace gives "2048"; "150M" becomes
		// "150".
		if (size.contains("G")) {
			size = Integer.parseInt(size.substring(0,size.length()-1))*1024+"M";
		}
		
		// 统一按M计算，去掉单位
		size = size.replace("M", "");
		infoMap.put("size", size); // 流量大小 
		log+="["+Time.getNowTime("yyyy-MM-dd-HH:mm:ss")+"]";
		try {
			// Signs appKey, mobileNumber, the converted size, effective, range and appSecret in
			// that order; batchNo is posted but is not signed.
			String verify = infoMap.get("appKey")+infoMap.get("mobileNumber")+infoMap.get("size")+infoMap.get("effective")+infoMap.get("range")+infoMap.get("appSecret");
			verify = Util.mmd5(verify);
			infoMap.put("verify", verify);
			for (String key : infoMap.keySet()) {
				// 密钥不写入日志
				if ("appSecret".equals(key)) {
					continue;
				}
				log+=key+":"+infoMap.get(key)+"-#;";
			}
			
			HttpClient hc = new HttpClient();
			PostMethod mt = new PostMethod(infoMap.get("sendUrl"));
			mt.addParameter("appKey",infoMap.get("appKey"));
			mt.addParameter("mobileNumber",infoMap.get("mobileNumber"));
			// main sets batchNo to an empty string, so this parameter is sent with an empty value.
			mt.addParameter("batchNo",infoMap.get("batchNo"));
			mt.addParameter("size",infoMap.get("size"));
			mt.addParameter("effective",infoMap.get("effective"));
			mt.addParameter("range",infoMap.get("range"));
			mt.addParameter("verify", infoMap.get("verify"));
			
			int sta = hc.executeMethod(mt);
			if (sta == 200) {
				String resultTxt = mt.getResponseBodyAsString();
				log+="[ResultTxt]"+resultTxt;
				JSONObject jbn = JSON.parseObject(resultTxt);
				String code = jbn.getString("code");
				String message = jbn.getString("message");
				String batchNo = jbn.getString("batchNo");
				log+="[Result]"+"code:"+code+"-#;"+"message:"+message+"-#;"+"batchNo:"+batchNo+"-#;"
						;
				if (code.equals("1000")) {
					resultMap.put("state", "success");
					// String.valueOf turns a missing batchNo into the text "null" rather than a
					// null entry.
					resultMap.put("info", String.valueOf(batchNo));
				}else{
					resultMap.put("state", "error");
					resultMap.put("info", "充值请求失败："+code+"-"+message);
				}
			}else{
				log+="[ErrorHttp]充值请求失败：HTTP-"+sta;
				resultMap.put("state", "error");
				resultMap.put("info", "[ErrorHttp]充值请求失败："+"HTTP-"+sta);
			}
		} catch (Exception e) {
			resultMap.put("state", "error");
			resultMap.put("info", e.toString());
			e.printStackTrace();
			log+="[Exception:]"+e.toString();
		}finally{
			// The finally block records the attempt under sendLogPath whether the request
			// succeeded, failed or threw.
			System.out.println("log1:"+log);
			Util.saveToFile(log,Constant.rootPath+infoMap.get("sendLogPath"));
		}
		
		System.out.println("log2:"+log);
		return resultMap;
	}



}
