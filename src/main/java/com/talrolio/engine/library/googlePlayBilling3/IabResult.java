package com.talrolio.engine.library.googlePlayBilling3;

public class IabResult {
	public boolean isSuccess() {
		return false;
	}

	public boolean isFailure() {
		return false;
	}
}
