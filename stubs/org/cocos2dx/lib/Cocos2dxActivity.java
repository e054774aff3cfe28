// Stand-in for cocos2d-x's Cocos2dxActivity (plain stand-in): hosts the game screen's Java side; the native game is not loaded (no System.loadLibrary).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private final Handler main = new Handler(Looper.getMainLooper());
    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    // There is no GL thread here: the runnable runs later on the main thread. A call into the
    // native game (not loaded) is dropped.
    public void runOnGLThread(final Runnable runnable) {
        // Stock cocos2d-x queues the runnable on the surface view's GL render thread, not on the
        // main looper.
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (UnsatisfiedLinkError e) {
                    Log.w(TAG, "native game not loaded: " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Cocos2dxHelper.stopAllEffects();
        super.onDestroy();
    }
}
