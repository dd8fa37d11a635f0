/* Stand-in for the Amazon Mobile Ads SDK: a loaded ad's properties; only the members this library calls. */
package com.amazon.device.ads;

public class AdProperties {
}
