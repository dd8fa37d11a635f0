package com.talrolio.engine.library.googlePlayBilling3;

import java.util.List;

public class Inventory {
	public SkuDetails getSkuDetails(String productID) {
		return null;
	}

	public Purchase getPurchase(String productID) {
		return null;
	}

	public boolean hasDetails(String productID) {
		return false;
	}

	public List<Purchase> getAllPurchases() {
		return null;
	}

	public void addPurchase(Purchase purchase) {
	}

	public void clear() {
	}
}
