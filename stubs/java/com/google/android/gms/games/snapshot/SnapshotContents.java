/* Stand-in for Google Play Games services: a saved game's data; only the members this library calls. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	public byte[] readFully() throws IOException {
		return null;
	}

	public boolean writeBytes(byte[] content) {
		return false;
	}
}
