/* Stand-in for the Amazon Mobile Ads SDK: request options; only the members this library calls. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
