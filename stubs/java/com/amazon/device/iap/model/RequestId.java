/* Stand-in for the Amazon In-App Purchasing API: a request handle; only the members this library calls. */
package com.amazon.device.iap.model;

public class RequestId {
}
