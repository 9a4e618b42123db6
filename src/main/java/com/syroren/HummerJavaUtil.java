package com.syroren;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syroren.application.HummerApplication;
import com.syroren.purchase.util.Purchase;

import java.lang.reflect.Method;

/**
 * Small device and purchase helpers for Lua and the purchase module.
 */
public class HummerJavaUtil {
    private static String skuDetailsString = "";

    /** The device's advertising id, "" when the provider has none. */
    public static String getAdid() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(HummerApplication.getContext()).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id from TelephonyManager, "" when it is refused or absent. */
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) HummerApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager == null ? null : manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSkuDetailsString() {
        return skuDetailsString;
    }

    public static void setSkuDetailsString(String details) {
        skuDetailsString = details == null ? "" : details;
    }

    /**
     * A consumed purchase goes to the payment log of the analytics module, which is optional and
     * so reached by name.
     */
    public static void verifyPurchase(Purchase purchase) {
        try {
            Class c = Class.forName("com.syroren.holaanalysis.HummerHolaAnalysis");
            Method logPayment = c.getMethod("logPayment", String.class, String.class, String.class);
            logPayment.invoke(null, purchase.getSignature(), HummerApplication.getContext().getPackageName(), purchase.getOriginalJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
