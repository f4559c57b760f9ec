package com.lanvezo.vrcinema.model;

import java.util.ArrayList;

/**
 * Lazily created single collection of ProductInfo entries, shared by every caller through
 * getInstance. GetProductInfos hands out the list itself rather than a copy.
 */
public class ProductInfoManager {

	private ArrayList<ProductInfo> productInfos;
	
	private static ProductInfoManager instance = null;

	public static synchronized ProductInfoManager getInstance() {
		if(instance == null) {
			instance = new ProductInfoManager();
		}
		return instance;
	}


	private ProductInfoManager() {
		this.productInfos = new ArrayList<ProductInfo>();
	}

	/**
	 * Appends without checking for null or duplicates; nothing here removes entries.
	 */
	public void AddProductInfo(ProductInfo productInfo) {
		this.productInfos.add(productInfo);
	}

	public ArrayList<ProductInfo> GetProductInfos() {
		return this.productInfos;
	}


}
