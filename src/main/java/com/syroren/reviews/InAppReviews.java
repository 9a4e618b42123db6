package com.syroren.reviews;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.syroren.application.HummerApplication;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * Singleton bridge from Lua to Google Play's in-app review, reached by LuaCommon by class name.
 * Load asks for a review flow and keeps its ReviewInfo; launch shows it on the game's activity and
 * uses the kept info once. Each outcome reaches the registered Lua function as
 * {"event":..., "data":...}.
 */
public class InAppReviews {
    private static InAppReviews instance;

    private static final String EVENT_REVIEW_INFO_READY = "EVENT_REVIEW_INFO_READY";
    private static final String EVENT_REVIEW_INFO_FAILED = "EVENT_REVIEW_INFO_FAILED";
    private static final String EVENT_REVIEW_FLOW_FINISHED = "EVENT_REVIEW_FLOW_FINISHED";
    private static final String EVENT_REVIEW_FLOW_NOT_READY = "EVENT_REVIEW_FLOW_NOT_READY";

    private final ReviewManager manager;
    private ReviewInfo reviewInfo;
    /** Zero means no callback is registered; events are then dropped. */
    private int luaCallback = 0;

    private InAppReviews() {
        manager = ReviewManagerFactory.create(HummerApplication.getContext());
    }

    public static InAppReviews getInstance() {
        if (instance == null) {
            instance = new InAppReviews();
        }
        return instance;
    }

    public void registerLuaCallback(int functionId) {
        luaCallback = functionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(functionId);
    }

    public void pubLoadReviewInfo() {
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    callLua(EVENT_REVIEW_INFO_READY, "");
                } else {
                    Exception error = task.getException();
                    callLua(EVENT_REVIEW_INFO_FAILED, error == null ? "" : String.valueOf(error.getMessage()));
                }
            }
        });
    }

    public void pubLaunchReviewFlow() {
        if (reviewInfo == null) {
            callLua(EVENT_REVIEW_FLOW_NOT_READY, "");
            return;
        }
        ReviewInfo info = reviewInfo;
        reviewInfo = null;
        manager.launchReviewFlow(Cocos2dxHelper.getActivity(), info).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                callLua(EVENT_REVIEW_FLOW_FINISHED, "");
            }
        });
    }

    private void callLua(String event, String data) {
        AppActivity.callLuaEvent(luaCallback, event, data);
    }
}
