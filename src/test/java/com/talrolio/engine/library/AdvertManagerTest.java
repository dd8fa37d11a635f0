/*
 * Drives libActivity's static advert calls under Robolectric after EngineLog.launch has started an
 * activity. Results are judged by the banner view in the relative parent layout, by log lines
 * counted per tag, and by the native callbacks that EngineLog records as text. Each test sets a
 * provider up before it shows or requests an ad, and a second interstitial setup adds the provider
 * used when the first fails. Work posted to the main thread only runs when a test drains the
 * looper, either directly or after one rendered frame.
 */
package com.talrolio.engine.library;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners (AdMob, Amazon), interstitials (AdMob, Chartboost), videos (Vungle). */
@RunWith(RobolectricTestRunner.class)
public class AdvertManagerTest
{
    @Test
    public void admobBannerLoadsIntoTheBannerAreaFadesInAndOutAndStops()
    {
        libActivity activity = EngineLog.launch(null).get();
        libActivity.advertSetBannerArea(10, 20, 30, 40);
        libActivity.advertSetupBanners("admob", "banner-unit", false);
        libActivity.advertShowBanner();
        // The banner is looked for only after one rendered frame and a drained looper; 16 ms
        // stands for about one frame at 60 frames per second.
        frameAfter(activity, 16);
        AdView banner = (AdView) bannerIn(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The four area values land as the left, top, right and bottom margins, in that order.
        assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin});
        assertArrayEquals(new float[] {0, 1}, fade(banner), 0);

        libActivity.advertRefreshBanner();
        idle();
        // There are two onAdLoaded lines, one from the first show and one from the refresh, and
        // the same view stays in the layout: a refresh reloads in place instead of adding a second
        // banner.
        assertEquals(2, logCount("advertProviderAdmob", "Banner onAdLoaded"));
        assertTrue(banner == bannerIn(activity));

        libActivity.advertHideBanner();
        libActivity.advertShowBanner(); // within the second that the fade-out takes: the banner stays
        frameAfter(activity, 16);
        // Reference equality shows that the fading banner was kept, not removed and replaced by a
        // new one.
        assertTrue(banner == bannerIn(activity));

        libActivity.advertHideBanner();
        idle(); // runs the fade (the looper's clock follows the animation frames) and the removal a second later
        assertArrayEquals(new float[] {1, 0}, fade(banner), 0);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(bannerIn(activity));

        libActivity.advertStopBanners();
        libActivity.advertShowBanner();
        frameAfter(activity, 16);
        // The two onAdLoaded lines already needed two load starts, so a count still at two means
        // the show after advertStopBanners started no load.
        assertEquals(2, logCount("advertProviderAdmob", "Start to load banner ad"));
    }

    @Test
    public void failedBannerLoadIsRetriedByTheFrameTickFiveSecondsLater()
    {
        libActivity activity = EngineLog.launch(null).get();
        libActivity.advertSetupBanners("admob", "", true);
        libActivity.advertShowBanner();
        frameAfter(activity, 16);
        assertEquals(1, logCount("advertProviderAdmob", "banner onAdFailedToLoad"));
        // frameAfter sets each frame's elapsed time, so the retry delay adds up across frames:
        // 4000 ms leaves the count at one, and a further 1000 ms brings the total to 5000 ms and
        // starts the second load.
        frameAfter(activity, 4000);
        assertEquals(1, logCount("advertProviderAdmob", "Start to load banner ad"));
        frameAfter(activity, 1000);
        assertEquals(2, logCount("advertProviderAdmob", "Start to load banner ad"));
        assertEquals(2, logCount("advertProviderAdmob", "banner onAdFailedToLoad"));
        assertNull(bannerIn(activity));
    }

    @Test
    public void amazonBannerRefusesAnEmptyKeyThenLoadsIntoTheAreaAndHides()
    {
        libActivity activity = EngineLog.launch(null).get();
        libActivity.advertSetBannerArea(0, 400, 0, 0);
        libActivity.advertSetupBanners("amazon", "", false);
        idle();
        assertNull(bannerIn(activity));

        libActivity.advertSetupBanners("amazon", "app-key", false);
        libActivity.advertShowBanner();
        idle();
        AdLayout banner = (AdLayout) bannerIn(activity);
        assertEquals(400, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        assertArrayEquals(new float[] {0, 1}, fade(banner), 0);

        libActivity.advertHideBanner();
        libActivity.advertShowBanner(); // within the second that the fade-out takes: the banner stays
        idle();
        assertTrue(banner == bannerIn(activity));

        libActivity.advertHideBanner();
        idle();
        assertArrayEquals(new float[] {1, 0}, fade(banner), 0);
        assertNull(bannerIn(activity));

        // The Amazon banner keeps VISIBLE after its fade-out, unlike the AdMob one, and a refresh
        // after hiding must not put it back in the layout.
        libActivity.advertRefreshBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(bannerIn(activity));
    }

    @Test
    public void admobInterstitialLoadsShowsAndClosesThroughTheEngine()
    {
        EngineLog.launch(null);
        libActivity.advertSetupInterstitials("admob", "interstitial-unit", "");
        // The second setup call adds Chartboost as the provider to use when the first fails; the
        // loaded flag stays false until a request has loaded.
        libActivity.advertSetupInterstitials("chartboost", "app-id", "signature");
        assertFalse(libActivity.advertIsInterstitialLoaded());
        libActivity.advertRequestInterstitial();
        assertTrue(EngineLog.await("nativeInterstitialLoadResponse(true)"));
        assertTrue(libActivity.advertIsInterstitialLoaded());

        libActivity.advertShowInterstitial();
        assertTrue(EngineLog.await("nativeInterstitialStartingToDisplayResponse()"));
        Dialog ad = ShadowDialog.getLatestDialog();
        // Back on the ad dialog closes it, and the engine hears this as a close; the loaded flag
        // drops, so another request is needed before the next show.
        ad.onBackPressed();
        assertTrue(EngineLog.await("nativeInterstitialClosedResponse()"));
        assertFalse(ad.isShowing());
        assertFalse(libActivity.advertIsInterstitialLoaded());
    }

    @Test
    public void failedPrimaryFallsBackToChartboostWhichHearsBackAndPause()
    {
        ActivityController<libActivity> controller = EngineLog.launch(null);
        libActivity activity = controller.get();
        libActivity.advertSetupInterstitials("admob", "", "");
        libActivity.advertSetupInterstitials("chartboost", "app-id", "signature");
        libActivity.advertRequestInterstitial();
        assertTrue(EngineLog.await("nativeInterstitialLoadResponse(true)"));
        // The AdMob failure is not passed on: the engine hears only the fallback's success.
        assertFalse(EngineLog.lines().contains("nativeInterstitialLoadResponse(false)"));
        assertTrue(libActivity.advertIsInterstitialLoaded());

        libActivity.advertShowInterstitial();
        assertTrue(EngineLog.await("nativeInterstitialStartingToDisplayResponse()"));
        pressBack(activity);
        // The first Back is taken by the showing Chartboost ad, which closes; it neither reaches
        // nativeHandleBack nor finishes the activity.
        assertTrue(EngineLog.lines().contains("nativeInterstitialClosedResponse()"));
        assertFalse(EngineLog.lines().contains("nativeHandleBack() -> false"));
        assertFalse(activity.isFinishing());

        pressBack(activity);
        // With no ad showing, the second Back goes to the engine, which is recorded as answering
        // false.
        assertTrue(EngineLog.lines().contains("nativeHandleBack() -> false"));
        controller.pause().resume();
        // Pausing and resuming the activity once are each passed on to Chartboost exactly once.
        assertEquals(1, logCount("advertManager", "pause Chartboost"));
        assertEquals(1, logCount("advertManager", "resumeChartboost"));
    }

    @Test
    public void failureReachesTheEngineOnlyWhenTheSecondaryFailsToo()
    {
        EngineLog.launch(null);
        libActivity.advertSetupInterstitials("admob", "", "");
        libActivity.advertSetupInterstitials("chartboost", "", "");
        libActivity.advertRequestInterstitial();
        assertTrue(EngineLog.await("nativeInterstitialLoadResponse(false)"));
        // There is exactly one load response line: the primary's failure adds none, and only the
        // secondary's failure reports false.
        assertEquals(1, EngineLog.lines().stream().filter(line -> line.startsWith("nativeInterstitialLoadResponse")).count());
        assertFalse(libActivity.advertIsInterstitialLoaded());
    }

    @Test
    public void vungleVideoIsCachedPlaysCompletesAndClosesThroughTheEngine()
    {
        EngineLog.launch(null);
        libActivity.advertSetupVideos("vungle", "app-id");
        assertTrue(EngineLog.await("nativeVideoCachedResponse()"));
        libActivity.advertPlayVideo(true);
        assertTrue(EngineLog.await("nativeVideoStartingResponse()"));
        // Fifteen seconds of looper time let the video reach its end, so completion comes before
        // the close that Back triggers.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        List<String> lines = EngineLog.lines();
        // indexOf gives -1 for a missing line, so the first check also fails when completion is
        // missing, and the second fails when the close is missing.
        assertTrue(lines.indexOf("nativeVideoStartingResponse()") < lines.indexOf("nativeVideoCompletedResponse()"));
        assertTrue(lines.indexOf("nativeVideoCompletedResponse()") < lines.indexOf("nativeVideoClosedResponse(true)"));
    }

    @Test
    public void vungleWithoutAnAppIdReportsTheVideoClosedUnsuccessfully()
    {
        EngineLog.launch(null);
        libActivity.advertSetupVideos("vungle", "");
        // Without an app id no video is cached or started, and the play call ends in an
        // unsuccessful close.
        libActivity.advertPlayVideo(false);
        assertTrue(EngineLog.await("nativeVideoClosedResponse(false)"));
        assertFalse(EngineLog.lines().contains("nativeVideoCachedResponse()"));
        assertFalse(EngineLog.lines().contains("nativeVideoStartingResponse()"));
    }

    /** Renders a frame as if the previous one was the given time ago. */
    private static void frameAfter(libActivity activity, long millis)
    {
        // lastTimeCount_ holds the previous frame's wall-clock time; backdating it by millis makes
        // the next frame see that much elapsed time.
        ReflectionHelpers.setField(activity, "lastTimeCount_", System.currentTimeMillis() - millis);
        // The frame is drawn on the test thread with no GL object; idle then runs whatever the
        // frame posted to the main thread.
        activity.getSurfaceView().GetRenderer().onDrawFrame(null);
        idle();
    }

    private static View bannerIn(libActivity activity)
    {
        ViewGroup layout = activity.getRelativeParentLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView || layout.getChildAt(i) instanceof AdLayout) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    /** The alpha at the start and at the end of the view's fade. */
    private static float[] fade(View view)
    {
        Animation animation = view.getAnimation();
        Transformation start = new Transformation();
        Transformation end = new Transformation();
        // An animation's start time is negative until it starts, so Math.max samples time 0 in
        // that case; the second sample, at start plus duration, is the end of the fade.
        animation.getTransformation(Math.max(0, animation.getStartTime()), start);
        animation.getTransformation(animation.getStartTime() + animation.getDuration(), end);
        return new float[] {start.getAlpha(), end.getAlpha()};
    }

    private static long logCount(String tag, String message)
    {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    private static void pressBack(libActivity activity)
    {
        // Both halves of a key press are sent, down then up, as a real Back press delivers them;
        // idle lets the posted handling run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
