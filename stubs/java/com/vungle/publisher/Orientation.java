/* Stand-in for the Vungle publisher SDK: video orientation; only the members this library calls. */
package com.vungle.publisher;

public enum Orientation {
	autoRotate
}
