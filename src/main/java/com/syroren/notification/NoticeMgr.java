/*
 * Keeps a store of pending notices and turns them into AlarmManager alarms that fire
 * NoticeAlarmReceiver. Notices come from two sources: setQuitAppNotice appends entries whose delay
 * is relative, and setNoticeData keeps entries keyed by noticeId with an absolute fire time.
 * onAppActivityStop schedules both sets as image notices, while setNormalNotice schedules a text
 * notice at once. The flag set by setNotificationToggle decides whether each stop sets these
 * alarms or cancels them.
 */
package com.syroren.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMgr {
    /**
     * Created lazily on the first getInstance call; every field below lives on this one shared
     * instance.
     */
    private static NoticeMgr instance = null;
    /**
     * Relative-delay notices from setQuitAppNotice; nothing in this class removes them, so they
     * are scheduled again on every stop.
     */
    private ArrayList<NoticeVO> m_arrNoticeVO  = new ArrayList<NoticeVO>();
    /**
     * Absolute-time notices keyed by noticeId, so there is one entry per id.
     */
    private HashMap<Integer, NoticeVO>  m_dicNoticeVO  =new HashMap<Integer, NoticeVO>();
    /**
     * When false, onAppActivityStop cancels the alarms of the stored notices instead of setting
     * them.
     */
    private boolean m_bIsNotification = true;

    private NoticeMgr()
    {

    }

    public static NoticeMgr getInstance(){
        if(instance==null)
            instance = new NoticeMgr();
        return instance;
    }

    public void init(Activity activity){
        // Clears every notification of this app already on screen.
        cleanNoticeData(activity);
    }

    public boolean getNotificationEnabled() {
        // Reports whether the user has notifications enabled for this app, using the current
        // Cocos2dx activity as context.
        AppActivity appActivity = (AppActivity) Cocos2dxHelper.getActivity();
        NotificationManagerCompat manager = NotificationManagerCompat.from(appActivity);
        return manager.areNotificationsEnabled();
    }

    public void turnToApplicationSettings() {
        Intent localIntent = new Intent();
        AppActivity appActivity = (AppActivity) Cocos2dxHelper.getActivity();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's own details page.
        localIntent.setData(Uri.fromParts("package", appActivity.getApplication().getPackageName(), null));
        appActivity.startActivity(localIntent);
    }

    private void cleanNoticeData(Context context) {
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            try{
                // Exceptions from cancelAll are swallowed so init returns normally.
                mNotificationManager.cancelAll();
            }
            catch (Exception e){

            }
        }
    }

    public void setQuitAppNotice(String content) {
        JSONArray jsonArray  = null;
        try {
            jsonArray = new JSONArray(content);
            // Entries are appended, so calling this twice keeps both lists; a bad entry ends the
            // loop, but the entries before it stay added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NoticeVO noticeVO = new NoticeVO();
                noticeVO.noticeId = jsonObject.getInt("noticeId");
                // The delay arrives in seconds and is stored in ms, e.g. 3600 -> 3,600,000. The
                // long factor widens it first, so 3,000,000 s does not overflow int.
                noticeVO.delay = jsonObject.getInt("delay") * 1000L;
                noticeVO.fontSize = jsonObject.getInt("fontSize");
                noticeVO.title = jsonObject.getString("title");
                m_arrNoticeVO.add(noticeVO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * triggerAtMillis is an absolute wall-clock time in ms, as RTC_WAKEUP expects. The alarm is
     * set at once, not on stop.
     */
    public void setNormalNotice(long triggerAtMillis, String title, String content, int noticeId){
        // The alarm is set with showNotice true, so it does not depend on the notification toggle.
        Intent intent = new Intent(Cocos2dxHelper.getActivity(), NoticeAlarmReceiver.class);
        intent.putExtra("noticeType", NoticeAlarmReceiver.NOTICE_TYPE_NORMAL);
        intent.putExtra("title", title);
        intent.putExtra("desc", content);
        intent.putExtra("noticeId", noticeId);
        AlarmManager am = (AlarmManager)Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
        setAlarm(Cocos2dxHelper.getActivity(), am,  triggerAtMillis,  noticeId, intent, true);
    }

    public void setNoticeData(long delayMillis, String title, int noticeId, int fontSize){
        NoticeVO noticeVO = new NoticeVO();
        noticeVO.noticeId = noticeId;
        // delayMillis becomes an absolute time now. A later call with the same noticeId replaces
        // this entry.
        noticeVO.delay = System.currentTimeMillis() + delayMillis;
        noticeVO.fontSize = fontSize;
        noticeVO.title = title;
        m_dicNoticeVO.put(noticeId, noticeVO);
    }

    public void removeNoticeById(int noticeId) {
        // Removes only the stored entry; an alarm already set for this id stays registered.
        m_dicNoticeVO.remove(noticeId);
    }

    public void setNotificationToggle(boolean isOn){
        m_bIsNotification = isOn;
    }

    public void setImageNotice(Context context, AlarmManager am, long triggerAtMillis, String title, int noticeId, int fontSize, boolean showNotice){
        Intent intent = new Intent(context, NoticeAlarmReceiver.class);
        intent.putExtra("noticeType", NoticeAlarmReceiver.NOTICE_TYPE_IMAGE);
        intent.putExtra("title", title);
        intent.putExtra("fontSize", fontSize);
        intent.putExtra("noticeId", noticeId);
        setAlarm(context, am, triggerAtMillis, noticeId, intent, showNotice);
    }

    private void setAlarm(Context context, AlarmManager am, long triggerAtMillis,  int noticeId, Intent intent, boolean showNotice) {
        // noticeId is the request code, so there is one alarm per noticeId. Setting it again
        // replaces the earlier alarm and its extras, and cancel matches it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noticeId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am != null) {
            if(showNotice)
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            else
                am.cancel(pendingIntent);
        }
    }

    public void onAppActivityStop(Activity activity){
        try {
            if(activity==null)
                activity = Cocos2dxHelper.getActivity();
            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // Stored absolute times already in the past are skipped; for example, an entry set
            // with a 60,000 ms delay is dropped if the app stops two minutes later.
            for(NoticeVO noticeVO : m_dicNoticeVO.values()) {
                if(noticeVO.delay>System.currentTimeMillis()){
                    setImageNotice(activity, am, noticeVO.delay, noticeVO.title, noticeVO.noticeId, noticeVO.fontSize, m_bIsNotification);
                }
            }
            // Relative delays are added to the current time, so each stop pushes these alarms
            // forward; this loop runs after the map loop, so an id present in both ends with the
            // list's time and title.
            for(NoticeVO noticeVO : m_arrNoticeVO) {
                long now = System.currentTimeMillis();
                setImageNotice(activity, am, noticeVO.delay+now, noticeVO.title, noticeVO.noticeId, noticeVO.fontSize, m_bIsNotification);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
