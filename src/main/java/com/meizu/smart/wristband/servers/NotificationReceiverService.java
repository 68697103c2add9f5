/*
 * Listens for posted notifications and forwards a fixed alert to the band when the posting app is
 * enabled in the user's settings. onNotificationPosted filters out notifications with no title and
 * no text, or with one fixed text, then hands the package name to handleNotificationPosted. That
 * method reads a dash-separated settings string from DBUserApi, where each slot gates one app, and
 * sends at most one pushMsg per notification. Nothing is queued: if the band is not connected the
 * notification is dropped.
 */
package com.meizu.smart.wristband.servers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.meizu.smart.wristband.constant.SubscriberErrorCatch;

import dolphin.tools.util.LogUtil;

/**
 * 消息推送
 */
public class NotificationReceiverService extends NotificationListenerService {

    public NotificationReceiverService() {
    }

    @TargetApi(19)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        LogUtil.i("onNotificationPosted");
        // Starts true and is cleared by either filter below; skipped notifications are only
        // logged.
        boolean needHandleNotification = true;
        Notification notification = sbn.getNotification();


        Bundle extras = notification.extras;
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        CharSequence notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence notificationSubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        if (notificationTitle == null && notificationText == null){
            needHandleNotification = false;
        }

        // Exact match on the text, so a longer or different text still passes.
        if (notificationText != null && notificationText.equals("正在下载")){
            needHandleNotification = false ;
        }

        if (needHandleNotification){
            handleNotificationPosted(this,sbn.getPackageName(),notification);
        }else{
            LogUtil.i("notificationTitle:" + notificationTitle);
            LogUtil.i("notificationText:" + notificationText);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    public void handleNotificationPosted(Context context , String pkgName , Notification notification){

        BleServer ble = BleServer.getBleInstance(context) ;

        LogUtil.i("onNotificationPosted pkg = " + pkgName);

        // Nothing is sent or stored when the band is absent or disconnected.
        if (ble != null && ble.isConnected()){

            LogUtil.i("SmartString = " + DBUserApi.getSmartString(context));
            // Slot i is "1" to enable one app. Each branch reads its slot before testing the
            // package, so the string needs every slot up to the first matching branch or indexing
            // throws.
            String[] smartStrings = DBUserApi.getSmartString(context).split("-");

            // The else-if chain stops at the first match; branches differ only in the fourth
            // pushMsg argument, the first three are always the same.
            if ("1".equals(smartStrings[0]) && "com.tencent.mm".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "3").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[1]) && ("com.tencent.mobileqq".equals(pkgName) || "com.tencent.mobileqqi".equals(pkgName))) {

                ble.pushMsg("0", "" , "0", "2").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[2]) && "com.android.email".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "8").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[3]) && "com.facebook.katana".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "4").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[4]) && "com.twitter.android".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "5").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[5]) && "com.whatsapp".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "6").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[6]) && "com.instagram.android".equals(pkgName)){

                ble.pushMsg("0", "" , "0", "7").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[7]) && pkgName.toLowerCase().contains("line")){

                ble.pushMsg("0", "" , "0", "9").subscribe(new SubscriberErrorCatch());

            }else if ("1".equals(smartStrings[8]) && pkgName.toLowerCase().contains("skype")){

                ble.pushMsg("0", "" , "0", "10").subscribe(new SubscriberErrorCatch());
            }

        }
    }

}
