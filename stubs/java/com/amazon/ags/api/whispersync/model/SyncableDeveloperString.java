/*
 * Stand-in for the Amazon GameCircle SDK: a synced developer string, this device's value beside the cloud's; only the
 * members this library calls.
 */
package com.amazon.ags.api.whispersync.model;

public class SyncableDeveloperString {
	/** Stand-in: what a synchronisation did with the string. */
	public static final int UNCHANGED = 0;
	public static final int NEW_CLOUD_DATA = 1;
	public static final int UPLOADED = 2;

	private String value;
	private boolean set;
	/** This device set the value since its last upload. */
	private boolean changed;
	private boolean conflict;
	private String cloudValue;
	/** How often the cloud value was written, and the write this device's value is based on. */
	private int cloudVersion;
	private int seenVersion;

	public synchronized boolean isSet() {
		return set;
	}

	public synchronized String getValue() {
		return value;
	}

	public synchronized void setValue(String value) {
		this.value = value;
		set = true;
		changed = true;
	}

	public synchronized String getCloudValue() {
		return cloudValue;
	}

	public synchronized boolean inConflict() {
		return conflict;
	}

	/** This device's value now stands over the cloud's: it is uploaded at the next synchronisation. */
	public synchronized void markAsResolved() {
		conflict = false;
		seenVersion = cloudVersion;
	}

	/** Another device writes the cloud value: how a test plays an outside change, heard at the next synchronisation. */
	public synchronized void writeFromAnotherDevice(String value) {
		cloudValue = value;
		cloudVersion++;
	}

	/** Stand-in: takes new cloud data (a conflict when this device changed the value meanwhile), else uploads this device's change. */
	public synchronized int synchronizeWithCloud() {
		if (conflict)
			return UNCHANGED; // waits until resolved
		if (cloudVersion != seenVersion) {
			if (changed) {
				conflict = true;
			} else {
				value = cloudValue;
				set = true;
				seenVersion = cloudVersion;
			}
			return NEW_CLOUD_DATA;
		}
		if (!changed)
			return UNCHANGED;
		cloudValue = value;
		seenVersion = ++cloudVersion;
		changed = false;
		return UPLOADED;
	}
}
