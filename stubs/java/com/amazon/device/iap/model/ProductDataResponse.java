/* Stand-in for the Amazon In-App Purchasing API: the answer to getProductData; only the members this library calls. */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	public RequestStatus getRequestStatus() {
		return null;
	}

	public Set<String> getUnavailableSkus() {
		return null;
	}

	public Map<String, Product> getProductData() {
		return null;
	}
}
