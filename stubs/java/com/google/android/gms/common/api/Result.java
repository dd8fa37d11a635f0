/* Stand-in for Google Play services (common): an answer with a status; only the members this library calls. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
