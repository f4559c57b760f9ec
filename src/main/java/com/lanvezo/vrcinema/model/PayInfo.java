package com.lanvezo.vrcinema.model;

/**
 * 支付记录 (element of PayInfoManager; the first commit reads no member of it).
 */
public class PayInfo {
}
