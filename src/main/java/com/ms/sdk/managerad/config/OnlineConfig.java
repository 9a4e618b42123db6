/*
 * Fetches the remote ad configuration, parses it into per-type placement maps and retry limits,
 * then starts MoPub with the first configured key and loads the video and interstitial placements.
 * init registers a connectivity receiver, reports an SDK-init event and starts the request in the
 * background. A failed request reschedules itself with growing delays, while a request made
 * offline waits for the receiver to see the network return. The singleton's retry counters,
 * requesting flag and placement maps are shared by the request callbacks, the delayed retry
 * runnable, the receiver and the UI-thread tasks. Banner, network and app-status listeners let
 * other components react to config parsing, connectivity changes and foreground or background
 * switches.
 */
package com.ms.sdk.managerad.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.config.OnlineConfigLoader;
import com.ms.sdk.core.config.RetryConfig;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.request.callback.Callback;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.ContextUtil;
import com.openup.common.base.stats.StatsKeys;
import com.openup.common.base.util.DeviceUtil;
import com.openup.common.base.util.PrefsUtil;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;
import com.openup.common.tool.NetworkUtil;
import com.openup.common.track.event.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上配置
 **/
public class OnlineConfig {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OnlineConfig instance;
    /**
     * Checked before a retry is scheduled and again after the count is incremented, so retryCount
     * never goes past this value.
     */
    private static final int RETRY_LIMIT_COUNT = 3;
    private boolean logEnabled;
    /**
     * Set just before the fetch and cleared first in both callbacks, so a second request is
     * ignored only while one is in flight.
     */
    private boolean requesting = false;
    /**
     * Cleared when parsing starts and set in a finally block, so it becomes true after a parse
     * attempt even if that parse threw; the receiver requires it together with initFinished.
     */
    public boolean configParsed;
    /**
     * Filled with rewarded video entries first and interstitial entries second; the first element
     * supplies the MoPub initialisation key.
     */
    private ArrayList<AdInfo> allAdInfos = new ArrayList<>();
    private static final int STATE_READY = 2;
    private int loadState;

    private int retryCount; //服务器重试次数，最多3次
    private int retryDelaySeconds = 1;//轮询间隔
    /**
     * Taken from elapsedRealtime, a monotonic clock that ignores wall-clock changes, each time
     * finishInitialization runs.
     */
    private long initTimeMillis; //记录初始化的时间

    // 前后台状态标记：1 前台，2 后台
    private int appStatusFlags;
    private AppStatusListener appStatusListener;

    /**
     * Created once, lazily; being non-null stops registerConnectivityReceiver from building and
     * registering a second receiver.
     */
    private BroadcastReceiver connectivityReceiver = null;

    /**
     * 各类广告位配置
     **/
    private Map<String, BannerPlacement> bannerConfigs = new ConcurrentHashMap<String, BannerPlacement>(2);
    /**
     * Keys are the ad type, an underscore and a default placement name; parseConfig swaps in a new
     * map rather than clearing the old one.
     */
    private Map<String, AdPlacement> interstitialConfigs = new ConcurrentHashMap<String, AdPlacement>(3);
    private Map<String, VideoPlacement> videoPlacements = new ConcurrentHashMap<String, VideoPlacement>(1);


    /**
     * 是否初始化结束可用了
     **/
    private boolean initFinished = false;

    /**
     * Guarded by synchronizing on the list itself; the receiver copies it under the lock and calls
     * listeners outside it.
     */
    private final ArrayList<INetworkListener> networkListeners = new ArrayList<>(3);
    /**
     * Emptied after each banner parse, so every registered listener is called only for the next
     * banner config.
     */
    private final ArrayList<BannerConfigLoadListener> bannerLoadListeners = new ArrayList<>(3);

    /**
     * Holds the queued retry so that requestOnlineConfig can cancel it; the runnable clears it
     * when it runs.
     */
    private Runnable pendingRetry;
    public interface AppStatusListener {
        void onAppStatusChange(boolean foreground);
    }

    public void release() {
    }

    /**
     * Allows at most RETRY_LIMIT_COUNT retries. The delay grows only after a retry actually fires:
     * 1s, then 1*2+2=4s, then 4*2+2=10s. If the network is down when the timer fires, no request
     * is made and nothing is rescheduled; networkWaitPending is set, and the connectivity receiver
     * requests the config when the network returns.
     */
    private void scheduleRetry() {
        // Once three retries have fired, no further timer is posted and only a connectivity change
        // or a new init can request again.
        if (retryCount >= RETRY_LIMIT_COUNT) {
            return;
        }
        this.pendingRetry = new Runnable() {
            public void run() {
                // Cleared first so that the requestOnlineConfig call below does not try to cancel
                // the runnable that is already running.
                pendingRetry = null;

                if (NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
                    // The increment happens before the request, so the start event of the first
                    // retry reports a count of 1.
                    retryCount++;
                    if (retryCount > RETRY_LIMIT_COUNT) {
                        return;
                    }
                    requestOnlineConfig();
                    // 逐次拉长重试间隔
                    retryDelaySeconds = retryDelaySeconds * 2 + 2;
                } else {
                    // Nothing is rescheduled here; the connectivity receiver resumes the request
                    // once the network is back.
                    networkWaitPending = true;
                }
            }
        };
        // Seconds become milliseconds, e.g. a delay of 4 posts the runnable 4000 ms later.
        TaskExecutor.postDelayed(pendingRetry, retryDelaySeconds * 1000L);
    }

    /**
     * Called after a successful download so that a later failure again gets the full three
     * retries, starting at 1 second.
     */
    private void resetRetry() {
        this.retryCount = 0;
        this.retryDelaySeconds = 1;
    }

    /**
     * Set whenever a request or a retry finds no network, and cleared by the receiver just before
     * it requests again.
     */
    private boolean networkWaitPending;

    public static OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (OnlineConfig.class) {
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }


    /**
     * Returns null until a config has been parsed; the lookup key is the ad type, an underscore
     * and the default placement name.
     */
    public BannerPlacement getBannerConfig(String adKey) {
        return bannerConfigs.get(adKey);
    }

    public AdPlacement getInterstitialConfig(String adKey) {
        return interstitialConfigs.get(adKey);
    }

    /**
     * True only when the last parsed log level was positive.
     */
    public boolean isLogEnabled() {
        return logEnabled;
    }

    public VideoPlacement getVideoPlacement(String adKey) {
        return videoPlacements.get(adKey);
    }
    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Matches the platform's connectivity-change broadcast action given as a raw
                    // string.
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        boolean available = NetworkUtil.isNetworkAvailable(MsSDK.getContext());
                        // After initialisation, each reconnect runs finishInitialization again, so
                        // the video and interstitial placements are loaded again.
                        if (available && configParsed && initFinished) {
                            finishInitialization();
                        }
                        // The flag is cleared before requesting, so a run of broadcasts starts at
                        // most one resumed request.
                        if (available && networkWaitPending) {
                            networkWaitPending = false;
                            requestOnlineConfig();
                        }

                        // Copying under the lock lets listeners add or remove themselves during
                        // the callback without changing the list being iterated.
                        ArrayList<INetworkListener> copy = null;
                        synchronized (networkListeners) {
                            if (!networkListeners.isEmpty()) {
                                copy = new ArrayList<>(networkListeners);
                            }
                        }

                        if (copy != null && !copy.isEmpty()) {
                            // Reads availability again rather than reusing the value from the
                            // checks above.
                            available = NetworkUtil.isNetworkAvailable(MsSDK.getContext());
                            String net = DeviceUtil.getNetworkType(MsSDK.getContext());
                            // Wifi is true only when the reported network type equals the wifi
                            // key; every other type reports false.
                            boolean wifi = AdsStrTable.ADS_KEY_NAME_wifi.equals(net);

                            for (INetworkListener listener : copy) {
                                listener.onNetworkChanged(available, wifi);
                            }
                        }
                    }
                }
            };

            // A failed registration is ignored, but connectivityReceiver stays set, so later calls
            // do not try to register again.
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                MsSDK.getContext()
                        .getApplicationContext()
                        .registerReceiver(this.connectivityReceiver, filter);
            } catch (Throwable ex) {

            }
        }
    }

    /**
     * The receiver is registered before the first request so that a request made offline can be
     * resumed when connectivity returns.
     */
    public void init() {

        registerConnectivityReceiver();
        reportSdkInit();
        // The network check and fetch start off the caller's thread, and any exception from
        // starting them is swallowed.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    requestOnlineConfig();
                } catch (Throwable e) {

                }
            }
        });
    }
    /**
     * While offline it only sets networkWaitPending, so the connectivity receiver requests again
     * once the network is back. The requesting flag keeps a second fetch from starting while one
     * is in flight, and any queued retry is cancelled so it cannot start a duplicate request.
     */
    private void requestOnlineConfig() {
        // The offline check comes before the in-flight check, so an offline call always sets
        // networkWaitPending.
        if (!NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
            networkWaitPending = true;
            return;
        }

        Logger.debug("OnlineConfig 开始请求线上的配置，是否正在运行：" + requesting);

        if (requesting) {
            return;
        }
        // The start event carries retryCount, so it is 0 for the first attempt and counts up
        // across retries.
        reportDownloadStart();

        requesting = true;

        // Cancelling here keeps a queued retry from firing while this request is already running.
        if (pendingRetry != null) {
            TaskExecutor.cancel(pendingRetry);
            pendingRetry = null;
        }
        OnlineConfigLoader.fetchOnlineConfig(new Callback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Cleared before parsing, so a later request can start even if parsing or the
                    // steps below throw.
                    requesting = false;

                    loadState = STATE_READY;

                    //记录
                    PrefsUtil.putLong(MsSDK.getContext().getApplicationContext(), AdsStrTable.KEY_CONFIG_LOAD_MILLS, System.currentTimeMillis());
                    // parseConfig catches its own errors, so the MoPub start and the success event
                    // still follow a malformed response.
                    parseConfig(response);

                    // MoPub initialisation is posted to the UI thread after the placement maps
                    // have been filled.
                    TaskExecutor.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            initMoPubWithFirstAd();
                        }
                    });

                    reportDownloadOk();

                    // Reset after the success event is reported, so that event still carries the
                    // number of retries it took, e.g. 2 when the second retry succeeds.
                    resetRetry();
                } catch (Throwable e) {
                    Logger.warn(e.getMessage());
                }
            }

            @Override
            public void onFailed(Exception e) {
                try {
                    requesting = false;
                    // Only the first attempt's failure is reported; failures of later retries send
                    // no failure event.
                    if (retryCount == 0) {
                        reportDownloadFailed();
                    }
                    scheduleRetry();
                } catch (Throwable err) {
                    Logger.warn(err.getMessage());
                }
            }
        });
    }
    private void parseConfig(String response) {
        configParsed = false;
        try {
            RetryConfig config = RetryConfig.getInstance();
            JSONObject json = new JSONObject(response);
            // optLong yields 0 for a missing key, so a missing or zero level leaves RetryConfig's
            // level unchanged while logging becomes disabled.
            long logLevel = json.optLong(AdsStrTable.ADS_CFG_KEY_NAME_log_level);
            if (logLevel != 0) {
                config.setLogLevel(logLevel);
            }
            setLogEnabled(logLevel);

            String ver = json.optString(AdsStrTable.ADS_CFG_KEY_NAME_ver);
            config.setVersion(ver);

            // Stored as a global event property so later analytics events carry the config
            // version.
            EventReporter.putGlobalProperty(AdsStrTable.ADS_MAP_KEY_NAME___config_ver, ver);

            // A JSONException thrown here skips the ad sections below, leaving every placement map
            // as it was before this parse.
            parseRetryConfig(config, json);

            // Without an ads section the existing maps are kept; with one, each map is replaced
            // even if its own section is missing, leaving that type empty.
            if (json.has(AdsStrTable.ADS_CFG_KEY_NAME_ads_config)) {
                JSONObject adsConfig = json.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_ads_config);
                if (adsConfig != null) {
                    // Video entries are parsed before interstitials, which fixes their order in
                    // allAdInfos.
                    videoPlacements = new ConcurrentHashMap<String, VideoPlacement>();
                    if (adsConfig.has(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video)) {
                        JSONObject item = adsConfig.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video);
                        if (item != null) {
                            parseRewardedVideoConfig(item, null);
                        }
                    }

                    interstitialConfigs = new ConcurrentHashMap<String, AdPlacement>();
                    if (adsConfig.has(AdsStrTable.ADS_MAP_KEY_NAME_interstitial)) {
                        JSONObject item = adsConfig.optJSONObject(AdsStrTable.ADS_MAP_KEY_NAME_interstitial);
                        if (item != null) {
                            parseInterstitialConfig(item, null);
                        }
                    }

                    bannerConfigs = new ConcurrentHashMap<String, BannerPlacement>();
                    if (adsConfig.has(AdsStrTable.ADS_CFG_KEY_NAME_banner)) {
                        JSONObject item = adsConfig.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_banner);
                        if (item != null) {
                            parseBannerConfig(MsAdType.BANNER, item, null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("配置解析时发现异常", e);
        } finally {
            // Runs even after an exception, so a failed parse still allows the receiver to rerun
            // initialisation.
            configParsed = true;
        }
    }
    private void reportDownloadStart() {
        HashMap<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put(AdsStrTable.ADS_CFG_KEY_NAME___count, "" + retryCount);
        EventReporter.getInstance().newEvent(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLD).withParams(propertyMap).withCommonParams().report();
    }

    private void reportDownloadOk() {
        HashMap<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put(AdsStrTable.ADS_CFG_KEY_NAME___count, "" + retryCount);
        EventReporter.getInstance().newEvent(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDOK).withParams(propertyMap).withCommonParams().report();
    }

    /**
     * Unlike the start and success events, this event is reported without the common parameters.
     */
    private void reportDownloadFailed() {
        HashMap<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put(AdsStrTable.ADS_CFG_KEY_NAME___count, "" + retryCount);
        EventReporter.getInstance().newEvent(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK).withParams(propertyMap).report();
    }

    /**
     * Reports the SDK-init event from a background task so the wait below does not block the
     * caller.
     */
    private void reportSdkInit() {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    // 最多等待500ms，直到统计所需的标识可用
                    boolean empty = TextUtils.isEmpty(EventReporter.globalProperties.get(StatsKeys.KEY_ALIAS));
                    // Polls every 100 ms for at most about 500 ms, then reports whether or not the
                    // alias has appeared; interruptions are ignored.
                    while (empty && System.currentTimeMillis() - now < 500L) {
                        empty = TextUtils.isEmpty(EventReporter.globalProperties.get(StatsKeys.KEY_ALIAS));
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {

                        }
                    }

                    EventReporter.getInstance().newEvent(AdsStrTable.ADS_CFG_KEY_NAME__NEW_SDK_INIT).withCommonParams().report();
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * parseConfig fills allAdInfos with rewarded video entries before interstitial ones and never
     * adds banner entries, so the first rewarded video key is used when one is configured. With
     * neither, initialisation finishes without MoPub; a banner adapter initialises it itself.
     */
    private void initMoPubWithFirstAd() {
        if (allAdInfos.isEmpty()) {
            finishInitialization();
            return;
        }
        // When rewarded video entries exist, this is the first of them; otherwise it is the first
        // interstitial entry.
        AdInfo firstInfo = allAdInfos.get(0);
        initializeMoPub(firstInfo, new SdkInitializationListener(){
            @Override
            public void onInitializationFinished() {
                finishInitialization();
            }
        });
    }

    private void initializeMoPub(AdInfo info, SdkInitializationListener listener) {
        // The entry's affKey is passed as the ad unit id that MoPub's SdkConfiguration requires.
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(info.affKey);
        if (ContextUtil.isDebugMode()) {
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        }
        // finishInitialization runs only once MoPub reports its initialisation finished through
        // the listener.
        MoPub.initializeSdk(MsSDK.getContext(), builder.build(), listener);
    }

    /**
     * Always runs on the UI thread. It loads every video and interstitial placement; banners are
     * not loaded here. The init listener and sInited are handled even when loading throws, but
     * only if a listener is set, and only the first time.
     */
    private void finishInitialization() {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before loading, so that even if loading throws, later connectivity
                    // broadcasts can run this method again.
                    initFinished = true;

                    initTimeMillis = SystemClock.elapsedRealtime();
                    if (videoPlacements != null && !videoPlacements.isEmpty()) {
                        for (VideoPlacement item : videoPlacements.values()) {
                            RequestStrategyFactory.load(item, MsSDK.getContext());
                        }
                    }

                    if (interstitialConfigs != null && !interstitialConfigs.isEmpty()) {
                        for (AdPlacement item : interstitialConfigs.values()) {
                            RequestStrategyFactory.load(item, MsSDK.getContext());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The sInited check makes the listener fire once per process even though this
                // method can run on every reconnect.
                if (RetryConfig.getInitListener() != null && !MsSDK.sInited.get()) {
                    RetryConfig.getInitListener().onInitializationFinished();
                    MsSDK.sInited.set(true);
                }
            }
        });

    }
    /**
     * Builds the single default interstitial placement; each affs entry becomes an AdInfo whose
     * networkId and slotId are the entry's name, whose affKey is its key and whose rawConfig keeps
     * its JSON text. affUrls is null at the shown call site, so the name collection is skipped.
     */
    private void parseInterstitialConfig(JSONObject data, List<String> affUrls) {
        try {
            AdPlacement item = new AdPlacement();
            item.setName(AdsStrTable.DEFAULT_INTERSTITIAL);
            JSONArray affArr = data.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            if (affArr != null && affArr.length() != 0) {
                ArrayList<AdInfo> infos = new ArrayList<AdInfo>(affArr.length());
                for (int i = 0; i < affArr.length(); i++) {
                    // An element that is not a JSON object throws a ClassCastException; the catch
                    // then skips the put, so the interstitial map stays empty.
                    JSONObject obj = (JSONObject) affArr.get(i);
                    String name = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String key = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affUrls != null && !affUrls.contains(name)) {
                        affUrls.add(name);
                    }
                    AdInfo info = new AdInfo(MsAdType.INTERSTITIAL);
                    info.networkId = info.slotId = name;
                    info.affKey = key;
                    info.rawConfig = obj.toString();
                    infos.add(info);
                }
                item.setAdInfos(infos);
                // Appended after any rewarded video entries already added by parseConfig.
                allAdInfos.addAll(infos);
            }

            // The placement is stored even when affs is missing or empty, and it then has no ad
            // infos.
            interstitialConfigs.put(MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL, item);
        } catch (Throwable e) {
            Logger.error("插屏广告配置解析时发现异常", e);
        }
    }

    /**
     * A level of 3 enables logging; 0 or a negative level disables it.
     */
    private void setLogEnabled(long logLevel) {
        logEnabled = logLevel > 0;
    }
    /**
     * Mirrors parseInterstitialConfig for the single default rewarded video placement, with
     * entries typed as rewarded video.
     */
    private void parseRewardedVideoConfig(JSONObject data, List<String> affUrls) {
        try {
            VideoPlacement placement = new VideoPlacement();
            JSONArray affArr = data.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            placement.setName(AdsStrTable.DEFAULT_VIDEO);
            if (affArr != null && affArr.length() != 0) {
                ArrayList<AdInfo> infos = new ArrayList<AdInfo>();

                for (int i = 0; i < affArr.length(); i++) {
                    JSONObject obj = (JSONObject) affArr.get(i);
                    String name = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String key = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affUrls != null && !affUrls.contains(name)) {
                        affUrls.add(name);
                    }
                    AdInfo info = new AdInfo(MsAdType.REWARDVIDEO);
                    info.networkId = info.slotId = name;
                    info.affKey = key;
                    info.rawConfig = obj.toString();
                    infos.add(info);
                }
                placement.setAdInfos(infos);
                allAdInfos.addAll(infos);
            }
            videoPlacements.put(MsAdType.REWARDVIDEO+"_" + AdsStrTable.DEFAULT_VIDEO, placement);
        } catch (Throwable e) {
            Logger.error("视频广告配置解析时发现异常", e);
        }
    }
    /**
     * Unlike the other two types, banner entries are not added to allAdInfos, so they never supply
     * the MoPub initialisation key.
     */
    private void parseBannerConfig(MsAdType adType, JSONObject data, List<String> affUrls) {
        try {
            BannerPlacement placement = new BannerPlacement();
            JSONArray affArr = data.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            placement.setName(AdsStrTable.DEFAULT_PLACEMENT);
            if (affArr != null && affArr.length() != 0) {
                ArrayList<AdInfo> infos = new ArrayList<AdInfo>(affArr.length());
                for (int i = 0; i < affArr.length(); i++) {
                    JSONObject obj = (JSONObject) affArr.get(i);
                    String name = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String key = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affUrls != null && !affUrls.contains(name)) {
                        affUrls.add(name);
                    }
                    AdInfo info = new AdInfo(adType);
                    info.networkId = info.slotId = name;
                    info.affKey = key;
                    info.rawConfig = obj.toString();
                    infos.add(info);
                }
                placement.setAdInfos(infos);
            }
            bannerConfigs.put(MsAdType.BANNER+"_"+AdsStrTable.DEFAULT_PLACEMENT, placement);

            // Listeners are copied and the list cleared before any is called, so a listener that
            // registers again during its callback waits for the next parse.
            if (bannerLoadListeners != null && !bannerLoadListeners.isEmpty()) {
                ArrayList<BannerConfigLoadListener> copy = new ArrayList<>(bannerLoadListeners);
                bannerLoadListeners.clear();
                for (BannerConfigLoadListener listener : copy) {
                    listener.onConfigLoaded();
                }
            }
        } catch (Throwable e) {
            Logger.error("banner广告配置解析时发现异常", e);
        }
    }
    /**
     * times comes from optInt, so a missing value gives 0 and an empty limits array. If the limit
     * array is shorter than times, getInt throws and the exception ends the whole parse. Example:
     * times 2 with limits [10, 30] gives [15000, 30000].
     */
    private void parseRetryConfig(RetryConfig config, JSONObject data) throws JSONException {
        if (data.has(AdsStrTable.ADS_CFG_KEY_NAME_retry_times)) {
            JSONObject retryObj = data.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_retry_times);
            if (retryObj != null) {
                int times = retryObj.optInt(AdsStrTable.ADS_CFG_KEY_NAME_times);
                config.setTimes(times);
                if (retryObj.has(AdsStrTable.ADS_CFG_KEY_NAME_limit)) {
                    JSONArray limitArr = retryObj.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_limit);
                    if (limitArr != null) {
                        long[] limits = new long[times];
                        for (int i = 0; i < times; i++) {
                            long item = limitArr.getInt(i);
                            long timeout = 0;
                            // 低于15秒时使用15秒
                            if (item < 15) {
                                timeout = 15000L;
                            } else {
                                // Multiplied as an int before widening; e.g. 20 becomes 20000 ms.
                                timeout = limitArr.getInt(i) * 1000;
                            }
                            limits[i] = timeout;
                        }
                        config.setLimits(limits);
                    }
                }
            }
        }
    }

    /** The listener hears, once, when the next banner config is parsed. */
    public void addBannerConfigLoadListener(BannerConfigLoadListener listener) {
        // The listener is kept only until the next banner config is parsed.
        bannerLoadListeners.add(listener);
    }

    public void removeNetworkListener(INetworkListener listener) {
        synchronized (networkListeners) {
            networkListeners.remove(listener);
        }
    }

    /**
     * A listener that is already registered is not added again, so it gets one callback per
     * broadcast.
     */
    public void addNetworkListener(INetworkListener listener) {
        synchronized (networkListeners) {
            if (!networkListeners.contains(listener)) {
                networkListeners.add(listener);
            }
        }
    }

    /**
     * Clears both the foreground and background bits.
     */
    public void resetAppStatus() {
        appStatusFlags = 0;
    }

    /**
     * Bits accumulate: 1 after the first foreground event, 2 after the first background event, and
     * 3 once both have occurred. The reload on foreground runs before the flags are updated.
     */
    public void onAppStatusChanged(boolean foreground) {
        if (foreground) {
            LoadManager.getInstance().reload(null);
        }
        int flag;
        if (foreground) {
            flag = 1;
        } else {
            flag = 2;
        }
        int current = appStatusFlags;
        // Only sets the bit; a later opposite event leaves it set until resetAppStatus clears both
        // bits.
        if ((current & flag) == 0) {
            appStatusFlags = flag | current;
        }
        AppStatusListener listener = appStatusListener;
        if (listener != null) {
            listener.onAppStatusChange(foreground);
        }
        // Timeouts are enabled while the app is in the foreground and disabled in the background.
        LoadManager.getInstance().setTimeoutEnabled(foreground);
    }

    public void setAppStatusListener(AppStatusListener listener) {
        appStatusListener = listener;
    }
}
