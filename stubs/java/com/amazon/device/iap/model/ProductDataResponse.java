/* Stand-in for the Amazon In-App Purchasing API: the answer to getProductData; only the members this library calls. */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus status_;
	private final Set<String> unavailableSkus_;
	private final Map<String, Product> productData_;

	public ProductDataResponse(RequestStatus status, Set<String> unavailableSkus, Map<String, Product> productData) {
		status_ = status;
		unavailableSkus_ = unavailableSkus;
		productData_ = productData;
	}

	public RequestStatus getRequestStatus() {
		return status_;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus_;
	}

	public Map<String, Product> getProductData() {
		return productData_;
	}
}
