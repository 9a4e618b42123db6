/* Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt): the share completes. */
package com.facebook.share;

import android.app.Activity;

import com.facebook.FacebookCallback;

import java.util.UUID;

public class ShareDialog {
    /** Answers the new post's id. */
    public static void show(Activity activity, String url, FacebookCallback<String> callback) {
        callback.onSuccess("post-" + UUID.randomUUID());
    }
}
