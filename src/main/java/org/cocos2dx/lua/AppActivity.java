package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ms.sdk.ActivityLifecycleDispatcher;
import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.syroren.application.HummerApplication;
import com.syroren.crashlytics.FBCrashlytics;
import com.syroren.deeplink.HummerDeeplink;
import com.syroren.notification.NoticeMgr;
import com.syroren.purchase.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: starts every part of the Java side, hands the activity's lifecycle to the
 * ad SDK, and answers Lua through the engine's bridge.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * Seconds, set from Lua. Back in front after a longer stay in the background than this, the
     * game restarts; 0 never restarts it.
     */
    public static int rebootTime = 0;

    /** elapsedRealtime when the activity went to the background; 0 while in front. */
    private long backgroundSince;

    /** Calls the retained Lua function with the value, on the GL thread. */
    public static void callLuaFunction(final int functionId, final String value) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, value);
            }
        });
    }

    /**
     * Sends {"event":..., "data":...} to the Lua function, the envelope the Lua bridges answer
     * with; nothing is sent while no function is registered (0). "data" is stored as a string, so
     * JSON payloads reach Lua as an encoded string inside the envelope.
     */
    public static void callLuaEvent(int functionId, String event, String data) {
        if (functionId == 0) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", event);
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callLuaFunction(functionId, obj.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HummerApplication.tryLoadHolaAnalysis(this);
        Purchase.init();
        NoticeMgr.getInstance().init(this);
        FBCrashlytics.initFirebaseUserId();
        HummerDeeplink.getInstance().setUri(getIntent().getData());
        MsSDK.init(this, new MsSdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.i(TAG, "ad SDK initialised");
            }
        });
        ActivityLifecycleDispatcher.onCreate(this);
        callAppsFlyer("onCreate");
        callAppsFlyer("callBackWhenEnd");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        HummerDeeplink.getInstance().setUri(intent.getData());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleDispatcher.onStart(this);
        if (backgroundSince > 0 && rebootTime > 0
                && SystemClock.elapsedRealtime() - backgroundSince > rebootTime * 1000L) {
            backgroundSince = 0;
            reboot();
            return;
        }
        backgroundSince = 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifecycleDispatcher.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleDispatcher.onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleDispatcher.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        backgroundSince = SystemClock.elapsedRealtime();
        NoticeMgr.getInstance().onAppActivityStop(this);
        ActivityLifecycleDispatcher.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleDispatcher.onDestroy(this);
        Purchase.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleDispatcher.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Purchase.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Starts the game anew in a fresh task. */
    private void reboot() {
        Log.i(TAG, "background stay longer than " + rebootTime + " s: restarting");
        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The AppsFlyer module is optional, so it is reached by name, as HummerApplication does. */
    private static void callAppsFlyer(String method) {
        try {
            Class c = Class.forName("com.syroren.appsflyer.HummerAppsFlyer");
            Object instance = c.getMethod("getInstance").invoke(null);
            c.getMethod(method).invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
