/* Stand-in for the Amazon Mobile Ads SDK: request options, which this library passes as they come (no targeting). */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
