/*
 * Builds the first-buffer and play-time reports and sends them as GET URLs. Each do...Report
 * method fills an info object on the ReportHelper singleton with values from a ReportAssistant and
 * turns it into an ordered parameter map. It passes the map to playFristBufferReport or
 * PlayTimeReport, which put the device fields from getBasicUrl in front and hand the URL to
 * UploadReportImpl. Two static flags let each report type go out once, and they stay set until
 * their setters clear them.
 */
package com.lanvezo.vr.utils.report;

import android.annotation.SuppressLint;

import com.lanvezo.vr.player.entity.FirstBufferReportInfo;
import com.lanvezo.vr.player.entity.PlayTimeReportInfo;
import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.Constants;
import com.lanvezo.vr.utils.DeviceInfoUtil;
import com.lanvezo.vr.utils.NetworkUtil;
import com.obrilor.video.p2p.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

@SuppressLint("DefaultLocale")
public class ReportUtil {
   
    /**
     * This is set true once the first-buffer report has been handed off; while it is true,
     * playFristBufferReport sends nothing. It is static, so every caller shares it.
     */
    public static boolean isFristBufferReport =false;
    public static boolean isPlayTimeReport =false;

    public static final String REPORTED_URL = "http://ottdata.media.example/vr/";
    public static final String REPORT_DATA = "reportData"; 

	/**
	 * The flag is set once the URL is passed to the asynchronous uploader, whatever the request's
	 * later outcome.
	 */
	public static void playFristBufferReport(LinkedHashMap<String, Object> bundle,UploadReportImpl uploadReportImpl) {
      if(!isFristBufferReport()){
		String reportUrl = buildReportUrl(bundle,Constants.FF_BUFFER);
		uploadReportImpl.doUploadReport(reportUrl);
		setFristBufferReport(true);
      }
	}
	
	public static void PlayTimeReport(LinkedHashMap<String, Object> bundle,UploadReportImpl uploadReportImpl) {
    if(!isPlayTimeReport()){
		String reportUrl = buildReportUrl(bundle,Constants.PLAY_TIME);
		uploadReportImpl.doUploadReport(reportUrl);
		setPlayTimeReport(true);
    }
	}


	/**
	 * The basic URL already ends in "&", so the report parameters follow it directly, e.g.
	 * REPORTED_URL + "fbuffer?dev=..&mac=..&ver=..&nt=..&" + "ih=..&svr=..".
	 */
	private static String buildReportUrl(LinkedHashMap<String, Object> bundle,String reportType) {
		String basicUrl = getBasicUrl(reportType);
		String reportParams = encodeUrl(bundle);
		return basicUrl + reportParams;
	}

	/**
	 * Keys keep insertion order and values are URL-encoded as UTF-8. Null values become
	 * empty, e.g. {a=1, b=null} gives "a=1&b=". A null map gives "".
	 */
	public static String encodeUrl(LinkedHashMap<String, Object> parameters) {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String key : parameters.keySet()) {
				Object parameter = parameters.get(key);
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				// String.valueOf turns non-null values such as numbers into their text form before
				// encoding. Keys are appended without encoding.
				parameter = emptyIfNull(parameter);
				try {
					sb.append(key + "=" + URLEncoder.encode(String.valueOf(parameter), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		} else {
			return "";
		}

	}
	private static Object emptyIfNull(Object object){
		return object==null?"":object;
	}

	public static String getBasicUrl(String reportType) {
		LinkedHashMap<String, Object> bundle = getBasicBundle();
		return REPORTED_URL + reportType + "?" + encodeUrl(bundle)
				+ "&";
	}

	public static LinkedHashMap<String, Object> getBasicBundle() {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		// Insertion order fixes the order dev, mac, ver, nt at the front of every report URL.
		bundle.put("dev", DeviceInfoUtil.getDevice(Constants.DEV_TYPE));
		// mac is Utils.toHexString applied to getMacAddress(), upper-cased. The network type is
		// sent in its String form.
		bundle.put("mac", Utils.toHexString(DeviceInfoUtil.getMacAddress()).toUpperCase());
		bundle.put("ver", DeviceInfoUtil.getAppVersionName());
		bundle.put("nt", String.valueOf(NetworkUtil.reportNetType()));
		return bundle;
	}

	/**
	 * Maps the info object to the short parameter names of the fbuffer report. After
	 * doFirstBufferReport, btm and rtm both carry the same computed delay, and version is always
	 * "1".
	 */
	public static LinkedHashMap<String, Object> playBufferReport(FirstBufferReportInfo playerReportInfo) {
		
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		
		bundle.put("ih",playerReportInfo.getInfoHashId());
		bundle.put("svr",playerReportInfo.getServerIp());
		bundle.put("ok",playerReportInfo.getBufferOk());
		bundle.put("bpos",playerReportInfo.getBufferPos());
		bundle.put("btm",playerReportInfo.getUserFbufferDelay());
		bundle.put("drate",playerReportInfo.getDownloadRate());
		bundle.put("sid",DeviceInfoUtil.getChannelNumber());
		bundle.put("ptype",playerReportInfo.getPlayerType());
		bundle.put("cip",playerReportInfo.getUserIP());
		bundle.put("rtm", playerReportInfo.getRealFbufferDelay());
		bundle.put("version","1");

		return bundle;
	}
	
	/**
	 * This is the play-time counterpart: vtm is the watch time in ms, and pn and tu are the stuck
	 * count and the total stuck time.
	 */
	public static LinkedHashMap<String, Object> getplayTimeReport(PlayTimeReportInfo playTimeReportInfo) {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		bundle.put("ih",playTimeReportInfo.getInfoHashID());
		bundle.put("spos",playTimeReportInfo.getStartPos());
		bundle.put("epos",playTimeReportInfo.getEndPos());
		bundle.put("vtm", playTimeReportInfo.getRealWatchTime());
		bundle.put("sid", DeviceInfoUtil.getChannelNumber());
		bundle.put("pn", playTimeReportInfo.getTotalStuckNumber());
		bundle.put("tu", playTimeReportInfo.getTotalStuckTime());
		bundle.put("ptype",playTimeReportInfo.getPlayerType());
		bundle.put("cip",playTimeReportInfo.getUserIP());
		bundle.put("version","1");
		return bundle;
	}
    
	/**
	 * Installs new, empty info objects on the singleton and replaces any earlier ones. It leaves
	 * the once-only flags unchanged, so a report already sent stays blocked.
	 */
	public static ReportHelper initFbufferAndPlaytmReport(){
		//首次缓冲上报对象
		ReportHelper reportHelper =ReportHelper.getInstance();
		FirstBufferReportInfo firstBufferReportInfo = new FirstBufferReportInfo();
		reportHelper.setmFirstBufferReportInfo(firstBufferReportInfo);
		//播放时长上报对象，卡顿次数记录在ReportAssistant
		PlayTimeReportInfo playTimeReportInfo = new PlayTimeReportInfo();
		reportHelper.setmPlayTimeReportInfo(playTimeReportInfo);
		return reportHelper;
	}

	
	public static void doFirstBufferReport(ReportHelper reportHelper ,ReportAssistant reportAssistant){
		// 缓冲时长需要用开始的时间来开始计算
		try {
			FirstBufferReportInfo firstBufferReportInfo =reportHelper .getmFirstBufferReportInfo();
			// Before this step the delay field holds the start timestamp in ms. If it is positive
			// it is replaced by the elapsed time: a start of 1,000,000 with a current time of
			// 1,002,500 gives 2500. A value of 0 or less reports 45000.
			long bufferTime =45000; //--上报的默认值
			if(firstBufferReportInfo.getUserFbufferDelay()>0){
				bufferTime = System.currentTimeMillis() - firstBufferReportInfo.getUserFbufferDelay();
			}
			firstBufferReportInfo.setUserFbufferDelay(bufferTime);
			
			firstBufferReportInfo.setInfoHashId(reportAssistant.getInfoHashId());
			firstBufferReportInfo.setServerIp(reportAssistant.getServerIP());
			firstBufferReportInfo.setBufferPos(String.valueOf(reportAssistant.getStartPostion()));
			firstBufferReportInfo.setPlayerType(reportAssistant.getPlayerType());
			firstBufferReportInfo.setRealFbufferDelay(String.valueOf(bufferTime));
			//暂未提供下载速率，上报默认值
			firstBufferReportInfo.setDownloadRate("-1");
			firstBufferReportInfo.setUserIP(DeviceInfoUtil.getLocalIp());
			//调用接口上报数据
			UploadReportImpl uploadReportImpl = reportHelper.getmUploadReportImpl();
			// Any exception, including a null info object from a helper that was never
			// initialised, is caught and printed. No report is then sent and the flag stays false.
			playFristBufferReport(playBufferReport(firstBufferReportInfo),uploadReportImpl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void doPlayTimeReport(ReportHelper reportHelper ,ReportAssistant reportAssistant){
		try {
			PlayTimeReportInfo playTimeReportInfo = reportHelper.getmPlayTimeReportInfo();
			// This follows the buffer-delay scheme: the field holds the play start timestamp and
			// becomes the elapsed ms, or 300000 when it is not positive.
			long realWatchTime =300000; //-上报的默认值
			if(playTimeReportInfo.getRealWatchTime()>0){
				realWatchTime = System.currentTimeMillis() - playTimeReportInfo.getRealWatchTime();
			}
			playTimeReportInfo.setRealWatchTime(realWatchTime);
			
			//填充上报数据
			playTimeReportInfo.setInfoHashID(reportAssistant.getInfoHashId());
			playTimeReportInfo.setTotalStuckNumber(String.valueOf(reportAssistant.stuckNum));
			playTimeReportInfo.setTotalStuckTime(reportAssistant.totalStuckTime);
			playTimeReportInfo.setStartPos(String.valueOf(reportAssistant.getStartPostion()));
			playTimeReportInfo.setEndPos(String.valueOf(reportAssistant.getEndPostion()));
			playTimeReportInfo.setPlayerType(reportAssistant.getPlayerType());
			playTimeReportInfo.setUserIP(DeviceInfoUtil.getLocalIp());
			UploadReportImpl uploadReportImpl = reportHelper.getmUploadReportImpl();
		   PlayTimeReport(getplayTimeReport(playTimeReportInfo),uploadReportImpl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//各值清0
		reportAssistant.stuckNum=0;
		reportAssistant.pauseNum=0;
		reportAssistant.totalPauseTime=0;
		reportAssistant.totalStuckTime=0;
	}

    public static boolean isFristBufferReport() {
		return isFristBufferReport;
	}

	public static void setFristBufferReport(boolean isFristBufferReport) {
		ReportUtil.isFristBufferReport = isFristBufferReport;
	}
	public static boolean isPlayTimeReport() {
		return isPlayTimeReport;
	}

	public static void setPlayTimeReport(boolean isPlayTimeReport) {
		ReportUtil.isPlayTimeReport = isPlayTimeReport;
	}

}
