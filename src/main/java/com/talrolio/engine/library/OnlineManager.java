/*
 * Puts GameCircle and Google Play Games behind one object, so the game can sign in, show and
 * submit leaderboards and achievements, and save or load one cloud string. start picks a provider
 * by eventually setting onlineServiceType_, and nearly every public method branches on that field;
 * the ONLINE_SERVICE_NONE state falls through every branch. Google leaderboard queries and
 * GameCircle top-score queries report to native code through nativeLeaderboardAddEntry calls and
 * then nativeLeaderboardFinished, keyed by a caller-supplied request ID. Cloud loads answer
 * through the two nativeLoadFromCloud callbacks posted to the activity's render thread. Google
 * screens asked for while signed out are remembered in googleRequestAfterSignIn_ and opened by
 * onSignInSucceeded, while the GameCircle Whispersync listener raises externalCloudChanges_ for
 * loadFromCloud to consume.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.amazon.ags.constants.LeaderboardFilter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Passed to googleHelper_.setup as its GameHelperListener, which is how Google sign-in outcomes
 * reach onSignInSucceeded and onSignInFailed; the GameCircle path calls onSignInSucceeded itself.
 */
public class OnlineManager implements GameHelper.GameHelperListener {
	
	private static final String TAG = "onlineManager";
	
	private OnlineManager onlineManager_ = null;
	
	/**
	 * The provider start activated; it stays NONE until Play services check out or the GameCircle
	 * service reports ready.
	 */
	public enum OnlineServiceType
	{
		ONLINE_SERVICE_NONE, 
		ONLINE_SERVICE_GAMECIRCLE,
		ONLINE_SERVICE_GOOGLE,
	};

	/**
	 * Static, so every instance shares it and each constructor call overwrites it; the anonymous
	 * callbacks reach the UI and render threads through it.
	 */
	private static libActivity activity_ = null;
	/**
	 * Becomes true only when a provider finishes starting, and nothing in this class sets it back
	 * to false, so it says nothing about sign-in state.
	 */
	private boolean leaderboardsAchievementsActive_; 
	/**
	 * The dispatch switch for every public method. It is written inside UI-thread runnables or the
	 * GameCircle ready callback, so a read right after start can still see NONE.
	 */
	OnlineServiceType onlineServiceType_;
	

	/**
	 * Null until onServiceReady; GameCircle branches dereference it without a check, relying on
	 * onlineServiceType_ becoming GAMECIRCLE only in the callback that assigns this field.
	 */
	private AmazonGames amazonGames_ = null;
	/**
	 * Empty until the local-player request succeeds; the length check in the score loop means an
	 * empty ID never marks an entry as the player's own.
	 */
	private String amazonPlayerID_ = null;
	/**
	 * Whispersync game data holding the "gameData" developer string, which carries both GameCircle
	 * saves and loads.
	 */
	private GameDataMap amazonGameDataMap_ = null;
	/**
	 * Raised by the Whispersync listener, cleared by start and by the GameCircle branch of
	 * loadFromCloud; anyExternalCloudChanges only reads it.
	 */
	private boolean externalCloudChanges_ = false;
	/**
	 * Set when a Whispersync conflict was settled by taking the cloud value.
	 */
	private boolean cloudConflictDetected_ = false; //used only for GameCircle
	
	
	

	/**
	 * Built in the constructor whatever provider is later chosen, so setSignInMessages and
	 * onActivityResult can always call it.
	 */
	protected GameHelper googleHelper_ = null;
	/**
	 * Filled by onSignInSucceeded; an empty value turns off isMe matching in the Google score
	 * callback.
	 */
	private String googlePlayerID_ = null;
	/**
	 * Leaderboard ID kept by showLeaderboard so onSignInSucceeded can open that board once the
	 * user has signed in.
	 */
	private String googleRequestString_;
	// Request codes for the UIs that we show with startActivityForResult:
    public static final int GOOGLE_REQUEST_NONE = 0;
    /**
     * These codes serve both as request codes for startActivityForResult and as markers of a
     * pending screen; onActivityResult keeps codes 1 to 3 for itself and forwards every other code
     * to googleHelper_.
     */
    public static final int GOOGLE_REQUEST_LEADERBOARD = 1;
    public static final int GOOGLE_REQUEST_ACHIEVEMENTS = 2;
    public static final int GOOGLE_REQUEST_ALL_LEADERBOARDS = 3;
    /**
     * Which Google screen to open after sign-in; the show methods set it when signed out, and
     * signIn resets it to NONE.
     */
    private int googleRequestAfterSignIn_ = GOOGLE_REQUEST_NONE; 

	/**
	 * Prepares the Google helper for the games and snapshot clients but starts no provider; the
	 * context argument is not read, and everything else waits for start.
	 */
	public OnlineManager(Context context, libActivity activity) {
	    activity_ = activity;
	    
	    onlineManager_ = this;
		
		 //Pick defaults
		leaderboardsAchievementsActive_=false;
		onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_NONE;
		
		
		// The flags are OR-ed so one helper serves both games and snapshots; loadFromCloud and
		// saveToCloud depend on the snapshot client.
		googleHelper_ = new GameHelper(activity_, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_SNAPSHOT);
		googleHelper_.enableDebugLog(true);
		googleHelper_.setup(this);
	}
	
	/**
	 * False when there is no active network at all (the info object is null) or when the active
	 * one is not connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) activity_.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Returns the same words start accepts, and the four-letter string "null", not a null
	 * reference, when no provider is active.
	 */
	public String getCurrentLeaderboardsAchievementsProvider()
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE)
			return "gamecircle";
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
			return "google";
		else
			return "null";
	}
	

	/**
	 * Only the Google helper is stopped; GameCircle and NONE have nothing to release here.
	 */
	public void close()
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
		{
			googleHelper_.onStop();
		}
		   
	}
	
	/**
	 * String.matches treats serviceID as a regular expression over the whole string, so only
	 * exactly "gamecircle" or "google" starts anything; any other ID leaves the provider NONE, and
	 * a null ID throws.
	 */
	public void start(String serviceID)
	{
		// Cleared so a change flagged under an earlier session does not trigger a load now.
		externalCloudChanges_ = false;
		if (serviceID.matches("gamecircle"))
		{
			amazonSignIn();
		}
		else if (serviceID.matches("google"))
		{
			activity_.runOnUiThread(new Runnable() 
		    {
				@Override
		        public void run() 
		        {
					// The check runs on the UI thread, so the provider switch happens some time
					// after start returns.
					int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity_.getApplicationContext());
					Log.v(TAG, "Google services errorCode (0=success) " + errorCode);

					// Any non-success code leaves the provider NONE and the flag false; the code
					// is only logged and the user is not prompted.
					if (errorCode == ConnectionResult.SUCCESS)
					{
						leaderboardsAchievementsActive_ = true;
				    	onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_GOOGLE;
				    	// The helper is started against the activity first, then a silent sign-in
				    	// is tried; interactive sign-in comes later from signIn(true) or a show
				    	// method.
				    	googleHelper_.onStart(activity_);
				    	googleHelper_.beginAutoSignInIfAllowed();
					}
		        }
		    }); 
		}	
	}
	
	
	/**
	 * GameCircle start-up runs on the UI thread and asks for achievements, leaderboards and
	 * Whispersync together; the provider is switched only inside onServiceReady.
	 */
	void amazonSignIn()
	{
		activity_.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			
				Log.i(TAG, "Requesting AGS services");
				EnumSet<AmazonGamesFeature> requestedFeatures = EnumSet.of(
						AmazonGamesFeature.Achievements,
						AmazonGamesFeature.Leaderboards,
						AmazonGamesFeature.Whispersync);
				   
				AmazonGamesClient.initialize(activity_, new AmazonGamesCallback() {
				    @Override
				    public void onServiceReady(AmazonGamesClient amazonGamesClient)
				    {
				        Log.i(TAG, "AGS: service ready");
				        amazonGames_ = amazonGamesClient;
				        
				        amazonGames_.setPopUpLocation(PopUpLocation.TOP_CENTER);
				        
						// The provider must be set before onSignInSucceeded runs, because that
						// method branches on onlineServiceType_ to choose the GameCircle player
						// lookup.
						leaderboardsAchievementsActive_ = true;
						onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE;
						onSignInSucceeded(); // learns the player's id, which marks the player's own leaderboard entries
						
						//initalise cloud data
						amazonGameDataMap_ = AmazonGamesClient.getWhispersyncClient().getGameData();
						// Both callbacks settle a conflict the same way: the cloud value
						// overwrites the local one and the conflict is marked resolved.
						AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(new WhispersyncEventListener() {

							@Override
                         	public void onNewCloudData() {
                         		Log.i(TAG, "GAMECIRCLE New cloud data");

								// New cloud data always raises externalCloudChanges_, with or
								// without a conflict, so the next loadFromCloud reads the string.
								SyncableDeveloperString developerString = amazonGameDataMap_.getDeveloperString("gameData");

								if (developerString.inConflict()) {
									Log.i(TAG, "GAMECIRCLE in conflict");
									developerString.setValue(developerString.getCloudValue());
									developerString.markAsResolved();

									cloudConflictDetected_ = true;
								}
								externalCloudChanges_ = true;
							}

							@Override
							public void onDataUploadedToCloud() {
								Log.i(TAG, "GAMECIRCLE OnDataUploadedToCloud");
								SyncableDeveloperString developerString = amazonGameDataMap_.getDeveloperString("gameData");
								// After an upload, external changes are flagged only when a
								// conflict replaced the local value; synchronize is then called
								// either way to push the current state.
								if (developerString.inConflict()) {
									Log.i(TAG, "GAMECIRCLE in conflict");
									developerString.setValue(developerString.getCloudValue());
									developerString.markAsResolved();

									cloudConflictDetected_ = true;
									externalCloudChanges_ = true;
								}
								AmazonGamesClient.getWhispersyncClient().synchronize();
							}
                         	});
				        }
				    
				    	@Override
				        public void onServiceNotReady(AmazonGamesStatus status) {
				        // Each not-ready status is only logged, so the provider stays NONE and
				        // every GameCircle branch stays inert; statuses not listed are ignored
				        // silently.
				        switch (status) {
				        case CANNOT_BIND:
				            Log.i(TAG, "AGS: cannot bind. Network unavailable");
				            break;
				        case CANNOT_AUTHORIZE:
				        	Log.i(TAG, "AGS: cannot authorize");
				        	
				            break;
				        case NOT_AUTHORIZED:
				        	Log.i(TAG, "AGS: device not registered with account");
				            break;
				        case NOT_AUTHENTICATED:
				        	Log.i(TAG, "AGS: disable Amazon Game Services in UI");
				            break;
				        }
				    }
				}, requestedFeatures);
				
				AmazonGamesClient.getWhispersyncClient().synchronize(); //initial sync	
			}
		});
	}
	
	
	/**
	 * On pause, GameCircle flushes pending Whispersync data; the Google path does nothing here.
	 */
	public void pause()
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			AmazonGamesClient.getWhispersyncClient().flush();
		}
	}
	
	/**
	 * Reports only that a provider came up, not that the player is signed in.
	 */
	public boolean areLeaderboardsAchievementsSupported()
	{
		return leaderboardsAchievementsActive_;
	}
	
	
	/**
	 * Always reports acceptance; neither provider has a terms step in this class.
	 */
	public boolean hasUserAcceptedProviderTerms()
	{
		return true;
	}
	
	public void askUserToAcceptProviderTerms()
	{
		
	}
	
	
	/**
	 * Forwarded to the Google helper whatever the provider, since that helper always exists.
	 */
	public void setSignInMessages(String signInMessage, String signOutMessage, String errorMessage)
	{
		googleHelper_.setSigningInMessage(signInMessage);
		googleHelper_.setSigningOutMessage(signOutMessage);
		googleHelper_.setSignInErrorMessage(errorMessage);
	}
	
	/**
	 * Only Google reports a real state; NONE and GameCircle both answer true.
	 */
	public boolean isSignedIn() {
		
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
			return googleHelper_.isSignedIn();
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_NONE)
			return true;
		else
			return true;
	}
	
	/**
	 * Google only; userInitiated picks an interactive sign-in over a silent one, and other
	 * providers ignore the call.
	 */
	public void signIn(final boolean userInitiated) { 
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
		{
			activity_.runOnUiThread(new Runnable() 
		    {
				@Override
		        public void run() 
		        {	
					// Clearing the pending screen keeps an explicit sign-in from also opening a
					// screen asked for earlier.
					googleRequestAfterSignIn_ = GOOGLE_REQUEST_NONE;
					if (userInitiated)
						googleHelper_.beginUserInitiatedSignIn();
					else
						googleHelper_.beginAutoSignInIfAllowed();
		        }
		    }); 
		} 
	}
	
	/**
	 * Google only, run on the UI thread; GameCircle has no sign-out here.
	 */
	public void signOut() { 
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
		{
			activity_.runOnUiThread(new Runnable() 
		    {
				@Override
		        public void run() 
		        {	
					googleHelper_.signOut();
		        }
		    }); 
		} 
	}
	
	/**
	 * Gives an empty string unless Google is the provider, is signed in and returns a current
	 * player.
	 */
	public String getSignedInUsername() {
		
		 if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn()==true  && Games.Players.getCurrentPlayer(googleHelper_.getApiClient()) != null) {
		    	return Games.Players.getCurrentPlayer(googleHelper_.getApiClient()).getDisplayName();
		 }
		return "";
	}
	
	/**
	 * Called by the Google helper, and directly by amazonSignIn for GameCircle. On Google it
	 * records the player ID and then opens any screen asked for while signed out; for example,
	 * showLeaderboard with ID "abc" while signed out stores LEADERBOARD and "abc", and after
	 * sign-in the "abc" board opens with request code 1.
	 */
	@Override
	public void onSignInSucceeded() 
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn() == true)
		{
			Player currentPlayer = Games.Players.getCurrentPlayer(googleHelper_.getApiClient());
			if (currentPlayer != null)
				googlePlayerID_ =  currentPlayer.getPlayerId();
			else
				googlePlayerID_ = "";
			
			if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_ALL_LEADERBOARDS)
				activity_.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ALL_LEADERBOARDS);
	  		else if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_LEADERBOARD)
	  		{
	  			String leaderboardID = googleRequestString_;
	  			activity_.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleHelper_.getApiClient(), leaderboardID),GOOGLE_REQUEST_LEADERBOARD);
	  		}
	  		else if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_ACHIEVEMENTS)
				activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ACHIEVEMENTS);
		
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE)
		{
			// Reset before the asynchronous request so score entries compared before it completes
			// do not match an earlier player; the callback fills it only on success.
			amazonPlayerID_ = "";
			AmazonGamesClient.getInstance().getPlayerClient().getLocalPlayer().setCallback(new AGResponseCallback<RequestPlayerResponse>() {
				@Override
				public void onComplete(RequestPlayerResponse result) {
					if (!result.isError()) {
						amazonPlayerID_ = result.getPlayer().getPlayerId();
					}
				}
			});	
		}
		
	}

	/**
	 * Nothing is done, and googleRequestAfterSignIn_ keeps its value until signIn resets it.
	 */
	@Override
	public void onSignInFailed() 
	{
	}
	
	/**
	 * Under Google, results for codes 1 to 3 are handled here and never reach the helper; every
	 * other code, and every result under other providers, goes to googleHelper_.onActivityResult.
	 */
	protected void onActivityResult(int request, int response, Intent data) {
      	if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE)
     	{
      		if (request == GOOGLE_REQUEST_ALL_LEADERBOARDS|| request == GOOGLE_REQUEST_LEADERBOARD || request == GOOGLE_REQUEST_ACHIEVEMENTS) 
       		{
       			if (googleHelper_.getApiClient() != null) 
       			{
       				// The games UI asked for a reconnect
       				if (response == 10001) 
       					googleHelper_.getApiClient().disconnect();
       			}
      		} 
       		else 
       		{
      			googleHelper_.onActivityResult(request, response, data);
       		}
     	}
     	else 
        	googleHelper_.onActivityResult(request, response, data);
	}
	

	
	/**
	 * GameCircle opens its overlay directly. Google opens the all-leaderboards screen when signed
	 * in, otherwise it stores the request and starts an interactive sign-in; a launch exception
	 * disconnects the client. NONE does nothing.
	 */
	public void showLeaderboards()
	{
		//TODO - is there any advantage to calling the AGS or G+ API to launch this screen?
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
	        lbClient.showLeaderboardsOverlay();
	        }
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
			if (googleHelper_.isSignedIn()) 
			{	
			    try {
			    	activity_.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ALL_LEADERBOARDS);
		    	} catch (Exception e1) {Log.i(TAG,"Exception caught in show leaderboards");googleHelper_.getApiClient().disconnect();}
		    }
			else
			{
				// Set before sign-in begins so onSignInSucceeded finds it when the connection
				// completes.
				googleRequestAfterSignIn_ = GOOGLE_REQUEST_ALL_LEADERBOARDS;
				activity_.runOnUiThread(new Runnable() 
			    {
			        public void run() 
			        {	
			        	googleHelper_.beginUserInitiatedSignIn();
			        }
			    }); 	
			}
		}
	}
	

	/**
	 * Same flow as showLeaderboards for a single board; a signed-out Google call also stores the
	 * ID so the same board opens after sign-in.
	 */
	public void showLeaderboard(final String leaderboardID)
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			Log.i(TAG, "Launching gamecircle leaderboard " + leaderboardID);
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
	        lbClient.showLeaderboardOverlay(leaderboardID);
	        }
	   	else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
			if (googleHelper_.isSignedIn()) 
			{	    	    
		        // Being signed in is sufficient to call the Show Leaderboard Intent
			    try {
			    activity_.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleHelper_.getApiClient(), leaderboardID),GOOGLE_REQUEST_LEADERBOARD);
		    	} catch (Exception e1) {Log.i(TAG,"Exception caught in show leaderboard");googleHelper_.getApiClient().disconnect();}
		    }
			else
			{
				googleRequestAfterSignIn_ = GOOGLE_REQUEST_LEADERBOARD;
				googleRequestString_ = leaderboardID;
				activity_.runOnUiThread(new Runnable() 
			    {
			        public void run() 
			        {	
			        	googleHelper_.beginUserInitiatedSignIn();
			        }
			    }); 	
			}
		}
	}

	/**
	 * GameCircle submits at once. Google submits only when signed in, so a score sent while signed
	 * out is dropped, and exceptions are only logged.
	 */
	public void setLeaderboardScore(String leaderboardID, int score)
	{  	
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			Log.i(TAG, "Submitting score " + score + " to leaderboard " + leaderboardID);
			LeaderboardsClient lbc = amazonGames_.getLeaderboardsClient();
			lbc.submitScore(leaderboardID, score);
		} 
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
			if (googleHelper_.isSignedIn()) 
			{	    	    
			    try {
			    Games.Leaderboards.submitScore(googleHelper_.getApiClient(), leaderboardID, score);
		    	} catch (Exception e1) {Log.i(TAG,"Failed to submitting score, exception thrown");}
		    }
		}	
	}
	
    
	 /**
	  * Closes a request: false for an error status or an exception, true otherwise, including when
	  * there are no entries.
	  */
	 public static native void nativeLeaderboardFinished(boolean success, int reqID);
	 
	 /**
	  * Called once per returned entry before the matching finish call; reqID ties entries to the
	  * request that asked for them.
	  */
	 public static native void nativeLeaderboardAddEntry(int rank, String displayName, int score, boolean isMe, int reqID);
	 
	 /**
	  * Builds the callback shared by both Google score queries. A non-zero status gives
	  * finish(false); zero entries give finish(true) alone; N entries give N add-entry calls, then
	  * finish(true).
	  */
	 ResultCallback<Leaderboards.LoadScoresResult> googleGetScoresLoadedResultCallback(final int reqID)
	 {
		final ResultCallback<Leaderboards.LoadScoresResult> notifyResult = new
	    		ResultCallback<Leaderboards.LoadScoresResult>() {
	                public void onResult(Leaderboards.LoadScoresResult result) {
	                    
                        final int GAMES_STATUS_SUCCESS = 0;
                        int status = result.getStatus().getStatusCode();
                        
	                    if (status != GAMES_STATUS_SUCCESS)
	                    {	                    	
	                    	nativeLeaderboardFinished(false, reqID);
	                    }
	                    else //status SUCCESS
	                    {
	                    	if (result.getScores().getCount()==0)
	                    	{
	                    		nativeLeaderboardFinished(true, reqID);
	                    	}
	                    	else 
	                    	{
		                        for (int i=0; i < result.getScores().getCount(); i++) 
		                        {
		                        	LeaderboardScore ls = result.getScores().get(i);
	                            	String name =  ls.getScoreHolderDisplayName();
	                            	// Raw score and rank are long values narrowed to int, so
	                            	// values outside the int range wrap.
	                            	int score = (int)ls.getRawScore();
	                            	int rank = (int)ls.getRank();
	                            	boolean isMe = false;
	                            	
	                            	//compare with me
	                            	Player player_p = ls.getScoreHolder();
	                            	// isMe needs both IDs present, ours non-empty, and the two
	                            	// equal; compareTo returning 0 means the strings are equal.
	                            	if (player_p != null && player_p.getPlayerId() != null && googlePlayerID_ != null && googlePlayerID_.length() > 0 && player_p.getPlayerId().compareTo(googlePlayerID_) == 0)
	                            		isMe = true; //this entry corresponds to me
		                            	
	                            	nativeLeaderboardAddEntry(rank, name, score, isMe, reqID);
		                        }
		                        nativeLeaderboardFinished(true, reqID);
	                    	}
	                    }
	                }
	            };
	     return notifyResult;
	 }
	
	 /**
	  * Google needs a signed-in player; when Google is the provider but signed out, neither branch
	  * runs and no native callback arrives for requestID. The GameCircle branch ignores todayOnly.
	  */
	 public void retrieveLeaderboardTopScores(final String leaderboardID, final int maxResults, final boolean friendsOnly, final boolean todayOnly, final int requestID)
	 {
		Log.i(TAG, "Attempt to retrieve top scores " + onlineServiceType_ + " " + leaderboardID );
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn() == true) 
		{
			// Flags map to the codes the load calls take: for example friendsOnly true and
			// todayOnly false give board type 2 and collection 1.
			int boardType = 2; // all time
			
			if (todayOnly)
	        	boardType = 0; // daily
			
			int leaderboardCollectionType = 0; // public
			
			if (friendsOnly)
	        	leaderboardCollectionType = 1; // social
			
			//switch maxResults correctly to be in the range google expects
			int googleMaxResults = Math.min(25, maxResults);
		   
            //TODO  - there is a boolean forceReload arg to loadTopScores which might be useful 
            PendingResult<Leaderboards.LoadScoresResult> pendingScores = null;
            
            ResultCallback<Leaderboards.LoadScoresResult> notifyResult = googleGetScoresLoadedResultCallback(requestID);
		    try {
	            	// maxResults was clamped to at most 25 first, so 50 becomes 25. An exception
	            	// from the load or from attaching the callback is reported as finish(false).
	            	pendingScores = Games.Leaderboards.loadTopScores(googleHelper_.getApiClient(), leaderboardID, boardType, leaderboardCollectionType, googleMaxResults,true);
	            	pendingScores.setResultCallback(notifyResult);
		    } catch (Exception e1) {Log.i(TAG,"Exception caught in loadTopScores");nativeLeaderboardFinished(false, requestID);}
		
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
			// Only all-time filters are used, global or friends, since GameCircle here has no
			// daily choice.
			LeaderboardFilter filter = LeaderboardFilter.GLOBAL_ALL_TIME;
			if (friendsOnly) {
				filter = LeaderboardFilter.FRIENDS_ALL_TIME;
				Log.i(TAG, "Friends only\n");
			}
			else {
				Log.i(TAG, "All time\n");
				
			}
			
			// GameCircle returns its own count and this cap trims locally: with 250 scores and
			// maxResults 10, entries 0 to 9 are forwarded and the loop still walks the rest.
			final int amazonMaxResults = Math.min(100, maxResults);
			
            lbClient.getScores(leaderboardID, filter).setCallback(new AGResponseCallback<GetScoresResponse>() {
                @Override
                public void onComplete(GetScoresResponse scores) {
                    if (scores.isError()) {
                    	nativeLeaderboardFinished(false, requestID);
                    }
                    else {
                    	if (scores.getNumScores()==0)
                    	{
                    		nativeLeaderboardFinished(true, requestID);
                    	}
                    	else
                    	{
                    		int i = 0;
                    		while (i < scores.getNumScores()) 
                    		{
                    			if (i < amazonMaxResults)
                    			{
                    				Score score = scores.getScores().get(i);
                                	String name =  score.getPlayer().getAlias();
                                	int scoreVal = (int)score.getScoreValue();
                                	int rank = score.getRank();
                                	boolean isMe = false;
	                            	
	                            	//compare with me
	                            	com.amazon.ags.api.player.Player player_p = score.getPlayer();
	                            	if (player_p != null && player_p.getPlayerId() != null && amazonPlayerID_ != null && amazonPlayerID_.length() > 0 && player_p.getPlayerId().compareTo(amazonPlayerID_) == 0)
	                            		isMe = true; //this entry corresponds to me
	                            	
	                            	nativeLeaderboardAddEntry(rank, name, scoreVal,isMe, requestID);
                    			}
                    			i++;
                    		}
                    		nativeLeaderboardFinished(true, requestID);
	                    }
                    }
                }
            });

			

		}
			
	 }
	 
	
	/**
	 * Only a signed-in Google player gets a query; for GameCircle, NONE or signed-out Google
	 * nothing happens and no native callback is made.
	 */
	public void retrieveLeaderboardScoresAroundPlayer(final String leaderboardID, int maxResults, boolean friendsOnly, boolean todayOnly, final int requestID)
	{
		Log.i(TAG, "Attempt to retrieve scores around player " + onlineServiceType_);
		
	
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn() == true)
		{

			int boardType = 2; // all time
			if (todayOnly)
	        	boardType = 0; // daily
			
			int leaderboardCollectionType = 0; // public
			if (friendsOnly)
	        	leaderboardCollectionType = 1; // social
		
			ResultCallback<Leaderboards.LoadScoresResult> notifyResult = googleGetScoresLoadedResultCallback(requestID);
		    try {
			    PendingResult<Leaderboards.LoadScoresResult> pendingScores;
	            // The same 25-entry clamp as the top-scores query, applied inline.
	            pendingScores = Games.Leaderboards.loadPlayerCenteredScores(googleHelper_.getApiClient(), leaderboardID, boardType, leaderboardCollectionType, Math.min(25, maxResults),true);
	            pendingScores.setResultCallback(notifyResult);
		    } catch (Exception e1) {Log.i(TAG,"Exception caught in loadPlayerCenteredScores");nativeLeaderboardFinished(false, requestID);}
		
		}
	
	}
	
	
	
	
	/**
	 * Same pattern as showLeaderboards: GameCircle overlay, Google screen or deferred sign-in,
	 * disconnect on a launch exception.
	 */
	public void showAchievements()
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			AchievementsClient acClient = amazonGames_.getAchievementsClient();
			acClient.showAchievementsOverlay();
	        }
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
			if (googleHelper_.isSignedIn()) 
			{	    	    
				try {
				activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(googleHelper_.getApiClient()), GOOGLE_REQUEST_ACHIEVEMENTS);
				} catch (Exception e1) {Log.i(TAG,"Exception caught in show achievements");googleHelper_.getApiClient().disconnect();}
		    }
			else
			{
				googleRequestAfterSignIn_ = GOOGLE_REQUEST_ACHIEVEMENTS;
				activity_.runOnUiThread(new Runnable() 
			    {
			        public void run() 
			        {	
			        	googleHelper_.beginUserInitiatedSignIn();
			        }
			    }); 	
			}
		}
		
	}
	
	/**
	 * GameCircle unlocks by setting progress to 100 percent; Google unlocks only when signed in,
	 * and exceptions are only logged.
	 */
	public void unlockAchievement(String achievementID)
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			AchievementsClient acClient = amazonGames_.getAchievementsClient();
			acClient.updateProgress(achievementID, 100.0f);
		}
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GOOGLE &&  googleHelper_.isSignedIn()) {
            try {
			Games.Achievements.unlock(googleHelper_.getApiClient(), achievementID);
            } catch (Exception e1) {Log.i(TAG,"Exception caught in Achievement unlock");}
		}
	}
	
	
	/**
	 * Only GameCircle can report true; reading does not clear the flag, which only loadFromCloud
	 * or start reset.
	 */
	public boolean anyExternalCloudChanges()
	{
		if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE && externalCloudChanges_ == true)
		{
			Log.i(TAG, "GAMECIRCLE: there are external changes");
			return true;
		}
		
		return false;
	}

	
	

	/**
	 * True means a result will arrive through a native load callback, not that data exists. Google
	 * always starts an async load; GameCircle loads only when external changes are flagged and
	 * ignores snapshotName; otherwise false with no callback.
	 */
	public boolean loadFromCloud(String snapshotName)
	{
		boolean retVal = false;
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn())
		{
			Log.i(TAG, "OnlineManager load from cloud");
	
		    // Loading from a background thread
		    AsyncTask<Void, Void, Snapshot> loadTask = 
		            new AsyncTask<Void, Void, Snapshot>() {

		        @Override
		        protected Snapshot doInBackground(
		                Void... params) {

		        	Snapshots.OpenSnapshotResult snap = null;
		            try {
		                // Opens without creating; await blocks, which is why this runs in
		                // doInBackground. An exception leaves snap null, which
		                // processSnapshotOpenResult turns into a null snapshot.
		                snap = Games.Snapshots.open(googleHelper_.getApiClient(), snapshotName,false).await();
		            } catch (Exception e1) {Log.i(TAG,"Exception trying to open snapshot");}
		            return processSnapshotOpenResult(snap,0/* retryCount*/);
		            
		        }

		        @Override
		        protected void onPostExecute(Snapshot toRead) {
		            // onPostExecute runs on the UI thread; a missing snapshot or missing contents
		            // is reported as a failed load on the render thread.
		            if (toRead == null || toRead.getSnapshotContents() == null) 
		            {
		            	//leave unchanged
		            	Log.i(TAG, "loadFromCloud no snapshot toRead");
		            	activity_.runOnRenderThread(new Runnable() 
			    		{
							@Override
							public void run() {
								nativeLoadFromCloudNoDataCallback(false);
							}
			    		}); 
		            	return;
		            }
		        	
		            try {
		            // A read failure throws IOException, which is also reported as a failed load.
		            final byte[] myData = toRead.getSnapshotContents().readFully();
		            activity_.runOnRenderThread(new Runnable() 
		    		{
						@Override
						public void run() {
							Log.i(TAG, "Cloud data read success"); 
		    				nativeLoadFromCloudWithDataCallback(true, myData);	
						}
		    		}); 
		            } catch (IOException e) {
		                Log.e(TAG, "Error while reading Snapshot.", e);
		                
		                activity_.runOnRenderThread(new Runnable() 
			    		{
							@Override
							public void run() {
								nativeLoadFromCloudNoDataCallback(false);
							}
			    		});
		            }
		            // Reached after both a successful read and an IOException, releasing the
		            // snapshot without committing anything.
		            Games.Snapshots.discardAndClose(googleHelper_.getApiClient(), toRead);
		        }
		    };
		    
		    loadTask.execute();
		    
		    return true;
		}
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE && externalCloudChanges_ == true)
		{

			// Cleared before reading, so repeat calls return false until Whispersync flags new
			// data.
			externalCloudChanges_ = false; //reset
			
			Log.i(TAG, "GAMECIRCLE: loading data");
			 
			SyncableDeveloperString developerString = amazonGameDataMap_.getDeveloperString("gameData");
			if (developerString.isSet())
			{
				Log.i(TAG, "GAMECIRCLE: loading data - string exists of length" + developerString.getValue().length());
				
	            // getBytes uses the platform default charset, the same one writeSnapshot and the
	            // GameCircle save path use for the string.
	            final byte[] myData = developerString.getValue().getBytes();
	            activity_.runOnRenderThread(new Runnable() 
	    		{
					@Override
					public void run() {
	    				nativeLoadFromCloudWithDataCallback(true, myData);	
					}
	    		});
			}
			else
			{
				//we know we are loading from the cloud. If the string is not set then we won't be able
				//to obtain data, but true is a successful retrieve from cloud
				activity_.runOnRenderThread(new Runnable() 
	    		{
					@Override
					public void run() {
						nativeLoadFromCloudNoDataCallback(true);
					}
	    		});
			}
			// True whether or not the string was set, because a callback has been queued in both
			// cases.
			retVal = true;
		}
		
		return retVal;
	}


	/**
	 * Google opens or creates the named snapshot in the background and writes it on the UI thread.
	 * GameCircle stores the string under "gameData" and syncs, ignoring snapshotName and desc. Any
	 * other state does nothing, and no result is reported back in any case.
	 */
	public void saveToCloud(final String dataAsString,final String snapshotName,final String desc) 
	{
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.isSignedIn())
		{
			Log.i(TAG, "Google save to cloud");
		
		    // Saving the game using a background thread
		    AsyncTask<Void, Void, Snapshot> saveGameTask =  new AsyncTask<Void, Void, Snapshot>() 
		    {
		        @Override
		        protected Snapshot doInBackground(Void... params) {
		        	
		        	Log.i(TAG,"Attempting to open or create if missing " + snapshotName);
		        	
		            // Saving may create the snapshot, whereas loading opens with create off.
		            final boolean createIfNotFound = true;
		            
		        	Snapshots.OpenSnapshotResult snap = null;
		            try {
		            	snap = Games.Snapshots.open(googleHelper_.getApiClient(), snapshotName, createIfNotFound).await();
		            } catch (Exception e1) {Log.i(TAG,"Exception trying to open snapshot for writing");}
		            return processSnapshotOpenResult(snap,0 /*retryCount*/);
		        }

		        @Override
		        protected void onPostExecute(Snapshot toWrite) {
		            if (toWrite != null && toWrite.getSnapshotContents() != null) // none when the contents are unavailable
		            	writeSnapshot(toWrite,dataAsString,desc);
		            else
		            	Log.i(TAG, "saveToCloud no snapshot toWrite");
		        }
		    };

		    saveGameTask.execute();
		}
		else if (onlineServiceType_  == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			Log.i(TAG, "Amazon save to cloud");
			SyncableDeveloperString developerString = amazonGameDataMap_.getDeveloperString("gameData");
		    developerString.setValue(dataAsString);
		    AmazonGamesClient.getWhispersyncClient().synchronize();
		}
	}

    // handle the result of an open call. This includes resovling
    // the conflict if we open one, which waits, so it runs in the background.  Only used for Google.
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result,int retryCount) {

        // Stays null on every path that reaches the final return, so only the early returns hand
        // back a snapshot.
        Snapshot toRead = null;

        // Bounds the recursion: starting at 0, three conflicting results in a row give counts 1, 2
        // and 3, and after the third resolve call 3 is not below 3, so null is returned.
        final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

        // if we have a result, act on its status
        if (result != null) {

            // Counted for every non-null result before its status is read, so each resolve round
            // uses up one try.
            ++retryCount;

            int status = result.getStatus().getStatusCode();
            
            Log.i(TAG, "Snapshot open Result status: " + status);
            if (status == 0) { // ok
                return result.getSnapshot();
            } else if (status == 4002) { // snapshot contents unavailable
                // The snapshot is still returned here; callers then find getSnapshotContents null
                // and treat it as no data.
                return result.getSnapshot();
            } else if (status == 4000) { // snapshot not found
            	// Not found, and any status not listed, end with a null return.
            	Log.i(TAG, "Snapshot not found");
            } else if (status == 4004) { // snapshot conflict
                // if we have a conflict- then resolve it.
                toRead = result.getSnapshot();
                Snapshot conflictSnapshot = result.getConflictingSnapshot();
                // The opened snapshot is kept unless the conflicting one has a strictly later
                // last-modified time; equal times keep the opened one.
                Snapshot resolvedSnapshot = toRead;
                
                // in this case always use Last modified
                if (toRead.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                	resolvedSnapshot = conflictSnapshot;
                

                Log.i(TAG, "Attempting to resolve snapshot conflict");
                // Blocks until the server answers, so this method may only run on a background
                // thread.
                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(googleHelper_.getApiClient(), result.getConflictId(), resolvedSnapshot).await();
                
                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) 
                {
                	 return processSnapshotOpenResult(resolveResult, retryCount);
                } else 
                {
                    Log.e(TAG, "Could not resolve snapshot conflicts");
                    return null;
                }
            }
        }
	
        return toRead;
    }
	
	
	/**
	 * Writes the string as default-charset bytes, sets the description and commits; the commit
	 * result is not awaited, so a failed save is not reported.
	 */
	public void writeSnapshot(Snapshot snapshot, String dataAsString, String desc) 
	{
		Log.i(TAG, "OnlineManager write to snapshot");
		
		byte[] data = dataAsString.getBytes(); //Saving game data
	    snapshot.getSnapshotContents().writeBytes(data);
	    
	    // Save the snapshot
	    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription(desc).build();
	    
	    
	    Games.Snapshots.commitAndClose(googleHelper_.getApiClient(), snapshot,
                metadataChange);
	}
	
	public void preferAchievementNotificationsAtTop() {
		// Google needs a connected client before popup gravity can be set; otherwise nothing
		// changes.
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.getApiClient() != null && googleHelper_.getApiClient().isConnected()) {
			Games.setGravityForPopups(googleHelper_.getApiClient(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			// GameCircle begins at TOP_CENTER, set when the service becomes ready, and this call
			// restores that position.
			amazonGames_.setPopUpLocation(PopUpLocation.TOP_CENTER);
		}
	}

	public void preferAchievementNotificationsAtBottom() {
		// Mirror of the top variant, with the same connection check before changing gravity.
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE && googleHelper_.getApiClient() != null && googleHelper_.getApiClient().isConnected()) {
			Games.setGravityForPopups(googleHelper_.getApiClient(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			amazonGames_.setPopUpLocation(PopUpLocation.BOTTOM_CENTER);
		}
	}




	//used by C++ layer
	public static native void nativeLoadFromCloudWithDataCallback(boolean success, byte[] cloudData);
	
	/**
	 * Passes false for a missing snapshot or a read error, and true when GameCircle had no stored
	 * string.
	 */
	public static native void nativeLoadFromCloudNoDataCallback(boolean success);
	
	public static final int MAINSAVE_APPSTATE_KEY	= 0;

}
