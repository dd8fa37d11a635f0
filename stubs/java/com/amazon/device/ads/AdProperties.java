/* Stand-in for the Amazon Mobile Ads SDK: the properties of a loaded ad, which this library only receives. */
package com.amazon.device.ads;

public class AdProperties {
}
