/* Stand-in for the Vungle publisher SDK: play options; only the members this library calls. */
package com.vungle.publisher;

public class AdConfig {
	public void setSoundEnabled(boolean enabled) {
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
	}

	public void setIncentivized(boolean incentivized) {
	}
}
