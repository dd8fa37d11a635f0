/*
 * Stand-in for Google Play services (common): the connection to the services; only the members this library calls.
 * Connecting signs in the one local player a turn later, so the connection never fails here.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final Set<Api> apis = new HashSet<>();
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/**
		 * The stub keeps only the callback from the last call, whereas the real builder keeps
		 * every callback it is given.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		/**
		 * The stub drops the listener because it never fails to connect, whereas Google Play
		 * services calls the listener when a connection fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis, callbacks);
		}
	}

	private final Context context;
	private final Set<Api> apis;
	private final ConnectionCallbacks callbacks;
	private volatile boolean connecting;
	private volatile boolean connected;

	private GoogleApiClient(Context context, Set<Api> apis, ConnectionCallbacks callbacks) {
		this.context = context;
		this.apis = apis;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connecting)
				return; // disconnected meanwhile
			connecting = false;
			connected = true;
			if (callbacks != null)
				callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean hasConnectedApi(Api api) {
		return connected && apis.contains(api);
	}
}
