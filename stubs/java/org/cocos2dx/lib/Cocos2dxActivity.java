/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): a plain Activity whose
 * "GL surface" is a plain view, and whose GL thread is the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(glSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /** The engine's GL thread is the UI thread here. */
    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
