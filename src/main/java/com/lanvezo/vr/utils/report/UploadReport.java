/*
 * One callback that sends a finished report URL.
 */
package com.lanvezo.vr.utils.report;

/**
 * 上报接口：把拼好的完整上报url发出去
 */
public interface UploadReport {
	void doUploadReport(String reportUrl);
}
