/*
 * A lazily created singleton that holds the state reporting shares: the application context, the
 * first-buffer and play-time info objects, the uploader and a ReportAssistant. The uploader and
 * the assistant exist from construction. Both info objects stay null until a setter installs them,
 * as ReportUtil.initFbufferAndPlaytmReport does.
 */
package com.lanvezo.vr.utils.report;

import android.content.Context;

import com.lanvezo.vr.player.entity.FirstBufferReportInfo;
import com.lanvezo.vr.player.entity.PlayTimeReportInfo;
import com.lanvezo.vr.player.entity.ReportAssistant;

public class ReportHelper {
	
	private static ReportHelper mInstance =null ;
	
	private Context mAppContext = null;
	/**
	 * These are null until set. ReportUtil's doFirstBufferReport and doPlayTimeReport read them,
	 * and their catch blocks absorb the failure if they are still null.
	 */
	private FirstBufferReportInfo mFirstBufferReportInfo;
	private PlayTimeReportInfo mPlayTimeReportInfo;
	private UploadReportImpl mUploadReportImpl = new UploadReportImpl();
	private ReportAssistant mReportAssistant = new ReportAssistant();
	
	public static ReportHelper getInstance(){
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if(null==mInstance){
			mInstance = new ReportHelper();
		}
		return mInstance;
	}
	
	public void setApplicationContext(Context context){
		this.mAppContext = context;
	}
	
	public Context getApplicationContext(){
		return mAppContext;
	}

	public FirstBufferReportInfo getmFirstBufferReportInfo() {
		return mFirstBufferReportInfo;
	}

	public void setmFirstBufferReportInfo(
			FirstBufferReportInfo mFirstBufferReportInfo) {
		this.mFirstBufferReportInfo = mFirstBufferReportInfo;
	}

	public UploadReportImpl getmUploadReportImpl() {
		return mUploadReportImpl;
	}

	public void setmUploadReportImpl(UploadReportImpl mUploadReportImpl) {
		this.mUploadReportImpl = mUploadReportImpl;
	}

	public PlayTimeReportInfo getmPlayTimeReportInfo() {
		return mPlayTimeReportInfo;
	}

	public void setmPlayTimeReportInfo(PlayTimeReportInfo mPlayTimeReportInfo) {
		this.mPlayTimeReportInfo = mPlayTimeReportInfo;
	}

	public ReportAssistant getmReportAssistant() {
		return mReportAssistant;
	}

	public void setmReportAssistant(ReportAssistant mReportAssistant) {
		this.mReportAssistant = mReportAssistant;
	}

}
