/*
 * Keeps the store-listed product details and the owned purchases in two maps keyed by product id.
 * Each add replaces any entry that has the same id, the getters return null for an unknown id, and
 * clear empties both maps.
 */
package com.talrolio.engine.library.googlePlayBilling3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details that the store reported, by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuDetails_ = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases_ = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String productID) {
		return skuDetails_.get(productID);
	}

	public Purchase getPurchase(String productID) {
		return purchases_.get(productID);
	}

	public boolean hasDetails(String productID) {
		return skuDetails_.containsKey(productID);
	}

	/**
	 * The result is a fresh list, so changing it leaves the map alone; its order is the HashMap's,
	 * not the order in which purchases were added.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases_.values());
	}

	public void addPurchase(Purchase purchase) {
		purchases_.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails_.put(details.getSku(), details);
	}

	public void clear() {
		skuDetails_.clear();
		purchases_.clear();
	}
}
