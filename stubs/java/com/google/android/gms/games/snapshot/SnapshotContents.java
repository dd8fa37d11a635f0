/* Stand-in for Google Play Games services: a saved game's data; only the members this library calls. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	byte[] data;

	SnapshotContents(byte[] data) {
		this.data = data.clone();
	}

	public byte[] readFully() throws IOException {
		return data.clone();
	}

	public boolean writeBytes(byte[] content) {
		data = content.clone();
		return true;
	}
}
