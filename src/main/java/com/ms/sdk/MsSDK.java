/*
 * Public SDK entry point that initializes once, tracks the current Activity and application
 * Context, and forwards privacy status reads and writes to PrivacyManager. init sets the inherited
 * initialized flag, stores the contexts, starts app info collection and then runs setUpSdk, which
 * fills shared request parameters, creates the lifecycle listener list and starts online config.
 * Ad classes call setCurrentActivity from their constructors, so getContext returns the most
 * recently created ad's Activity while it is still alive.
 */
package com.ms.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ms.sdk.config.SdkSwitch;
import com.ms.sdk.internal.init.SdkInitManager;
import com.ms.sdk.lifecycle.MoPubLifecycleListener;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.ContextUtil;
import com.openup.common.core.constant.Constants;
import com.openup.common.core.util.AppInfoCollector;
import com.openup.common.core.util.Params;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsSDK extends ActivityLifecycleDispatcher {
    
    /**
     * Held weakly so the SDK does not keep a finished Activity alive.
     */
    private static WeakReference<Activity> currentActivity = null;
    private static final String adsGlobalZoneForeignKey = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();
    
    private static Context appContext = null;
    /**
     * isSdkInited reports this flag, which is separate from the inherited initialized flag that
     * init sets.
     */
    public static AtomicBoolean sInited = new AtomicBoolean(false);
    private static String logTag;
    
    public static PrivacyManager.AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum accessPrivacyNameEnum) {
        // A null context yields the unknown status instead of throwing.
        if (context == null) {
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        return PrivacyManager.getAccessPrivacyInfoStatus(context, accessPrivacyNameEnum);
    }
    
    /**
     * 返回仍然存活的当前Activity，否则返回应用级别的context。
     */
    public static Context getContext() {
        // Falls back to the application Context when no Activity was recorded or it has been
        // garbage-collected; before init that fallback is null.
        WeakReference<Activity> reference = currentActivity;
        if (reference != null && reference.get() != null) {
            return currentActivity.get();
        }
        return appContext;
    }
    
    /**
     * 以弱引用保存当前Activity，传入null时保留原有引用。
     */
    protected static void setCurrentActivity(Activity activity) {
        if (activity != null) {
            WeakReference<Activity> reference = currentActivity;
            if (reference != null) {
                reference.clear();
            }
            currentActivity = new WeakReference<>(activity);
        }
    }
    
    public static void init(Context context, MsSdkInitializationListener listener) {
        
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
            
        }
        // A second call only logs and returns, so a listener or context passed later is ignored.
        if (initialized) {
            Log.w(logTag, "MSSDK已经进行过初始化");
            return;
        }

        // The flag is set before any setup step, so even if a later step throws, further init
        // calls still return early.
        initialized = true;
        logTag = SdkInitManager.getLogTag();
        if (listener != null) {
            SdkInitManager.setInitListener(listener);
        }
        Logger.setTag(logTag);

        // Only an Activity becomes the current Activity; any other Context just logs a warning and
        // is used for its application Context.
        if (context instanceof Activity) {
            setCurrentActivity((Activity)context);
        } else {
            Log.w(logTag, "Please init SDK with activity " , null );
        }
        appContext = context.getApplicationContext();
    
        AppInfoCollector.start(context, adsGlobalZoneForeignKey, true);
        // 启动SDK的核心部件
        setUpSdk(context);
    }
    
    public static boolean isLogOpened() {
        return OnlineConfig.getInstance().isLogEnabled();
    }
    
    public static boolean isSdkInited() {
        return sInited.get();
    }
    
    public static void setAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum accessPrivacyNameEnum, PrivacyManager.AccessPrivacyInfoStatusEnum accessPrivacyInfoStatusEnum) {
        // A null context is ignored silently, leaving the stored status unchanged.
        if (context == null) {
            return;
        }
        PrivacyManager.updateStatus(context, accessPrivacyNameEnum, accessPrivacyInfoStatusEnum);
    }
    
    /**
     * Turns ContextUtil debug mode and Logger output on or off together.
     */
    public static void setDebuggable(boolean debuggable) {
        ContextUtil.setDebuggable(debuggable);
        Logger.setEnabled(debuggable);
    }
    
    private static void setUpSdk(Context context) {
        ContextUtil.init(context, true);
        // The string table refresh runs through TaskExecutor, so init can return before it
        // finishes; a false result only logs a warning.
        TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!AdsStrTable.freshValues()) {
                            Logger.warn("AdsStrTable exist empty string!");
                        }
                    }
        });

        // Shared request parameters carry the SDK version from BuildConfig, for example code 1103
        // and name 1.1.0.3.
        Params.put(Constants.KEY_VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE));
        Params.put("__sub_ver", BuildConfig.VERSION_NAME);
        Params.put("__sdk_platform", "mssdk");
        Params.add("__env", "1");
    
        // Copy-on-write lets the dispatcher iterate while listeners are added, and the list
        // replaces the inherited null that the dispatch loops cannot use.
        lifecycleListeners = new CopyOnWriteArrayList<>();
    
        // Without the lifecycle switch the list stays empty and every dispatch method loops over
        // nothing.
        if (SdkSwitch.isLifecycleEnabled()) {
            lifecycleListeners.add(new MoPubLifecycleListener());
        }
        // Online config starts last, after parameters and listeners are in place; isLogOpened
        // later reads its log switch.
        OnlineConfig.getInstance().init();
    }
    
}
