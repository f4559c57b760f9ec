package com.lanvezo.vrcinema.payment.alipay;

import android.util.Base64;

import com.lanvezo.vrcinema.util.L;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单 (the server's create-order answer). genPayInfo builds the order string of the Alipay
 * mobile securitypay SDK: key="value" pairs joined by '&', then &sign="<url-encoded base64 RSA/SHA1
 * signature made with private_pem>"&sign_type="RSA".
 */
public class AliOrderDetailBean {

	private static final String TAG = "AliOrderDetailBean";

	private String outTradeNo;
	private String payType;
	private String totalFee;
	private String subject;
	private String body;
	private String partner;
	private String seller;
	private String privatePem;
	private String publicPem;
	private String returnUrl;
	private String notifyUrl;

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public void setPrivatePem(String privatePem) {
		this.privatePem = privatePem;
	}

	/** Alipay's public key, for checking the signed answer on the server side. */
	public void setPublicPem(String publicPem) {
		this.publicPem = publicPem;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	 * @return the signed order string for PayTask.pay; without the sign part when the key can't sign
	 *         (Alipay then refuses the order)
	 */
	public String genPayInfo() {
		String orderInfo = getOrderInfo();
		try {
			String sign = URLEncoder.encode(sign(orderInfo), "UTF-8");
			return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		} catch (Exception ex) {
			L.e(TAG, "genPayInfo sign failed:" + ex.getMessage());
			return orderInfo;
		}
	}

	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(seller).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(totalFee).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"").append(payType).append("\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		sb.append("&return_url=\"").append(returnUrl).append("\"");
		return sb.toString();
	}

	/** RSA/SHA1 over the UTF-8 bytes, key as PKCS#8 (PEM armour and line breaks allowed). */
	private String sign(String content) throws Exception {
		String key = privatePem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		PrivateKey priKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(priKey);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
