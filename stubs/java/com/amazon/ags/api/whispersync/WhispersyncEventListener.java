/* Stand-in for the Amazon GameCircle SDK: Whispersync events; only the members this library calls. */
package com.amazon.ags.api.whispersync;

public interface WhispersyncEventListener {
	void onNewCloudData();

	void onDataUploadedToCloud();
}
