/*
 * Shows the pay_type_dialog layout with an Alipay and a WeChat option. A click closes the dialog
 * and then passes the matching constant to the caller's IgetPayType.
 */
package com.lanvezo.vrcinema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanvezo.vrcinema.R;

/**
 * 选择支付方式: 支付宝 (1) 或 微信支付 (2); the choice goes to IgetPayType and the dialog closes.
 */
public class PayTypeDialog extends Dialog implements View.OnClickListener {

	/**
	 * These are the same numbers as the pay_type codes noted in CreateOrderRequest: 1 for Alipay,
	 * 2 for WeChat.
	 */
	public static final int PAY_TYPE_ALIPAY = 1;
	public static final int PAY_TYPE_WECHAT = 2;

	public interface IgetPayType {
		void getPayType(int typeId);
	}

	private final IgetPayType callback;

	public PayTypeDialog(Context context, IgetPayType callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pay_type_title);
		setContentView(R.layout.pay_type_dialog);
		findViewById(R.id.pay_alipay).setOnClickListener(this);
		findViewById(R.id.pay_wechat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the callback runs, so the callback can open another dialog
		// without this one still showing.
		dismiss();
		if (callback != null) {
			// Only the two option views have listeners; any id other than pay_wechat maps to
			// Alipay.
			callback.getPayType(v.getId() == R.id.pay_wechat ? PAY_TYPE_WECHAT : PAY_TYPE_ALIPAY);
		}
	}
}
