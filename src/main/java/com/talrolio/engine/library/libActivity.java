/*
 * Runs a native game engine inside one Android activity. It loads the native libraries, fixes
 * orientation and fullscreen, builds the GL surface with an overlay layout on top, and exposes
 * many static entry points that forward to the audio, input, purchase, online and advert managers
 * or to platform services. Most state is static (activity_, GLView_, the managers, the overlay
 * views), so every static method acts on the instance that onCreate last stored, and it falls back
 * to a default result when its manager is null. Lifecycle callbacks pause and resume the managers,
 * the GL view and a 500 ms UI timer, and window focus, more than onResume, decides when the game
 * resumes. sleepIfFrameCapped and update share lastTimeCount_ for frame timing, and assets, player
 * files, bitmaps and rendered text reach native code as byte or int arrays.
 */
package com.talrolio.engine.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All of its static fields are overwritten in onCreate, so a second instance of the activity
 * replaces the first one's view pointer, managers and activity_ reference.
 */
public class libActivity extends Activity
{
    static {
        // Runs once when the class is loaded, so the native methods declared below are bound
        // before onCreate calls nativeInit; ogg and vorbis are loaded ahead of game_library.
        System.loadLibrary("ogg");
        System.loadLibrary("vorbis");
        
        System.loadLibrary("game_library");
    }
    
	/**
	 * Assigned in onCreate and not cleared anywhere in this class. The static helpers dereference
	 * it without a null check, so they depend on onCreate having run at least once.
	 */
	private static libActivity activity_ = null;
    /**
     * Static so that the static wrappers can reach the view. onCreate and onDestroy null it, and
     * createGLViewIfNeeded builds it lazily on the first resume.
     */
    private static EngineGLSurfaceView GLView_= null;
    /**
     * When true, the locale, date, memory, Xperia, URL-opening and rename helpers skip their
     * platform calls and return an empty string, zero or false instead.
     */
    private static boolean minimizeJavaCalls_ = false;
    
    /**
     * The handler is created while the activity is being constructed, so its posts run on that
     * thread's looper, which is the UI thread for an activity.
     */
    private Handler updateTimeHandler_ = new Handler();
    // refreshes the GL view's UI every 500ms while the timer runs
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (GLView_ != null) {
                GLView_.updateUI();
            }
            // The task reposts itself, so a single startTimer keeps it repeating every 500 ms
            // until stopTimer removes the pending post.
            updateTimeHandler_.postDelayed(this, 500);
        }
    };
    /**
     * Wall-clock milliseconds of the last update call, or of onCreate before the first update. It
     * is the reference point for both timePassed_ and the frame cap.
     */
    private long lastTimeCount_;
    /**
     * Seconds between the last two update calls; for example, 16 ms between calls gives 0.016f.
     */
    protected float timePassed_;
    /**
     * Lets onResume resume the game only when the window already has focus; otherwise the resume
     * is left to onWindowFocusChanged when focus arrives.
     */
    private boolean windowHasFocus_ = true;
    OrientationEventListener orientationListener_ = null;
    /**
     * -1 means no orientation is forced. onCreate always sets one of the two sensor constants, and
     * the value is reapplied on restart, pause, resume and focus gain.
     */
    private static int requiredScreenOrientation_ = -1;
    
    /**
     * Frames-per-second cap; a value of 0 or less turns sleepIfFrameCapped into a no-op.
     */
    private static int frameRateLock_;
     
    // library classes
    static AudioSystem audioSystem_ = null;
    public static PurchaseManager purchaseManager_ = null;
    static OnlineManager onlineManager_ = null;
    static WebView webView_ = null;
    static InputManager inputManager_ = null;
    private static AdvertManager advertManager_ = null;
    /**
     * A full-screen layout placed over the GL view. The web view and progress wheel are attached
     * to it, and both are skipped while it is still null.
     */
    static RelativeLayout matchParentLayout_ = null;
    private static ProgressBar progressBar_ = null;
    private static boolean userRequestedQuit_;
    private static final String TAG = "engine_library";
    /**
     * Set only when the device model check in onCreate matches.
     */
    private static boolean amazonStreambox_ = false;

    RelativeLayout getRelativeParentLayout()
    {
        return matchParentLayout_;
    }
    
    boolean isAmazonStreambox()
    {
        return amazonStreambox_;
    }
    
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        // template essentials
        Log.i(TAG, "onCreate " + getIntent() + " this=" + this);
        super.onCreate(savedInstanceState);
        // Statics survive when the activity is recreated in the same process, so each one is reset
        // here before it is used again.
        activity_ = this;
        userRequestedQuit_ = false;
        windowHasFocus_ = true;
        // Clearing the view pointer makes createGLViewIfNeeded build a fresh surface bound to this
        // instance.
        GLView_ = null;
        // Starting the clock here makes the first update measure the time since creation.
        lastTimeCount_ = System.currentTimeMillis();
        frameRateLock_ = 0;
        
        // user onCreate set-up, native code etc...
        nativeInit();
        Bundle extras = getIntent().getExtras();
        nativePassFlags("");
        Log.v(TAG, "Model = " + Build.MODEL);
        Log.v(TAG, "SDK_INT = " + Build.VERSION.SDK_INT);
        // The model check takes precedence: on a matching model only the streambox flag is sent,
        // and the ANDROID_FLAGS intent extra is ignored.
        if (Build.MODEL.contains("bueller") || Build.MODEL.contains("AFT")) {
            nativePassFlags("AMAZONSTREAMBOX_VERSION");
            amazonStreambox_ = true;
        } else if (extras != null) {
            String flags = extras.getString("ANDROID_FLAGS");
            if (flags != null) {
                nativePassFlags(flags);
            }
        }
        requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Native code is asked only after nativeInit has run; portrait is the default when it
        // answers false.
        if (nativeDoesPreferLandscape()) {
            requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;            
        }
        if (requiredScreenOrientation_ >= 0) {
            setRequestedOrientation(requiredScreenOrientation_);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These options are kept for convertLoadedTextureToPixels. Before KitKat the
        // inPremultiplied option does not exist, so on those versions decoded pixels stay
        // premultiplied by alpha.
        bitmapOptionsNonPremult_ = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmapOptionsNonPremult_.inPremultiplied = false;
        }
        
        // initialise managers
        audioSystem_ = new AudioSystem(this, this);
        Log.i(TAG, "audioSystem created");
        inputManager_ = new InputManager(this, this);
        Log.i(TAG, "inputManager created");
        // setup runs right after construction, before the remaining managers are created.
        inputManager_.setup();
        purchaseManager_ = new PurchaseManager(this, this);
        Log.i(TAG, "purchaseManager created");
        onlineManager_ = new OnlineManager(this, this);
        Log.i(TAG, "onlineManager created");
        advertManager_ = new AdvertManager(this, this);
        Log.i(TAG, "onCreate complete");
    }
    
    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new one. Flags are
        // read only in onCreate, so ANDROID_FLAGS on a new intent are not passed on.
        setIntent(intent);
    }
    
    EngineGLSurfaceView getSurfaceView()
    {
        return GLView_;
    }
    
    /**
     * Sends each reading in degrees to native code: 0 to 359, or ORIENTATION_UNKNOWN (-1) when the
     * device lies flat. Without a usable sensor the listener is created but never enabled, and
     * onDestroy disables it.
     */
    public void setupOrientationCheck()
    {
        orientationListener_ = new OrientationEventListener(this) {
            public void onOrientationChanged(int orientationDegrees) {
                nativeSetOrientationDegrees(orientationDegrees);
            }
        };
        if (orientationListener_.canDetectOrientation()) {
            orientationListener_.enable();
        }
    }
    
    public void startTimer()
    {
        // Removing first keeps a single chain of posts running when startTimer is called
        // repeatedly, as happens when both onResume and a focus gain resume the game.
        updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
        updateTimeHandler_.postDelayed(mUpdateTimeTask, 500);
    }
    
    public void stopTimer()
    {
        updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
    }
    
    /**
     * Static so it can be set without an instance. Any value of 0 or less removes the cap.
     */
    public static void setFrameRateLock(int fpsCap)
    {
    	frameRateLock_ = fpsCap;
    }
    
    /**
     * Sleeps out the rest of the frame budget, measured from the last update call, so it belongs
     * before update in each frame. Example: a cap of 30 gives 1000/30 = 33 ms; if 10 ms have
     * passed, it sleeps 33 - 10 - 3 = 20 ms.
     */
    public void sleepIfFrameCapped()
    {
    	if (frameRateLock_ > 0) {
            int minTimePerFrame = 1000 / frameRateLock_;
        	long currentTickCount = System.currentTimeMillis();
            long ticksPassed = currentTickCount - lastTimeCount_;
        	if (ticksPassed < minTimePerFrame) {
            	int frameRateCorrection = 3; // wake up slightly before the frame is due
        		// When the frame is already within 3 ms of its budget, this result is zero or
        		// negative and no sleep happens.
        		int maxSleepTicks = minTimePerFrame - (int)ticksPassed - frameRateCorrection;
        		if (maxSleepTicks > 0) {
        			long endTickCount = currentTickCount + maxSleepTicks;
        			// Sleeps in 1 ms steps and rereads the clock each time, so the wait ends close
        			// to endTickCount even when a single sleep overshoots. An interrupt ends the
        			// wait early.
        			while (currentTickCount < endTickCount) {
						try {
                            Thread.sleep(1);
                            currentTickCount = System.currentTimeMillis();
                        } catch (InterruptedException e) {
                            return;
                        }
        			}
        		}
    		}
    	}
    }
    
    /**
     * Records the frame time before anything else, so timePassed_ is already current when the
     * advert manager receives it.
     */
    public void update()
    {
        long currentTimeCount = System.currentTimeMillis();
        timePassed_ = (currentTimeCount - lastTimeCount_) / 1000.0f;
        lastTimeCount_ = currentTimeCount;
        // The quit flag is checked here, so exitGame takes effect on the next update, and no input
        // is polled or advert ticked on that frame.
        if (userRequestedQuit_) {
            Log.i(TAG, "Finish");
            this.finish();
        } else {
            if (inputManager_ != null) {
                inputManager_.poll();
            }
            if (advertManager_ != null) {
                advertManager_.tick(timePassed_);
            }
        }
    }

    /**
     * Runs on every resume but builds only once per activity instance, because onCreate clears
     * GLView_.
     */
    void createGLViewIfNeeded()
    {
        if (GLView_ == null) {
            Log.i(TAG, "creating engingGLSurfaceView");
            
            // setup GLSurfaceView
            GLView_ = new EngineGLSurfaceView(this, this, isUsingGL2());
            // Keeping the surface out of the top layer leaves room for the overlay layout, added
            // next, to draw above the GL content.
            GLView_.setZOrderOnTop(false);
            setContentView(GLView_);

            // overlay layout for web view, progress wheel etc.
            matchParentLayout_ = new RelativeLayout(activity_);
            RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            matchParentLayout_.setLayoutParams(overlayLayoutParams);
            // addContentView adds the overlay on top of the GL view that setContentView installed,
            // rather than replacing it.
            activity_.getWindow().addContentView(matchParentLayout_, overlayLayoutParams);

            Log.i(TAG, "createGLViewIfNeeded completed");
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The requested orientation is reapplied on restart, pause, resume and focus gain so the
        // forced sensor orientation stays in effect through each transition.
        if (requiredScreenOrientation_ >= 0) {
            setRequestedOrientation(requiredScreenOrientation_);
        }
    }
    
    /**
     * Reached from both onPause and focus loss, so it can run twice in a row; stopping the timer
     * and pausing the GL view again leaves the same state.
     */
    protected void pauseGameInternal()
    {
        Log.i(TAG, "pauseGameInternal");
        stopTimer();
        if (GLView_ != null) {
            GLView_.onPause();
        }
        Log.i(TAG, "Finished pauseGameInternal");
    }
    
    /**
     * Builds the GL view the first time it is called, then resumes rendering and the UI timer.
     */
    protected void resumeGameInternal()
    {
        Log.i(TAG, "resumeGameInternal");
        createGLViewIfNeeded();
        if (GLView_ != null) {
            GLView_.onResume();
        }
        startTimer();
    }
    
    /**
     * The managers are paused first, then the game, and super.onPause is called last.
     */
    @Override   
    protected void onPause()
    {
        Log.i(TAG, "onPause");
        if (requiredScreenOrientation_ >= 0) {
            Log.i(TAG, "setRequestedOrientation");
            setRequestedOrientation(requiredScreenOrientation_);
            Log.i(TAG, "after setRequestedOrientation");
        }
        if (inputManager_ != null) {
            inputManager_.pause();
        }
        if (onlineManager_ != null) {
            onlineManager_.pause();
        }
        if (advertManager_ != null) {
            advertManager_.pause();
        }

        Log.i(TAG, "pausing from onPause");
        pauseGameInternal();
        super.onPause();
    }
    
    @Override   
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i(TAG, "onWindowFocusChanged " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (requiredScreenOrientation_ >= 0) {
                setRequestedOrientation(requiredScreenOrientation_);
            }
            // Focus gain is what resumes the game when onResume ran while the window did not have
            // focus.
            resumeGameInternal();
        } else {
            Log.i(TAG, "pausing game from windowFocusChanged");
            pauseGameInternal();
        }
        // Stored after acting on it so that a later onResume can tell whether the window already
        // has focus.
        windowHasFocus_ = hasFocus;
    }
    
    @Override   
    protected void onResume()
    {
        Log.i(TAG, "onResume ");
        super.onResume();
        if (requiredScreenOrientation_ >= 0) {
            setRequestedOrientation(requiredScreenOrientation_);
        }
        // Without focus the GL view stays paused here; onWindowFocusChanged resumes it once focus
        // arrives.
        if (windowHasFocus_) {
            resumeGameInternal();
        }
        if (inputManager_ != null) {
            inputManager_.resume();
        }
        if (advertManager_ != null) {
            advertManager_.resume();
        }
        if (purchaseManager_ != null) {
            // The purchase manager is told about the resume after input and adverts, whether or
            // not the game itself resumed.
            purchaseManager_.unpaused();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        // Disabling the listener first stops orientation readings from reaching native code after
        // nativeDone.
        if (orientationListener_ != null) {
           orientationListener_.disable();
        }
        nativeDone();
        // Clearing the view pointer makes runOnRenderThread and the static view helpers no-ops
        // from here on.
        GLView_ = null;

        if (purchaseManager_ != null) {
            purchaseManager_.close();
        }

        if (onlineManager_ != null) {
            onlineManager_.close();
        }

        if (inputManager_ != null) {
            inputManager_.close();
        }

        super.onDestroy();
    }
    
    /**
     * Hands the runnable to the GL thread's queue. With no GL view the runnable is silently
     * dropped.
     */
    public void runOnRenderThread(final Runnable r) {
        if (GLView_ != null) {
            GLView_.queueEvent(r);
        }
    }
    
    /**
     * The purchase manager gets the first chance at the result; super sees it only if the purchase
     * manager did not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
        Intent data) {
        
        boolean handled = false;
        
        if (purchaseManager_ != null) {
            handled = purchaseManager_.onActivityResult(requestCode, resultCode, data);
        }
        
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        
        // The online manager receives every result, including ones the purchase manager already
        // handled.
        if (onlineManager_ != null) {
            onlineManager_.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Back presses go first to the advert manager, then to native code, and reach the platform
     * default, which closes the activity, only when neither one claims them.
     */
    public void onBackPressed() {
        boolean backHandled = false;
        if (advertManager_ != null) {
            backHandled = advertManager_.onBackPressed();
        }
        if (!backHandled) {
            backHandled = nativeHandleBack();
            if (!backHandled) {
                super.onBackPressed();
            }
        }
    }
    
    /**
     * Only sets a flag; update calls finish on its next run.
     */
    public static void exitGame() {
        // call back from native code
        userRequestedQuit_ = true;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // returns false when native code has handled the menu
        return !nativeHandleMenu();
    }
    
    /**
     * Does nothing until the GL view exists.
     */
    public static void systemUILowProfile(boolean lowProfile) {
        if (GLView_ != null) {
            GLView_.setDimUI(lowProfile);
        }
    }
    
    public static void systemChangeToFullscreenImmersive() {
        if (GLView_ != null) {
            GLView_.changeToFullscreenImmersive();
        }        
    }
    
    /**
     * API 11 (Honeycomb) and later report true; canPreserveGLcontext uses the same threshold.
     */
    public static boolean isUsingGL2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }
    
    public static boolean canPreserveGLcontext() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        return false;
    }
    
    public static boolean canUseMipmaps() {
        return true;
    }
    
	/**
	 * Returns true only below API 21 (Lollipop).
	 */
	public static boolean shouldUseSoundPoolForSounds() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
	    return true;
	}
    
    // NATIVE CODE 
    private native void nativeInit();
    public native void nativeDone();
    private native void nativePassFlags(String flags);
    private native void nativeSetOrientationDegrees(int orientationDegrees);
    private native boolean nativeDoesPreferLandscape();
    private native boolean nativeHandleBack();
    private native boolean nativeHandleMenu();
                               
    // AUDIO SYSTEM    
    public static boolean musicPlay(String fname, boolean looping) {
        // Each audio wrapper forwards to audioSystem_; when it is null, the wrapper does nothing
        // or returns false or 0.
        boolean result = false;
        if (audioSystem_ != null) {
            result = audioSystem_.musicPlay(fname, looping);
        }
        return result;
    }
    
    public static void musicPause() {
        if (audioSystem_ != null) {
            audioSystem_.musicPause();
        }
    }
    
    public static void musicResume() {
        if (audioSystem_ != null) {
            audioSystem_.musicResume();
        }
    }
    
    public static void musicStop() {
        if (audioSystem_ != null) {
            audioSystem_.musicStop();
        }
    }
    
    public static void musicVolume(float m) {
        if (audioSystem_ != null) {
               audioSystem_.musicVolume(m);
        }
    }
    
    public static int soundLoad(String fname, int maxSimultaneous) { 
        // Returns 0 when no audio system exists.
        int result = 0;
        if (audioSystem_ != null) {
               result = audioSystem_.soundLoad(fname, maxSimultaneous);
        }
        return result;
    }
    
    public static void soundUnload(int soundID) { 
        if (audioSystem_ != null) {
               audioSystem_.soundUnload(soundID);
        }
    }
    
    public static int soundPlay(int soundID, float volume, float pitch) { 
        int result = 0;
        if (audioSystem_ != null) {
               result = audioSystem_.soundPlay(soundID, volume, pitch);
        }
        return result;
    }
    
    public static void soundStop(int streamID) { 
        if (audioSystem_ != null) {
               audioSystem_.soundStop(streamID);
        }
    }
    
    public static void soundVolume(int streamID, float volume) { 
        if (audioSystem_ != null) {
               audioSystem_.soundVolume(streamID, volume);
        }
    }
    
    public static boolean voicePlay(String fname, boolean looping) {
        boolean result = false;
        if (audioSystem_ != null) {
            result = audioSystem_.voicePlay(fname, looping);
        }
        return result;
    }
    
    public static void voiceStop() {
        if (audioSystem_ != null) {
            audioSystem_.voiceStop();
        }
    }
    
    public static void voicePause() {
        if (audioSystem_ != null) {
            audioSystem_.voicePause();
        }
    }
    
    public static void voiceResume() {
        if (audioSystem_ != null) {
            audioSystem_.voiceResume();
        }
    }
    
    public static void voiceVolume(float m) {
        if (audioSystem_ != null) {
               audioSystem_.voiceVolume(m);
        }
    }
    
    public static boolean videoPlay(String fname) {
        boolean result = false;
        if (audioSystem_ != null) {
               result = audioSystem_.videoPlay(fname);
        }
        return result;
    }

    public static boolean enableVisualizer(boolean enable) {
        boolean result = false;
        if (audioSystem_ != null) {
            result = audioSystem_.enableVisualizer(enable);
        }
        return result;
    }

    // ASSET SYSTEM
    public static native void nativeIFStream(byte [] data, int size);
    public static native int nativeOFStreamSize();
    public static native void nativeOFStreamRead(byte [] data);
    /**
     * bytesPerPixel reports only whether alpha is present; pixelData always holds one packed ARGB
     * int per pixel.
     */
    public static native void nativeTextureData(int [] pixelData, int width, int height, int bytesPerPixel);
    public static native boolean nativeTextureFromStringCallback(byte [] pixelData, int width, int height, int texWidth, int texHeight);
    
    /**
     * Reads a file from the APK assets into one buffer sized by available() and hands it to native
     * code through nativeIFStream. On failure the name is logged, false is returned, and native
     * code receives nothing.
     */
    public static boolean openAsset(String fname)
    {
        boolean result = true;
        AssetManager am = activity_.getAssets();
        try {
            
            InputStream is = am.open(fname);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            
            nativeIFStream(buffer, size);
        } catch (IOException e) {
            Log.v(TAG, "openAsset fail " + fname);
            result = false;
        }

        return result;
    }

    /**
     * Reads from the app's private files directory. Any IOException, including a missing file,
     * returns false without logging and without calling native code.
     */
    public static boolean openPlayerDataAsset(String fname)
    {
        boolean result = false;
        try {
            FileInputStream is = activity_.openFileInput(fname);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            
            nativeIFStream(buffer, size);
            result = true;
        } catch (IOException e) {
        }
        return result;
    }
    
    /**
     * Asks native code for the size of its output stream, copies the bytes out, then writes them
     * to the app's private files directory.
     */
    public static boolean savePlayerDataAsset(String fname)
    {
        boolean result = true;
        try {
            int size = nativeOFStreamSize();
            // A size of 0 writes nothing and still returns true, so any existing file keeps its
            // contents.
            if (size > 0) {
                byte[] buffer = new byte[size];
                nativeOFStreamRead(buffer);
                
                // MODE_PRIVATE truncates and overwrites an existing file of the same name.
                FileOutputStream os = activity_.openFileOutput(fname, MODE_PRIVATE);
                try {
                    os.write(buffer);
                    os.flush();
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            Log.v(TAG, "savePlayerDataAsset fail");
            result = false;
        }
        return result;
    }
    
    /**
     * Both names are used as given by java.io.File, not resolved against the private files
     * directory like the other player-data methods.
     */
    public static boolean renamePlayerDataAsset(String filenameOld, String filenameNew)
    {
        boolean result = false;
        
        if (!minimizeJavaCalls_) {
            Log.v(TAG, "renamePlayerDataAsset " + filenameOld + " " + filenameNew);
            
            File from = new File(filenameOld);
            from.setWritable(true);        
            File to = new File(filenameNew);
            to.setWritable(true);
            
            result = from.renameTo(to);
        }

        return result;
    }
    
    /**
     * Success means the file no longer exists afterwards, so deleting a name that was never there
     * also returns true.
     */
    public static boolean deletePlayerDataAsset(String filename)
    {
        activity_.deleteFile(filename);
        return !activity_.getFileStreamPath(filename).exists();
    }
    
    /**
     * Decodes the image with the non-premultiplied options and passes one int per pixel to native
     * code. For example, a 64x32 image gives a 2048-int array.
     */
    public static boolean convertLoadedTextureToPixels(byte[] imageData)
    {
        boolean result = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bitmapOptionsNonPremult_);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) { // unsupported bitmap format
        }
        if (width > 0 && height > 0) {
            int [] dataIn = new int[width * height];
            bitmap.getPixels(dataIn, 0, width, 0, 0, width, height);
            // 4 bytes per pixel is reported when the bitmap has alpha, otherwise 3.
            nativeTextureData(dataIn, width, height, (bitmap.hasAlpha() ? 4 : 3));
            result = true;
        }
        return result;
    }
    
    /**
     * Writes width and height into outDimensions[0] and [1] before the GL conversion. This path
     * decodes with default options and requires a live GL view.
     */
    public static int convertLoadedTextureToGLTexture(int textureIndex, byte[] imageData, int [] outDimensions)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        outDimensions[0] = bitmap.getWidth(); 
        outDimensions[1] = bitmap.getHeight(); 
        return GLView_.GetRenderer().convertBitmapToGLTexture(bitmap);
    }
    
    // details of library systems    
    public static void openURL(final String url) {
        // The view intent is started on the UI thread, so this can be called from any thread.
        if (!minimizeJavaCalls_) { 
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity_.startActivity(i);
                }
            });
        }
    }
    
    /**
     * Returns the ISO 639-2 three-letter code of the default locale, such as "eng".
     */
    public static String getLanguageString() {
        String result = "";
        if (!minimizeJavaCalls_) {
            Log.v(TAG, "User Language = " + Locale.getDefault().getISO3Language());
            result = Locale.getDefault().getISO3Language();
        }
        return result;
    }

    /**
     * Returns the ISO 3166 two-letter country code of the default locale, such as "GB". It can be
     * empty when the locale has no country.
     */
    public static String getCountryString() {
        String result = "";
        if (!minimizeJavaCalls_) {
            Log.v(TAG, "User country = " + Locale.getDefault().getCountry());
            result = Locale.getDefault().getCountry();
        }
        return result;
    }
    
    public static boolean isXperia() {
        boolean result = false;
        if (!minimizeJavaCalls_) {
            // Delegates to a static InputManager check, so this works even before the managers
            // exist.
            result = InputManager.isXperia();
        }
        return result;
    }
    
    public static boolean xperiaAreXOkeysSwapped() {
        boolean result = false;
        if (!minimizeJavaCalls_) {
            result = InputManager.xperiaAreXOkeysSwapped();
        }
        return result;
    }
    
    // WEB WINDOW

    public static void startWebView(final String url, final float leftMargin, final float topMargin, final float rightMargin, final float bottomMargin)
    {
        // Everything runs on the UI thread. Nothing happens until createGLViewIfNeeded has created
        // the overlay layout.
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                if (matchParentLayout_ != null) {
                    webView_ = new WebView(activity_);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The float margins are truncated to whole pixels; for example, 12.7 becomes
                    // 12.
                    layoutParams.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
                    matchParentLayout_.addView(webView_, layoutParams);
                    // The page starts at 85 percent scale.
                    webView_.setInitialScale(85);
                    webView_.loadUrl(url);
                    webView_.setWebViewClient(new WebViewClient(){
                        // This loads the URL in the same view and returns true, so the view does
                        // not load it a second time.
                        public boolean shouldOverrideUrlLoading(WebView view, String url){
                            // keep navigation inside this web view
                            view.loadUrl(url);
                            return true;
                        }
                    });
                }
            }
        });
    }
    
    public static void endWebView() {
        // Posted to the UI thread, so it runs after any earlier startWebView post from the same
        // thread.
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                if (webView_ != null) {
                    if (matchParentLayout_ != null) {
                        matchParentLayout_.removeView(webView_);
                    }
                    // Destroyed only after it has been removed from the layout; the field is
                    // cleared so another call does nothing.
                    webView_.destroy();
                    webView_ = null;
                }
            }
        });
    }
    
    // PURCHASES
    public static boolean purchaseIsSupported() {
        // Each purchase wrapper forwards to purchaseManager_; with no manager, it does nothing or
        // returns false or an empty string.
        boolean result = false;
        if (purchaseManager_ != null) {
            result = purchaseManager_.isPurchaseSupported();
        }
        return result;
    }
    
    public static void purchaseStart(String serviceName, String appPubKey) {
        if (purchaseManager_ != null) {
            purchaseManager_.start(serviceName, appPubKey);
        }
    }
    
    public static void purchaseItem(String itemName) {
        if (purchaseManager_ != null) {
            purchaseManager_.purchase(itemName);
        }
    }
    
    public static void purchaseRestoreMissingPurchases() {
        if (purchaseManager_ != null) {
            purchaseManager_.restoreMissingPurchases();
        }
    }
    
    public static void purchaseConsumeItem(String itemName) {
        if (purchaseManager_ != null) {
            purchaseManager_.consumeItem(itemName);
        }
    }
    
    public static void purchaseClearItemList() {
        if (purchaseManager_ != null) {
            purchaseManager_.clearItemList();
        }
    }
    
    public static void purchaseAddItemToList(String itemName) {
        if (purchaseManager_ != null) {
            purchaseManager_.addItemToList(itemName);
        }
    }
    
    public static boolean purchaseQueryItemListDetails() {
        boolean result = false;
        if (purchaseManager_ != null) {
            result = purchaseManager_.queryItemListDetails();
        }
        return result;
    }
    
    public static String purchaseGetItemPrice(String itemName) {
        String result = "";
        if (purchaseManager_ != null) {
            result = purchaseManager_.getItemPrice(itemName);
        }
        return result;
    }
    
    // ONLINE SYSTEMS
    public static void onlineSetupLeaderboardsAchievements(String providerType) {
        if (onlineManager_ != null) {
            onlineManager_.start(providerType);
        }
    }
    
	public static String onlineGetCurrentLeaderboardsAchievementsProvider() {
        if (onlineManager_ != null) {
            // With no manager, this returns the four-letter string "null", not a null reference.
            return onlineManager_.getCurrentLeaderboardsAchievementsProvider();
        }
        return "null";
	}
    
    public static boolean onlineAreLeaderboardsAchievementsSupported() {
        // Each online wrapper forwards to onlineManager_; with no manager, it does nothing or
        // returns false.
        boolean result = false;
        if (onlineManager_ != null) {
            result = onlineManager_.areLeaderboardsAchievementsSupported();
        }
        return result;
    }

    public static boolean onlineHasUserAcceptedProviderTerms() {
        boolean result = false;
        if (onlineManager_ != null) {
            result = onlineManager_.hasUserAcceptedProviderTerms();
        }
        return result;
    }
    
    public static void onlineAskUserToAcceptProviderTerms() {
        if (onlineManager_ != null) {
            onlineManager_.askUserToAcceptProviderTerms();
        }
    }
    
    public static void onlineShowLeaderboards() {
        if (onlineManager_ != null) {
            onlineManager_.showLeaderboards();
        }
    }
    
    public static void onlineShowLeaderboard(String leaderboardID) {
        if (onlineManager_ != null) {
            onlineManager_.showLeaderboard(leaderboardID);
        }
    }
    
    public static void onlineSetLeaderboardScore(String leaderboardID, int score) {
        if (onlineManager_ != null) {
                onlineManager_.setLeaderboardScore(leaderboardID, score);
        }
    }
    
    public static void onlineShowAchievements() {
        if (onlineManager_ != null) {
                onlineManager_.showAchievements();
        }
    }
    
    public static void onlineUnlockAchievement(String achievementID) {
        if (onlineManager_ != null) {
                onlineManager_.unlockAchievement(achievementID);
        }
    }
    
    public static void onlineRetrieveLeaderboardTopScores(String leaderboardID, int maxResults, boolean socialOnly, boolean timeSpanAllOrToday, int callbackID) {
        if (onlineManager_ != null) {
                onlineManager_.retrieveLeaderboardTopScores(leaderboardID, maxResults, socialOnly, timeSpanAllOrToday, callbackID);
        }
    }
    
    public static void onlineRetrieveLeaderboardScoresAroundPlayer(String leaderboardID, int maxResults, boolean socialOnly, boolean timeSpanAllOrToday, int callbackID) {
        if (onlineManager_ != null) {
                onlineManager_.retrieveLeaderboardScoresAroundPlayer(leaderboardID, maxResults, socialOnly, timeSpanAllOrToday, callbackID);
        }
    }
    
    public static void onlineSetSignInMessages(String signedInMessage, String signingOutMessage, String errorMessage) {
        if (onlineManager_ != null) {
            onlineManager_.setSignInMessages(signedInMessage, signingOutMessage, errorMessage);
        }
    }

    public static boolean onlineIsSignedIn() {
        boolean result = false;
        if (onlineManager_ != null) {
            result = onlineManager_.isSignedIn();
        }
        return result;
    }
    
    public static void onlineSignIn(boolean explicitUserRequest) {
        if (onlineManager_ != null) {
            onlineManager_.signIn(explicitUserRequest);
        }
    }
    
    public static void onlineSignOut() {
        if (onlineManager_ != null) {
            onlineManager_.signOut();
        }
    }

    public static String onlineGetSignedInUsername() {
        // As with the provider name, the fallback is the string "null". With a manager, its value
        // is returned unchanged.
        String result = "null";
        if (onlineManager_ != null) {
            return onlineManager_.getSignedInUsername();
        }
        return result;
    }
    
    public static boolean onlineLoadFromCloud(String saveID) {
        boolean result = false;
        if (onlineManager_ != null) {
            result = onlineManager_.loadFromCloud(saveID);
        }
        return result;
    }
        
    public static void onlineSaveToCloud(String saveData, String saveName, String saveDescription) {
        if (onlineManager_ != null) {
            onlineManager_.saveToCloud(saveData, saveName, saveDescription);
        }
    }
        
    public static boolean onlineAnyExternalCloudChanges() {
        boolean result = false;
        if (onlineManager_ != null) {
            result = onlineManager_.anyExternalCloudChanges();
        }
        return result;
    }
    
    public static void onlinePreferAchievementNotificationsAtTop() {
        if (onlineManager_ != null) {
            onlineManager_.preferAchievementNotificationsAtTop();
        }
    }
    
    public static void onlinePreferAchievementNotificationsAtBottom() {
        if (onlineManager_ != null) {
            onlineManager_.preferAchievementNotificationsAtBottom();
        }
    }
    
    public static void shareText(final String subjectText, final String messageText) { 
        // Opens the system chooser, titled "Share", for a plain-text send with a subject and body.
        // It runs on the UI thread.
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Sharing " + messageText);
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND); 
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, messageText); 
                activity_.startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
    }
    
    public static void showProgressWheel(boolean show)
    {
        // Both branches post to the UI thread, so a show followed by a hide from the same thread
        // run in that order.
        if (show) {
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    // Only one wheel exists at a time: a second show is ignored while one is
                    // attached, and nothing is added before the overlay layout exists.
                    if (progressBar_ == null && matchParentLayout_ != null) {
                        progressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleLarge);
                        progressBar_.setIndeterminate(true);
                        // A fixed 150 by 150 pixel size, centred in the overlay.
                        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(150, 150);
                        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
                        matchParentLayout_.addView(progressBar_, progressBarParams);
                    }
                }
            });
        } else {
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressBar_ != null) {
                        if (matchParentLayout_ != null) {
                            matchParentLayout_.removeView(progressBar_);
                        }
                        // The field is cleared even when the overlay is gone, so a later show can
                        // create a new wheel.
                        progressBar_ = null;
                    }
                }
            });
        }
    }
    
    /**
     * Shows, on the calling thread, an alert dialog that cannot be cancelled and has a single OK
     * button that closes it.
     */
    public void launchToast(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setCancelable(false)
               .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        builder.show();
    }
    
    /**
     * Builds a three-button dialog on the UI thread. The chosen button is reported to native code
     * as 0 (negative), 1 (neutral) or 2 (positive).
     */
    public static void launchAlertWithThreeOptions(final String title, final String body, final String buttonANegative, final String buttonBNeutral, final String buttonCPositive)
    {
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
                builder.setTitle(title);
                builder.setMessage(body);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // The choice reaches native code on the GL thread through
                        // runOnRenderThread; if there is no GL view at that moment, the choice is
                        // dropped.
                        activity_.runOnRenderThread(new Runnable() {
                            public void run() {
                                if (id == AlertDialog.BUTTON_NEGATIVE) {
                                    nativeHandleAlertOption(0);
                                } else if (id == AlertDialog.BUTTON_NEUTRAL) {
                                    nativeHandleAlertOption(1);
                                } else if (id == AlertDialog.BUTTON_POSITIVE) {
                                    nativeHandleAlertOption(2);
                                }
                            }
                        });
                    }
                };
                builder.setNegativeButton(buttonANegative, dialogClickListener);
                builder.setNeutralButton(buttonBNeutral, dialogClickListener);
                builder.setPositiveButton(buttonCPositive, dialogClickListener);
                builder.show();
            }
        });
    }
    
    private static native void nativeHandleAlertOption(int option);

    /**
     * Returns available memory in whole megabytes. For example, 1610612736 bytes / 1048576 = 1536.
     * The result is capped at Integer.MAX_VALUE before the cast.
     */
    public static int getAvailableMemory() {
        int result = 0;
        if (!minimizeJavaCalls_) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity_.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableMegs = mi.availMem / 1048576L;
            result = (int)Math.min(Integer.MAX_VALUE, availableMegs);
        }
        return result;
    }
    
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = activity_.getPackageManager();
        boolean app_installed = false;
        try {
            // Only the success or failure of the lookup matters; NameNotFoundException means the
            // package is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isNetworkAvailable() {
        // Unlike most wrappers, this defaults to true when there is no online manager.
        boolean result = true;
        if (onlineManager_ != null) {
            result = onlineManager_.isNetworkAvailable();
        }
        return result;
    }
    
    /**
     * Counts a URL as openable only when the app holds INTERNET permission and a connection can be
     * made and its input stream opened. A malformed URL or any I/O error gives false.
     */
    public static boolean canOpenFileAtURL(String url) {
        boolean result = false;
        String permission = "android.permission.INTERNET";
        int res = activity_.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            try {
                URL urlSource = new URL(url);
                URLConnection urlConnection = urlSource.openConnection();
                // The connection runs on the calling thread, so the call blocks until it succeeds
                // or fails.
                urlConnection.connect();
                urlConnection.getInputStream().close();
                result = true;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
        }
        return result;
    }
    
    /**
     * Joins every line of the response with a trailing space, so "a\nb" becomes "a b ". A read
     * error keeps the text gathered so far, and a bad URL or failed open returns an empty string.
     */
    public static String readStringFromFileAtURL(String url) {
        String strResult = new String();
        try {
            URL urlSource = new URL(url);
            BufferedReader in = new BufferedReader(new InputStreamReader(urlSource.openStream()));
            try {
                while (true) {
                    String str = in.readLine();
                    if (str == null) {
                        break;
                    } else {
                        strResult += str;
                        strResult += " ";
                    }
                }
            } catch (IOException e) {
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return strResult;
    }
    
    // APP ADVERTS
    static void advertSetupBanners(String networkType, String advertUnitID, boolean largeBanner)
    {
        // Each advert wrapper does nothing while advertManager_ is null; isInterstitialLoaded then
        // reports false.
        if (advertManager_ != null) {
            Log.i(TAG, "AdvertSetupBanners");
            advertManager_.setupBanners(networkType, advertUnitID, largeBanner);
        }
    }
    
    static void advertStopBanners()
    {
        if (advertManager_ != null) {
            advertManager_.stopBanners();
        }
    }
    
    static void advertSetBannerArea(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom)
    {
        if (advertManager_ != null) {
            Log.i(TAG, "AdvertSetBannerArea");
            advertManager_.setBannerArea(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
    
    static void advertShowBanner()
    {
        if (advertManager_ != null) {
            advertManager_.showBanner();
        }
    }

    static void advertHideBanner()
    {
        if (advertManager_ != null) {
            advertManager_.hideBanner();
        }
    }
    
    static void advertRefreshBanner()
    {
        if (advertManager_ != null) {
            advertManager_.refreshBanner();
        }
    }

    static void advertSetupInterstitials(String networkType, String advertUnitID, String advertUnitAppID)
    {
        if (advertManager_ != null) {
            advertManager_.setupInterstitials(networkType, advertUnitID, advertUnitAppID);
        }
    }

    static void advertStopInterstitials()
    {
        if (advertManager_ != null) {
            advertManager_.stopInterstitials();
        }
    }
    
    static void advertRequestInterstitial()
    {
        if (advertManager_ != null) {
            advertManager_.requestInterstitial();
        }
    }
    
    static boolean advertIsInterstitialLoaded()
    {
        boolean result = false;
        if (advertManager_ != null) {
            result = advertManager_.isInterstitialLoaded();
        }
        return result;
    }
    
    static void advertShowInterstitial()
    {
        if (advertManager_ != null) {
            advertManager_.showInterstitial();
        }
    }
    
    static void advertSetupVideos(String networkType, String advertUnitID)
    {
        if (advertManager_ != null) {
            advertManager_.setupVideos(networkType, advertUnitID);
        }
    }
    
    static void advertStopVideos()
    {
        if (advertManager_ != null) {
            advertManager_.stopVideos();
        }
    }
    
    static void advertPlayVideo(boolean incentivized)
    {
        if (advertManager_ != null) {
            advertManager_.playVideo(incentivized);
        }
    }
    
    // TIME STAMP
    static long getTimeStamp()
    {
        // Unix time in whole seconds, the unit that readableDateFromTimeStamp expects.
        return System.currentTimeMillis()/1000;
    }
    
    static String readableDateFromTimeStamp(long timeStamp)
    {
        String result = "";
        if (!minimizeJavaCalls_) {
            try{
                Calendar calendar = Calendar.getInstance();
                // The seconds are turned into milliseconds and shown in the device's time zone,
                // with the month abbreviated in the default locale. Any exception leaves the empty
                // string.
                calendar.setTimeInMillis(timeStamp * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, HH:mm:ss");
                result = sdf.format(calendar.getTime());
            }catch (Exception e) {
            }
        }
        return result;
    }
    
    static int getCurrentYear() {
        int result = 0;
        // The value uses the same convention as tm_year in C's struct tm.
        if (!minimizeJavaCalls_) {
            // this is actually how many years elapsed since 1900
            result = Calendar.getInstance().get(Calendar.YEAR) - 1900;
        }
        return result;
    }
    
    static int getCurrentMonth() {
        int result = 0;
        if (!minimizeJavaCalls_) {
            // Jan = 0, Dec = 11 in this implementation
            result = Calendar.getInstance().get(Calendar.MONTH);
        }
        return result;
    }
    
    static int getCurrentDayOfMonth() {
        int result = 0;
        if (!minimizeJavaCalls_) {
            // The day of the month is 1-based, unlike the month.
            result = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        return result;
    }
    
    static String readableCurrentDate() {
        String result = "";
        if (!minimizeJavaCalls_) {
            // Uses the default locale's medium date-time style.
            result = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        }
        return result;
    }

    // FLURRY
    public static void telemetryStart(String telemetryID) {
        // Logging is turned off before init; init depends on activity_ having been set by
        // onCreate.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(activity_, telemetryID);
    }
    
    public static void telemetryEvent(String telemetryEvent) {
        FlurryAgent.logEvent(telemetryEvent);
    }
    
    public static void telemetryEventKeyValue(String telemetryEvent, String telemetryKeyName, String telemetryKeyValue) {
        Map<String, String> map = new HashMap<String, String>();
        // Each event carries exactly one key-value parameter.
        map.put(telemetryKeyName, telemetryKeyValue);
        FlurryAgent.logEvent(telemetryEvent, map);
    }

    // global 'private statics' of convenience
    private static BitmapFactory.Options bitmapOptionsNonPremult_ = null;
    
    /**
     * Draws the string in white onto a power-of-two bitmap and passes the RGBA bytes to native
     * code with both the text size and the texture size. Any exception, including a null
     * font_name, is logged and returns false.
     */
    public static boolean createTextureFromString(String str, String font_name, float font_size)
    {
        boolean result = false;
        try {
            Rect bounds = new Rect();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Typeface font = Typeface.DEFAULT;
            
            // Only "bold" and "serif" are recognised; any other name keeps the default typeface.
            if (font_name.compareTo("bold") == 0) {
                font = Typeface.DEFAULT_BOLD;
            } else {
                if (font_name.compareTo("serif") == 0) {
                    font = Typeface.SERIF;
                }
            }
            
            paint.setTypeface(font);
            paint.setTextSize(font_size);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
         
            paint.getTextBounds(str, 0, str.length(), bounds);
            
            // The width is measured from x = 0 to the right edge of the ink, so it includes any
            // left bearing; the height is the ink's top-to-bottom extent.
            int width = bounds.right;
            int height = bounds.height();
            int tex_width = 8;
            int tex_height = 8;
            
            // Each side doubles from 8 until it covers the text. For example, a width of 100 goes
            // 8, 16, 32, 64, 128.
            while (width > tex_width) {
                tex_width *= 2;
            }
            
            while (height > tex_height) {
                tex_height *= 2;
            }
            Bitmap bitmap = Bitmap.createBitmap(tex_width, tex_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The baseline is placed at -bounds.top so the tallest glyph touches row 0.
            canvas.drawText(str, 0, 0-bounds.top, paint);
            // Four bytes per pixel matches ARGB_8888, so copyPixelsToBuffer fills the buffer
            // exactly.
            ByteBuffer bb = ByteBuffer.allocate(tex_width*tex_height*4);
            bitmap.copyPixelsToBuffer(bb);
            // The bitmap is recycled only after its pixels have been copied into the byte buffer.
            bitmap.recycle();
            result = nativeTextureFromStringCallback(bb.array(), width, height, tex_width, tex_height);
        }
        catch (Exception e) {
            
            Log.e(TAG, "getStringTexture failed.\n" + e.toString());
        }
        return result;
    }
}
