/* Stand-in for the Amazon GameCircle SDK: a synced developer string; only the members this library calls. */
package com.amazon.ags.api.whispersync.model;

public class SyncableDeveloperString {
	public boolean isSet() {
		return false;
	}

	public String getValue() {
		return null;
	}

	public void setValue(String value) {
	}

	public String getCloudValue() {
		return null;
	}

	public boolean inConflict() {
		return false;
	}

	public void markAsResolved() {
	}
}
