/*
 * Hosts the game's GL surface and routes input to the engine. Key events, and joystick move
 * events, that the static input manager on libActivity claims go to it and are consumed; every
 * other event falls back to the platform's handling. The nested renderer runs on GLSurfaceView's
 * GL thread and calls the native surface and render entry points. System UI flags may be changed
 * from any thread, but they are applied through runOnUiThread, because view methods belong on the
 * UI thread.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view that the game draws into. Its renderer drives the game: each frame runs
 * libActivity.update(), the engine's frame, then the frame cap. The system UI mode that the engine
 * asks for is kept here and applied again on every updateUI(), since Android drops it on touch.
 */
public class EngineGLSurfaceView extends GLSurfaceView
{
    private libActivity activity_;
    private EngineRenderer renderer_;
    /**
     * dimUI_ can be switched on and off through setDimUI, but immersive_ only ever becomes true in
     * this class.
     */
    private boolean dimUI_ = false;
    private boolean immersive_ = false;

    public EngineGLSurfaceView(Context context, libActivity activity, boolean useGL2)
    {
        super(context);
        activity_ = activity;
        // setEGLContextClientVersion has to come before setRenderer, which starts the GL thread;
        // GLSurfaceView throws if it is called after.
        if (useGL2) {
            setEGLContextClientVersion(2);
        }
        // When the context is not preserved, GLSurfaceView may drop it on pause, so
        // onSurfaceCreated runs again on resume and the native side has to rebuild its GL objects
        // there.
        setPreserveEGLContextOnPause(libActivity.canPreserveGLcontext());
        renderer_ = new EngineRenderer(activity);
        setRenderer(renderer_);
        // the view takes the keys, so game keys reach the input manager
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public EngineRenderer GetRenderer()
    {
        return renderer_;
    }

    public void updateUI()
    {
        // The flags are rebuilt from scratch on each call, so clearing dimUI_ drops LOW_PROFILE.
        // For example, dim on and immersive off gives VISIBLE | LOW_PROFILE, and VISIBLE adds no
        // bits.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (dimUI_) {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if (immersive_) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The call is skipped when the view already carries exactly these flags.
        if (getSystemUiVisibility() != flags) {
            setSystemUiVisibility(flags);
        }
    }

    public void setDimUI(boolean dim)
    {
        dimUI_ = dim;
        applyOnUiThread();
    }

    public void changeToFullscreenImmersive()
    {
        immersive_ = true;
        applyOnUiThread();
    }

    /**
     * The flag changes at once on the caller's thread, but it is applied only when the posted
     * runnable runs. Two quick calls post two runnables, and each one reads the latest flags.
     */
    private void applyOnUiThread()
    {
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                updateUI();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When inputManager_ is null, every key goes to the default GLSurfaceView handling.
        InputManager inputManager = libActivity.inputManager_;
        if (inputManager != null && inputManager.isGameKey(keyCode, event)) {
            inputManager.keyDown(keyCode, event);
            // Returning true consumes the key, so the activity's own onKeyDown does not also
            // receive it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        InputManager inputManager = libActivity.inputManager_;
        if (inputManager != null && inputManager.isGameKey(keyCode, event)) {
            inputManager.keyUp(keyCode, event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        InputManager inputManager = libActivity.inputManager_;
        // The mask test requires all bits of SOURCE_JOYSTICK; button and hover events from the
        // same device fall through.
        if (inputManager != null && (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            inputManager.handleControllerEvent(event);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Being static, the renderer holds no reference to the view. Its callbacks ignore the gl and
     * config arguments, so they also work when called with null.
     */
    public static class EngineRenderer implements GLSurfaceView.Renderer
    {
        private libActivity activity_;

        EngineRenderer(libActivity activity)
        {
            activity_ = activity;
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            nativeSurfaceCreated();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            nativeSurfaceChanged(width, height);
        }

        /**
         * This order is kept on every frame. Sleeping on the GL thread after rendering delays the
         * next onDrawFrame, and that is what limits the frame rate.
         */
        public void onDrawFrame(GL10 gl)
        {
            activity_.update();
            nativeRender();
            activity_.sleepIfFrameCapped();
        }

        /**
         * Uploads the bitmap to a new GL texture, on the thread that holds the GL context, and
         * returns the texture's id.
         */
        public int convertBitmapToGLTexture(Bitmap bitmap)
        {
            // This works only while the GL context is current, that is, from the renderer's
            // callbacks or from a queueEvent runnable. glGenTextures writes the single new id into
            // textureIds[0].
            int[] textureIds = new int[1];
            GLES20.glGenTextures(1, textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The internal format comes from the bitmap's own config, with mip level 0 and border
            // 0. The bitmap is not recycled here, and the texture stays bound to GL_TEXTURE_2D
            // after the method returns.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            return textureIds[0];
        }
    }

    /**
     * These are called only from the renderer callbacks above, so they always run on the GL
     * thread.
     */
    private static native void nativeSurfaceCreated();
    private static native void nativeSurfaceChanged(int width, int height);
    private static native void nativeRender();
}
