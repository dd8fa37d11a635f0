package com.talrolio.engine.library.googlePlayBilling3;

public class Purchase {
	public String getSku() {
		return null;
	}

	public String getDeveloperPayload() {
		return null;
	}
}
