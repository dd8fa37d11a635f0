package com.talrolio.engine.library;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	public GameHelper(Activity activity, int clientFlags) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int request, int response, Intent data) {
	}

	public void setSigningInMessage(String message) {
	}

	public void setSigningOutMessage(String message) {
	}

	public void setSignInErrorMessage(String message) {
	}

	public boolean isSignedIn() {
		return false;
	}

	public void beginUserInitiatedSignIn() {
	}

	public void beginAutoSignInIfAllowed() {
	}

	public void signOut() {
	}

	public GoogleApiClient getApiClient() {
		return null;
	}
}
