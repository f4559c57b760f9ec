/*
 * Holds one product from the server's product list. Prices are kept as the server's strings, with
 * no numeric parsing.
 */
package com.lanvezo.vrcinema.model;

/**
 * VIP 产品包 (one entry of the server's product list).
 */
public class ProductInfo {

	private String productName;
	/**
	 * Kept as text, so no rounding or currency conversion happens here.
	 */
	private String price;
	private String initPrice;
	private String productId;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setInitPrice(String initPrice) {
		this.initPrice = initPrice;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
