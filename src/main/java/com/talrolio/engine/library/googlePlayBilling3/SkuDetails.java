package com.talrolio.engine.library.googlePlayBilling3;

public class SkuDetails {
	public String getPrice() {
		return null;
	}
}
