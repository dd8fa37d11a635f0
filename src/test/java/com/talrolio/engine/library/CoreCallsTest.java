/*
 * Tests the engine-facing calls of libActivity, mostly static and imported statically, each one
 * after EngineLog.launch has started the activity. Inputs come from Robolectric shadows of system
 * services, a local HTTP server, assets, and the default locale and time zone; tests set the
 * locale and zone and then put them back. Outputs are read from dialogs, started intents, overlay
 * views, shadow logs and the native calls that EngineLog records in order. Tests that compare
 * EngineLog lines look only at the last line, at lines after a saved index, or at lines after
 * EngineLog.clear.
 */
package com.talrolio.engine.library;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.talrolio.engine.library.libActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core calls that the engine makes on libActivity after launch. */
@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest
{
    @Test
    public void alertButtonsReachTheEngineAsOptionsAndToastIsAModalAlert()
    {
        libActivity activity = EngineLog.launch(null).get();
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE};
        // The negative, neutral and positive buttons are options 0, 1 and 2; each pass shows a new
        // alert and clicks one button.
        for (int option = 0; option < 3; option++) {
            launchAlertWithThreeOptions("Quit?", "Leave the level?", "No", "Later", "Yes");
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[option]).performClick();
            assertTrue(EngineLog.await("nativeHandleAlertOption(" + option + ")"));
        }
        activity.launchToast("Game saved");
        // A toast shows as a non-cancelable alert with an OK button in the negative place.
        AlertDialog toast = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game saved", shadowOf(toast).getMessage());
        assertFalse(shadowOf(toast).isCancelable());
        assertEquals("OK", toast.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void deviceFactsComeFromTheDevice()
    {
        Context context = EngineLog.launch(null).get().getApplicationContext();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = (300L << 20) + 5;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Free memory is reported in whole megabytes, rounded down: (300 << 20) + 5 bytes is
        // 314572805, which divided by 1048576 gives 300.
        assertEquals(300, getAvailableMemory());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The language comes as a three-letter code and the country as a two-letter code, deu and
        // DE for Germany; the default locale is put back right after.
        assertEquals("deu DE", getLanguageString() + " " + getCountryString());
        Locale.setDefault(locale);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.other";
        shadowOf(context.getPackageManager()).installPackage(installed);
        assertTrue(isAppInstalled("com.example.other"));
        assertFalse(isAppInstalled("com.example.missing"));
        assertTrue(isNetworkAvailable());
        // The shadow starts with an active network; removing it turns the answer false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(isNetworkAvailable());
        assertTrue(isUsingGL2() && canPreserveGLcontext() && canUseMipmaps());
        assertFalse(shouldUseSoundPoolForSounds() || isXperia() || xperiaAreXOkeysSwapped());
    }

    @Test
    public void webCallsReadALocalServerAndStartTheirIntents() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            // A length of 0 means chunked transfer until close; paths other than /news get the
            // server's 404.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("first line\nsecond line\n".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            libActivity activity = EngineLog.launch(null).get();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as installing does
            assertTrue(canOpenFileAtURL(base + "/news"));
            assertFalse(canOpenFileAtURL(base + "/missing"));
            // Each line read is followed by one space, so the two lines become one string with a
            // trailing space; a missing page gives an empty string.
            assertEquals("first line second line ", readStringFromFileAtURL(base + "/news"));
            assertEquals("", readStringFromFileAtURL(base + "/missing"));
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
            // Without the INTERNET permission, even the existing page can't be opened.
            assertFalse(canOpenFileAtURL(base + "/news"));

            openURL(base + "/news");
            Intent view = shadowOf(activity).getNextStartedActivity();
            // openURL starts a VIEW intent with the URL as its data.
            assertEquals(Intent.ACTION_VIEW + " " + base + "/news", view.getAction() + " " + view.getDataString());
            shareText("My score", "I scored 100");
            // shareText starts a chooser, and the SEND intent carrying the text sits in the
            // chooser's EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND + " I scored 100", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop(0);
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void datesUseTheEnginesConventions()
    {
        EngineLog.launch(null);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Timestamps are in seconds and are formatted in the default time zone in force at the
        // moment of the call, so the second zone's offset of five and a half hours shows in its
        // result.
        String date = readableDateFromTimeStamp(1500000000L);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String local = readableDateFromTimeStamp(1234567890L);
        // The zone is restored before any assertion, so a failure can't leave it changed for later
        // tests.
        TimeZone.setDefault(zone);
        assertEquals("Jul 14, 2017, 02:40:00", date);
        assertEquals("Feb 14, 2009, 05:01:30", local);
        Date now = new Date();
        // Year, month and day follow Date's deprecated getters: years are counted since 1900 and
        // months from 0.
        assertEquals(now.getYear(), getCurrentYear());
        assertEquals(now.getMonth(), getCurrentMonth());
        assertEquals(now.getDate(), getCurrentDayOfMonth());
        // A two-second delta covers the time between the two reads.
        assertEquals(now.getTime() / 1000, getTimeStamp(), 2);
        assertTrue(readableCurrentDate().contains(String.valueOf(1900 + now.getYear())));
    }

    @Test
    public void telemetryReachesTheAnalyticsAgent()
    {
        EngineLog.launch(null);
        telemetryStart("APIKEY1");
        telemetryEvent("level_start");
        telemetryEventKeyValue("level_end", "score", "42");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FlurryAgent");
        assertEquals("init APIKEY1 for com.talrolio.engine.library", logged.get(0).msg);
        assertTrue(logged.get(1).msg.endsWith(" for APIKEY1: level_start"));
        assertTrue(logged.get(2).msg.endsWith(" for APIKEY1: level_end {score=42}"));
    }

    @Test
    public void filesGoBetweenAssetsPrivateStorageAndTheEngine()
    {
        libActivity activity = EngineLog.launch(null).get();
        // Only the lines recorded after this point are compared below.
        int start = EngineLog.lines().size();
        assertTrue(openAsset("sample.txt"));
        assertFalse(openAsset("missing.txt"));
        assertTrue(savePlayerDataAsset("save.dat"));
        File saved = activity.getFileStreamPath("save.dat");
        assertEquals(20, saved.length());
        File renamed = activity.getFileStreamPath("renamed.dat");
        // Rename takes full paths, while open and delete take file names.
        assertTrue(renamePlayerDataAsset(saved.getPath(), renamed.getPath()));
        assertTrue(openPlayerDataAsset("renamed.dat"));
        // Opening an asset or a player file passes its bytes and length to nativeIFStream, and a
        // missing asset records nothing; saving asks the engine for the size, then fills a buffer
        // of that size.
        assertEquals(List.of("nativeIFStream(byte[20], 20)", "nativeOFStreamSize() -> 20", "nativeOFStreamRead(byte[20])",
                "nativeIFStream(byte[20], 20)"), EngineLog.lines().subList(start, EngineLog.lines().size()));
        assertTrue(deletePlayerDataAsset("renamed.dat"));
        assertFalse(renamed.exists() || saved.exists());
    }

    @Test
    public void texturesReachTheEngineAndTheRenderer() throws Exception
    {
        libActivity activity = EngineLog.launch(null).get();
        byte[] png = activity.getAssets().open("sample.png").readAllBytes();
        // 0xffff0000 twice, 0x800000ff and a faint 0x10375a9b, kept unpremultiplied: 4 bytes per pixel
        assertTrue(convertLoadedTextureToPixels(png));
        assertEquals("nativeTextureData(int[4] sum=11009350554, 2, 2, 4)", EngineLog.lines().get(EngineLog.lines().size() - 1));
        assertTrue(createTextureFromString("Score 100", "bold", 24));
        // (name), bytes, sum, width, height, texture width, texture height
        String[] text = EngineLog.lines().get(EngineLog.lines().size() - 1).split("[^0-9]+");
        // The texture's bytes are its width times its height times 4; for example, 128 by 32 needs
        // 16384.
        assertEquals(Integer.parseInt(text[5]) * Integer.parseInt(text[6]) * 4, Integer.parseInt(text[1]));
        assertTrue(Integer.parseInt(text[5]) > 8);
        for (int side = 0; side < 2; side++) { // the smallest power of two from 8 that holds the text
            // Each side needs at least 8: text 100 wide gets 128, since 64 < 100 <= 128, and text
            // 5 high gets 8.
            int least = Math.max(8, Integer.parseInt(text[3 + side])), texture = Integer.parseInt(text[5 + side]);
            assertTrue(Integer.bitCount(texture) == 1 && texture >= least && texture / 2 < least);
        }
        int[] dimensions = new int[2];
        // The call returns a texture id above 0 and writes the image's width and height into the
        // array.
        assertTrue(convertLoadedTextureToGLTexture(0, png, dimensions) > 0);
        assertArrayEquals(new int[] {2, 2}, dimensions);
    }

    @Test
    public void webViewAndProgressWheelComeAndGoInTheOverlay()
    {
        RelativeLayout overlay = EngineLog.launch(null).get().getRelativeParentLayout();
        startWebView("http://127.0.0.1/help", 10, 20, 30, 40);
        // The web view is added as the overlay's first child, and endWebView removes it.
        assertTrue(overlay.getChildAt(0) instanceof WebView);
        endWebView();
        assertEquals(0, overlay.getChildCount());
        showProgressWheel(true);
        showProgressWheel(true);
        // Showing the wheel twice still leaves one ProgressBar, and hiding it removes it.
        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
        showProgressWheel(false);
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void systemUiFlagsAreSetAndKeptByTheTimer()
    {
        EngineGLSurfaceView view = EngineLog.launch(null).get().getSurfaceView();
        systemUILowProfile(true);
        // Low profile alone gives just its own flag; switching to immersive adds the
        // hide-navigation, fullscreen and sticky flags and keeps low profile.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
        systemChangeToFullscreenImmersive();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int flags = view.getSystemUiVisibility();
        assertEquals(immersive | View.SYSTEM_UI_FLAG_LOW_PROFILE, flags & (immersive | View.SYSTEM_UI_FLAG_LOW_PROFILE));
        view.setSystemUiVisibility(0); // as Android does when the screen is touched
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Within 500 ms the timer sets the same flags again after they were cleared.
        assertEquals(flags, view.getSystemUiVisibility());
        systemUILowProfile(false);
        // Turning low profile off clears only that bit from the restored flags.
        assertEquals(flags & ~View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
    }

    @Test
    public void rotationReachesTheEngineInDegrees()
    {
        libActivity activity = EngineLog.launch(null).get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity.setupOrientationCheck();
        // gravity along the device's x axis: turned a quarter clockwise
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.81f, 0, 0}).build());
        assertTrue(EngineLog.lines().contains("nativeSetOrientationDegrees(90)"));
    }

    @Test
    public void missingTextFontOrFileAnswersFalseAndAnEmptyStreamSavesNothing()
    {
        libActivity activity = EngineLog.launch(null).get();
        EngineLog.clear();
        assertFalse(createTextureFromString("no font", null, 10));
        assertFalse(createTextureFromString(null, "serif", 10));
        // A null font or a null text answers false before any native call is made.
        assertTrue(EngineLog.lines().isEmpty());
        assertFalse(openPlayerDataAsset("never.dat"));
        // Deleting a file that doesn't exist still answers true.
        assertTrue(deletePlayerDataAsset("never.dat"));
        nativeIFStream(new byte[0], 0);
        assertTrue(savePlayerDataAsset("empty.dat"));
        // After nativeIFStream is given zero bytes, saving writes no file, yet the call still
        // answers true.
        assertFalse(activity.getFileStreamPath("empty.dat").exists());
    }
}
