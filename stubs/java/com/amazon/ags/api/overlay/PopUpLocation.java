/* Stand-in for the Amazon GameCircle SDK: where pop-ups show; only the members this library calls. */
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
	TOP_CENTER, BOTTOM_CENTER
}
