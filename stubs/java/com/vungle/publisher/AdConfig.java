/* Stand-in for the Vungle publisher SDK: play options; only the members this library calls. */
package com.vungle.publisher;

public class AdConfig {
	boolean soundEnabled_;
	Orientation orientation_;
	boolean backButtonImmediatelyEnabled_;
	boolean incentivized_;

	public void setSoundEnabled(boolean enabled) {
		soundEnabled_ = enabled;
	}

	public void setOrientation(Orientation orientation) {
		orientation_ = orientation;
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
		backButtonImmediatelyEnabled_ = enabled;
	}

	public void setIncentivized(boolean incentivized) {
		incentivized_ = incentivized;
	}
}
