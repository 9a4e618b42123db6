package com.syroren.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's messaging service; keeps the token the messaging service last delivered.
 */
public class FirebaseMsg extends FirebaseMessagingService {
    public static String token;

    @Override
    public void onNewToken(String newToken) {
        token = newToken;
    }
}
