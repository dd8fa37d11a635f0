/*
 * Exercises libActivity's static online calls against Google Play Games and GameCircle, and checks
 * their visible effects. Those effects are activities started for result, toasts, alert-dialog
 * overlays, and the leaderboard and cloud-save callbacks written to EngineLog. Provider setup,
 * sign-in and most requests complete through work posted to the main looper, so idle() runs
 * between a call and its check. Cloud loads are instead waited for with EngineLog.await, because
 * their callback may be written from the render thread. The request id passed to each retrieve
 * call comes back as the last argument of its logged lines, which is how entries() tells queries
 * apart.
 */
package com.talrolio.engine.library;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play Games and GameCircle through libActivity's online calls. */
@RunWith(RobolectricTestRunner.class)
public class OnlineManagerTest
{
    @Before
    public void runCloudTasksOnABackgroundThread()
    {
        // each on a background thread, as on a device, waited for; their results still come on the main looper
        ShadowPausedAsyncTask.overrideExecutor(task -> CompletableFuture.runAsync(task).join());
    }

    @Test
    public void googleSignsInShowsItsScreensKeepsScoresAchievementsAndSaves()
    {
        libActivity activity = EngineLog.launch(null).get();
        // An unknown provider name leaves no provider, which is reported as the string "null".
        libActivity.onlineSetupLeaderboardsAchievements("unknown");
        assertEquals("null", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
        // Choosing Google also signs in, but the provider, the sign-in and the player's name only
        // show after idle().
        libActivity.onlineSetupLeaderboardsAchievements("google");
        idle();
        assertEquals("google", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
        assertTrue(libActivity.onlineIsSignedIn());
        assertEquals("Local player", libActivity.onlineGetSignedInUsername());

        libActivity.onlineShowLeaderboards();
        // started() takes the next intent started for result and checks its action and request
        // code.
        started(activity, Leaderboards.ACTION_SHOW_LEADERBOARDS, OnlineManager.GOOGLE_REQUEST_ALL_LEADERBOARDS);
        libActivity.onlineShowLeaderboard("g_board");
        assertEquals("g_board", started(activity, Leaderboards.ACTION_SHOW_LEADERBOARD, OnlineManager.GOOGLE_REQUEST_LEADERBOARD)
                .getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));

        // Request ids 7 and 8 tag the two queries. With only the local player's 300 on the board,
        // each query logs that score at rank 1 and then finishes with true.
        libActivity.onlineSetLeaderboardScore("g_board", 300);
        libActivity.onlineRetrieveLeaderboardTopScores("g_board", 10, false, false, 7);
        libActivity.onlineRetrieveLeaderboardScoresAroundPlayer("g_board", 10, false, false, 8);
        idle();
        assertTrue(EngineLog.lines().containsAll(Arrays.asList(
                "nativeLeaderboardAddEntry(1, \"Local player\", 300, true, 7)", "nativeLeaderboardFinished(true, 7)",
                "nativeLeaderboardAddEntry(1, \"Local player\", 300, true, 8)", "nativeLeaderboardFinished(true, 8)")));

        // The preference is set before the unlock, so the unlock's toast is expected at bottom
        // centre.
        libActivity.onlinePreferAchievementNotificationsAtBottom();
        libActivity.onlineUnlockAchievement("g_first");
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        libActivity.onlineShowAchievements();
        assertTrue(started(activity, Achievements.ACTION_SHOW_ACHIEVEMENTS, OnlineManager.GOOGLE_REQUEST_ACHIEVEMENTS)
                .getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("g_first"));

        // The load returns true even for a name never saved. Only the callback that arrives, with
        // data or without, tells whether anything was stored.
        libActivity.onlineSaveToCloud("hello", "g_save", "A save");
        idle();
        assertTrue(libActivity.onlineLoadFromCloud("g_save"));
        assertTrue(EngineLog.await("nativeLoadFromCloudWithDataCallback(true, byte[5] \"hello\")"));
        assertTrue(libActivity.onlineLoadFromCloud("g_never_saved"));
        assertTrue(EngineLog.await("nativeLoadFromCloudNoDataCallback(false)"));

        libActivity.onlineSignOut();
        assertFalse(libActivity.onlineIsSignedIn());
        libActivity.onlineShowAchievements(); // signs in first, then shows
        // Nothing is started until sign-in completes on idle; the achievements screen follows
        // after that.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertTrue(libActivity.onlineIsSignedIn());
        started(activity, Achievements.ACTION_SHOW_ACHIEVEMENTS, OnlineManager.GOOGLE_REQUEST_ACHIEVEMENTS);
    }

    @Test
    public void gameCircleShowsOverlaysKeepsScoresAchievementsAndWhispersyncData()
    {
        // GameCircle screens come as alert dialogs. overlay() idles, checks the latest dialog's
        // title and returns its message.
        start("gamecircle");
        assertEquals("gamecircle", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());

        libActivity.onlineSetLeaderboardScore("a_board", 42);
        libActivity.onlineShowLeaderboards();
        assertTrue(overlay("Leaderboards").contains("a_board"));
        libActivity.onlineShowLeaderboard("a_board");
        // The board's message lists each entry as rank, name and score.
        assertEquals("1. Local player 42", overlay("a_board"));
        libActivity.onlineRetrieveLeaderboardTopScores("a_board", 10, false, false, 9);
        idle();
        assertTrue(EngineLog.lines().containsAll(Arrays.asList(
                "nativeLeaderboardAddEntry(1, \"Local player\", 42, true, 9)", "nativeLeaderboardFinished(true, 9)")));

        libActivity.onlinePreferAchievementNotificationsAtBottom();
        libActivity.onlineUnlockAchievement("a_first");
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        libActivity.onlineShowAchievements();
        assertTrue(overlay("Achievements").contains("a_first 100%"));

        // The save to slot "slot" below lands in this developer string, named gameData.
        SyncableDeveloperString gameData = AmazonGamesClient.getWhispersyncClient().getGameData().getDeveloperString("gameData");
        libActivity.onlineSaveToCloud("mine", "slot", "A save");
        idle();
        assertEquals("mine", gameData.getCloudValue());
        // This device's own save does not count as an external change. A write from another device
        // counts only after synchronize and idle.
        assertFalse(libActivity.onlineAnyExternalCloudChanges());
        gameData.writeFromAnotherDevice("theirs");
        AmazonGamesClient.getWhispersyncClient().synchronize();
        idle();
        assertTrue(libActivity.onlineAnyExternalCloudChanges());
        assertTrue(libActivity.onlineLoadFromCloud("slot"));
        // byte[6] matches "theirs", so the load returns the other device's data rather than
        // "mine".
        assertTrue(EngineLog.await("nativeLoadFromCloudWithDataCallback(true, byte[6] \"theirs\")"));
    }

    @Test
    public void signedOutPlayerIsSignedInAgainOnlyOnRequest()
    {
        // Sign-out survives a relaunch. Choosing Google again does not sign in, and only
        // onlineSignIn(true) does.
        start("google");
        libActivity.onlineSignOut();
        start("google");
        assertFalse(libActivity.onlineIsSignedIn());
        libActivity.onlineSignIn(true);
        idle();
        assertTrue(libActivity.onlineIsSignedIn());
    }

    @Test
    public void cloudSaveConflictKeepsTheLastModifiedCopy() throws InterruptedException
    {
        // A second client on the same context opens and writes the same snapshot, as another
        // device would.
        GoogleApiClient otherDevice = new GoogleApiClient.Builder(start("google")).addApi(Games.SNAPSHOTS_API).build();
        otherDevice.connect();
        idle();
        // await blocks, so the open runs on a pool thread and the test joins it.
        Snapshot theirs = CompletableFuture.supplyAsync(() -> Games.Snapshots.open(otherDevice, "g_conflict", true).await()).join().getSnapshot();
        libActivity.onlineSaveToCloud("older", "g_conflict", "A save");
        idle();
        // The other copy is opened before this save, and the sleep makes its commit strictly
        // later, so keeping the last-modified copy yields "newer".
        Thread.sleep(5);
        theirs.getSnapshotContents().writeBytes("newer".getBytes());
        Games.Snapshots.commitAndClose(otherDevice, theirs, new SnapshotMetadataChange.Builder().build());
        assertTrue(libActivity.onlineLoadFromCloud("g_conflict"));
        assertTrue(EngineLog.await("nativeLoadFromCloudWithDataCallback(true, byte[5] \"newer\")"));
    }

    @Test
    public void scoreQueriesClampMaxResultsAndCentreOnThePlayer()
    {
        start("google");
        for (int i = 0; i < 30; i++) {
            // Thirty rivals score 0 to 290 in steps of 10.
            Games.Leaderboards.submitScore(new Player("g" + i, "Rival " + i), "g_many", i * 10);
        }
        libActivity.onlineSetLeaderboardScore("g_many", 155); // 15th of 31
        // Fourteen rivals score above 155 (160 to 290), so the player is 15th. A top-scores
        // request for 50 of the 31 entries gets 25.
        libActivity.onlineRetrieveLeaderboardTopScores("g_many", 50, false, false, 1);
        libActivity.onlineRetrieveLeaderboardScoresAroundPlayer("g_many", 5, false, false, 2);
        libActivity.onlineRetrieveLeaderboardScoresAroundPlayer("g_many", 50, false, false, 4);
        idle();
        assertEquals(25, entries(4).size());
        assertTrue(EngineLog.lines().contains("nativeLeaderboardFinished(true, 4)"));
        assertEquals(25, entries(1).size());
        // Each entry's rank is the text between '(' and the first comma. Five entries around the
        // player at 15 give ranks 13 to 17.
        assertEquals(Arrays.asList("13", "14", "15", "16", "17"),
                entries(2).stream().map(line -> line.substring(line.indexOf('(') + 1, line.indexOf(','))).collect(Collectors.toList()));
        assertTrue(EngineLog.lines().contains("nativeLeaderboardAddEntry(15, \"Local player\", 155, true, 2)"));

        start("gamecircle");
        LeaderboardsClient board = AmazonGamesClient.getInstance().getLeaderboardsClient();
        for (int i = 0; i < 120; i++) {
            board.submitScore(new com.amazon.ags.api.player.Player("a" + i, "Rival " + i), "a_many", i);
        }
        // GameCircle stops at a different limit: 120 scores with 500 asked for give 100 entries.
        libActivity.onlineRetrieveLeaderboardTopScores("a_many", 500, false, false, 3);
        idle();
        assertEquals(100, entries(3).size());
    }

    private static libActivity start(String provider)
    {
        // Launch, choose the provider and idle, so setup and sign-in have finished. The returned
        // activity serves as the context for the second client.
        libActivity activity = EngineLog.launch(null).get();
        libActivity.onlineSetupLeaderboardsAchievements(provider);
        idle();
        return activity;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(libActivity activity, String action, int requestCode)
    {
        // getNextStartedActivityForResult removes the intent it returns, so successive calls check
        // successive screens.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static String overlay(String title)
    {
        // Idles first so a dialog posted to the main looper is showing before it is read.
        idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, dialog.getTitle().toString());
        return dialog.getMessage().toString();
    }

    private static List<String> entries(int requestID)
    {
        // A line belongs to a query when it ends with ", id)" for that request id.
        return EngineLog.lines().stream().filter(line -> line.startsWith("nativeLeaderboardAddEntry(") && line.endsWith(", " + requestID + ")"))
                .collect(Collectors.toList());
    }
}
