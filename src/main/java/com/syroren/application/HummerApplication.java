/*
 * Stores itself in a static field so other classes can get an application context, registers
 * activity lifecycle callbacks, creates the UserInfo store and then tries to start the AppsFlyer
 * wrapper. The wrappers are reached only by reflection, so startup still completes when a wrapper
 * class is absent from the build.
 */
package com.syroren.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.syroren.common.UserInfo;

import java.lang.reflect.Method;

public class HummerApplication extends MultiDexApplication {
	private static Application application;

	public HummerApplication() {
		super();
	}

	@Override
	public void onCreate() {
		// Assigned before anything else so getContext, which UserInfo uses to open its preferences
		// file, is non-null for the rest of onCreate.
		application = this;
		registerActivityLifecycleCallbacks(new HummerActivityLifecycle());//注冊activity周期函數
		super.onCreate();
		UserInfo.getInstance();
		tryLoadAppsFlyer();
	}

	public static Context getContext(){
		return application;
	}
	public static void tryLoadHolaAnalysis(Context context){
		try {
			Class c = Class.forName("com.syroren.holaanalysis.HummerHolaAnalysis");
			if (c!=null){
				Method init = c.getMethod("init", Context.class);
				if (init!=null) {
					init.invoke(null, context);
					Log.i("THIRD_SDK","HolaAnalysis Loaded Success");
				}
			}
		} catch (Exception e) {
			// A missing class or method, or an exception thrown by init, ends up here and startup
			// continues without that SDK.
			e.printStackTrace();
		}
	}
	
	private void tryLoadAppsFlyer() {
		try {
			Class c = Class.forName("com.syroren.appsflyer.HummerAppsFlyer");
			if (c!=null){
				Method getInstance = c.getMethod("getInstance");
				if (getInstance!=null) {
					Object instance = getInstance.invoke(null);
					Method init = c.getMethod("init", Application.class);
					if (init!=null) {
						init.invoke(instance, this);
						Log.i("THIRD_SDK","AppsFlyer Loaded Success");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
