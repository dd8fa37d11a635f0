/* Stand-in for the Amazon In-App Purchasing API: a request handle; only the members this library calls. */
package com.amazon.device.iap.model;

/** Each request gets a new one; a response carries the very object its request returned. */
public class RequestId {
}
