/*
 * Stand-in for Play's in-app review (a Play Store service, not rebuilt; the real library answers
 * only to the official Play Store app). A request succeeds on the main looper with a new
 * ReviewInfo. A launch logs "launchReviewFlow <activity>" under the tag "InAppReview" and
 * completes once that is done; like the real flow, it tells nothing of what the user did.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewManagerFactory {
    public static final String TAG = "InAppReview";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                final TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
                main.post(() -> source.setResult(new ReviewInfo()));
                return source.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(final Activity activity, ReviewInfo reviewInfo) {
                final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                main.post(() -> {
                    Log.i(TAG, "launchReviewFlow " + activity.getClass().getSimpleName());
                    source.setResult(null);
                });
                return source.getTask();
            }
        };
    }
}
