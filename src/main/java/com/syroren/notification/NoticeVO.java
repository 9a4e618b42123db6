package com.syroren.notification;

/**
 * One pending notice: delay is milliseconds, relative or an absolute time as NoticeMgr says.
 */
public class NoticeVO {
    public int noticeId;
    public long delay;
    public int fontSize;
    public String title;
}
