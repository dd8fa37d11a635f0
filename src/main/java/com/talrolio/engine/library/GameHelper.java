/*
 * Builds one GoogleApiClient in setup. onStart and onStop then connect and disconnect it in step
 * with the activity, and every connection outcome reaches the callbacks, which report to the
 * listener given in setup. setup must run before onStart or any sign-in call, since these use
 * apiClient_ directly. Only a failed sign-in that the player asked for starts a resolution
 * activity, and its result must be handed to onActivityResult. The auto sign-in preference is set
 * true on each connection, and false when the player signs out or cancels the resolution.
 */
package com.talrolio.engine.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play games services for OnlineManager. It builds the API client for the APIs its
 * flags name, signs in by itself unless the player signed out or declined (remembered in the activity's
 * preferences), signs in when the player asks, signs out, and tells its listener how a sign-in went.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	/** Client flags: the games APIs (players, leaderboards, achievements), and saved games. */
	public static final int CLIENT_GAMES = 1;
	/**
	 * These are bit values that can be OR-ed together: CLIENT_GAMES | CLIENT_SNAPSHOT (9) adds
	 * both APIs, and setup ignores any other bits.
	 */
	public static final int CLIENT_SNAPSHOT = 8;

	/** The request code of the sign-in resolution started on the activity. */
	public static final int RC_RESOLVE = 9001;

	private static final String TAG = "GameHelper";
	private static final String PREFS = "GameHelper";
	private static final String PREF_AUTO_SIGN_IN = "autoSignIn";

	/**
	 * Replaced on each onStart, so toasts, dialogs and resolutions use the activity that is
	 * current.
	 */
	private Activity activity_;
	private final int clientFlags_;
	private boolean debugLog_ = false;
	private GameHelperListener listener_ = null;
	private GoogleApiClient apiClient_ = null;
	// the sign-in under way was asked for by the player
	private boolean userInitiated_ = false;

	/**
	 * A null or empty message turns off its toast or dialog, because showToast and signInFailed
	 * check for both.
	 */
	private String signingInMessage_ = "Signing in...";
	private String signingOutMessage_ = "Signing out...";
	private String signInErrorMessage_ = "Could not sign in.";

	public GameHelper(Activity activity, int clientFlags) {
		activity_ = activity;
		clientFlags_ = clientFlags;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog_ = enabled;
	}

	public void setup(GameHelperListener listener) {
		listener_ = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity_)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		if ((clientFlags_ & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		if ((clientFlags_ & CLIENT_SNAPSHOT) != 0)
			builder.addApi(Games.SNAPSHOTS_API);
		apiClient_ = builder.build();
	}

	public void onStart(Activity activity) {
		activity_ = activity;
		beginAutoSignInIfAllowed();
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		apiClient_.disconnect();
	}

	public void onActivityResult(int request, int response, Intent data) {
		// Results for other request codes are ignored, so the activity can forward all of its
		// results here.
		if (request != RC_RESOLVE)
			return;
		debugLog("sign-in resolution result " + response);
		if (response == Activity.RESULT_OK) {
			// connect leads to onConnected or onConnectionFailed again, and userInitiated_ is
			// still true at that point, so another resolvable failure starts another resolution.
			apiClient_.connect();
		} else if (response == Activity.RESULT_CANCELED) {
			setAutoSignIn(false); // the player declined: do not ask again by ourselves
			signInFailed(false);
		} else {
			// Any other code from the resolution shows the error dialog and reports failure.
			signInFailed(true);
		}
	}

	public void setSigningInMessage(String message) {
		signingInMessage_ = message;
	}

	public void setSigningOutMessage(String message) {
		signingOutMessage_ = message;
	}

	public void setSignInErrorMessage(String message) {
		signInErrorMessage_ = message;
	}

	public boolean isSignedIn() {
		// Also false before setup, while there is no client yet.
		return apiClient_ != null && apiClient_.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		// When already connected, success is reported at once, with no toast and no connect.
		if (isSignedIn()) {
			listener_.onSignInSucceeded();
			return;
		}
		userInitiated_ = true;
		showToast(signingInMessage_);
		apiClient_.connect();
	}

	public void beginAutoSignInIfAllowed() {
		// The default is true when nothing is stored, so the first start signs in by itself.
		if (activity_.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_AUTO_SIGN_IN, true)) {
			debugLog("auto sign-in");
			apiClient_.connect();
		}
	}

	public void signOut() {
		// Auto sign-in is turned off even when the player is not signed in; the listener is not
		// told of the sign-out here.
		setAutoSignIn(false);
		if (isSignedIn()) {
			showToast(signingOutMessage_);
			apiClient_.disconnect();
		}
	}

	public GoogleApiClient getApiClient() {
		return apiClient_;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("signed in");
		userInitiated_ = false;
		setAutoSignIn(true);
		listener_.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("sign-in failed, error " + result.getErrorCode());
		// Automatic sign-in failures never start a resolution. They end in signInFailed(false),
		// which shows no dialog.
		if (userInitiated_ && result.hasResolution()) {
			try {
				result.startResolutionForResult(activity_, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				debugLog("the sign-in resolution could not be started");
			}
		}
		signInFailed(userInitiated_);
	}

	private void signInFailed(boolean showError) {
		if (showError && signInErrorMessage_ != null && signInErrorMessage_.length() > 0)
			new AlertDialog.Builder(activity_).setMessage(signInErrorMessage_).setPositiveButton(android.R.string.ok, null).show();
		// The flag is cleared before the listener runs, so a listener that starts a new user
		// sign-in keeps its fresh true value.
		userInitiated_ = false;
		listener_.onSignInFailed();
	}

	private void setAutoSignIn(boolean allowed) {
		// apply writes to disk in the background, but the in-memory value changes at once, so the
		// next read sees it.
		activity_.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_AUTO_SIGN_IN, allowed).apply();
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0)
			Toast.makeText(activity_, message, Toast.LENGTH_SHORT).show();
	}

	private void debugLog(String message) {
		if (debugLog_)
			Log.d(TAG, message);
	}
}
