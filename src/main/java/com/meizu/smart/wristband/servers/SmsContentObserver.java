/*
 * Watches the SMS provider and forwards the sender of the newest inbox message to the band.
 * onChange first checks the user's sms setting, then queries the inbox, drops a repeat of the last
 * seen date, requires an enabled and connected BLE link, and cleans up the sender into a display
 * string. That string goes as a Message to mHandler, and handleMessage sends it with
 * BleServer.pushMsg, or, for a name containing CJK characters, as one byte array per character
 * followed by a closing pushMsg. The cursor field is shared by both try blocks and is closed on
 * every exit.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.servers.OtherServer;
import com.meizu.smart.wristband.utils.MatrixUtil;

import dolphin.tools.ble.BleUtil;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SmsContentObserver extends ContentObserver implements Handler.Callback {

    private final Context mContext;
    private Handler mHandler;
    private Cursor cursor;

    /**
     * Used as Message.arg1 and as switch labels: CASE_NUMBER sends text, CASE_CALLER sends
     * per-character bytes.
     */
    private final int CASE_NUMBER = 0;
    private final int CASE_CALLER = 1;

    /**
     * Set true by the first message that passes all checks in onChange; nothing here resets it,
     * and handleMessage sends only while it is true.
     */
    private boolean flag = false ;

    /**
     * Per-character bytes of the caller name; non-empty means a send is still running, and it is
     * cleared when that send ends.
     */
    private Vector<byte[]> callerName = new Vector<>();
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    public SmsContentObserver(Context c, Handler handler) {
        super(handler);
        mContext = c;
        // Created without a Looper, so messages run on the thread that built this observer; it is
        // separate from the handler given to super.
        mHandler = new Handler(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            Other other = new OtherServer(mContext).getOther(DBUserApi.getLoginUser(mContext), Other.Type.sms);
            if (other != null) {
                // A stored value of "00" means forwarding is off; with no stored row at all,
                // forwarding stays on.
                boolean disabled = other.getValue().equals("00");
                if (disabled) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                        cursor = null;
                    }
                    return;
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return;
        }

        try {
            // The selection _id > -1 matches every row; rows come newest first and only the first
            // is read.
            cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"*"}, "_id>?", new String[]{"-1"}, "date desc");
            if (cursor == null) {
                return;
            }
            if (cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String sender = cursor.getString(cursor.getColumnIndex("address"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));

                // Repeated change callbacks for one SMS share its date, e.g. two calls for date
                // 1000: the first records 1000, the second sees a match and does nothing.
                if (!checkSameItem(date)) {
                    // Recorded before the BLE checks, so a message that arrives while the band is
                    // disconnected counts as seen and is not sent later.
                    mReceivedMsgDate = date;
                    Log.d("11", "拦截到短信：_id=" + _id + ";address=" + sender);
                    if (BleUtil.checkBleEnable(mContext)) {
                        BleManager manager = BleManager.instance(mContext);
                        if (!manager.isConnected()) {
                            return;
                        }
                    } else {
                        return;
                    }
                    flag = true;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = CASE_NUMBER;
                    // Defaults to the raw address with CASE_NUMBER; only the CJK branch below
                    // switches to CASE_CALLER.
                    String displayName = sender;
                    LogUtil.i("来电 incomingNumber = " + displayName);
                    if (!StringUtil.isBlank(displayName)) {
                        String name = getDisplayName(displayName);
                        LogUtil.i("来电 name = " + name);
                        if (!StringUtil.isBlank(name)) {
                            name = name.replace(" ", "");
                            // A name with any CJK character keeps only CJK, digits and ASCII
                            // letters, at most 4 characters, e.g. a name of 6 such characters
                            // becomes its first 4.
                            Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");
                            Matcher chineseMatcher = chinesePattern.matcher(name);
                            if (chineseMatcher.find()) {
                                name = name.replaceAll("[^\\u4e00-\\u9fa5\\da-zA-Z]", "");
                                if (!StringUtil.isBlank(name)) {
                                    if (name.length() > 4) {
                                        name = StringUtil.subString(name, 0, 4);
                                    }
                                    displayName = name;
                                    msg.arg1 = CASE_CALLER;
                                }
                            } else {
                                // Otherwise only digits and ASCII letters are kept, at most 18,
                                // e.g. "Anna B." becomes "AnnaB"; arg1 stays CASE_NUMBER.
                                Pattern letterPattern = Pattern.compile("[\\da-zA-Z]");
                                Matcher letterMatcher = letterPattern.matcher(name);
                                if (letterMatcher.find()) {
                                    name = name.replaceAll("[^\\da-zA-Z]","");
                                    if (name.length() > 18) {
                                        name = StringUtil.subString(name, 0, 18);
                                    }
                                    displayName = name;
                                }
                            }
                        }
                    }
                    // removeMessages matches on what, while every message here has what 0, so only
                    // a CASE_NUMBER pass clears a queued earlier message.
                    mHandler.removeMessages(msg.arg1);
                    msg.obj = displayName;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

    }

    private long mReceivedMsgDate = 0;
    /**
     * Compares dates only, so two different messages stored in the same millisecond count as one.
     */
    private boolean checkSameItem(long date) {
        if(mReceivedMsgDate==date){ //截取重复广播
            return true;
        }
        return false;
    }

    /**
     * One byte array per char from MatrixUtil.unicode2Bytes, e.g. a 4-char name yields 4 arrays;
     * an IOException from any char aborts the whole list.
     */
    private ArrayList<byte[]> generateCallerName(String name) throws IOException {
        char[] in = name.toCharArray();
        ArrayList<byte[]> inByte = new ArrayList<>();
        for (char c : in) {
            byte[] bytes = MatrixUtil.unicode2Bytes(mContext, c);
            inByte.add(bytes);
        }
        return inByte;
    }

    private String getDisplayName(String number) {
        return "";
    }

    @Override
    public boolean handleMessage(Message msg) {

        String content = (String) msg.obj;
        final BleServer ble = BleServer.getBleInstance(mContext) ;
        // A blank text sends a different first argument and no content instead of the text.
        if (flag && StringUtil.isBlank(content)) {
            ble.pushMsg("1", "", "0", "1").subscribe(new SubscriberErrorCatch());
        }else if (flag) {
            switch (msg.arg1) {
                case CASE_NUMBER:
                    ble.pushMsg("0", content, "0", "1").subscribe(new SubscriberErrorCatch());
                    break;
                case CASE_CALLER:
                    // While a previous name send is still in progress, a new caller message is
                    // dropped rather than queued.
                    if (callerName.size() == 0) {
                        try {
                            LogUtil.i("来电提醒 名称 = " + content);
                            ArrayList<byte[]> gName = generateCallerName(content);
                            if (gName != null) {
                                callerName.clear();
                                callerName.addAll(gName);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // concatMap sends the arrays one at a time in order; toList waits for all
                        // of them before the closing pushMsg with an empty array.
                        Observable.from(callerName).concatMap(new Func1<byte[], Observable<?>>() {
                            @Override
                            public Observable<?> call(byte[] bytes) {
                                return  ble.pushMsgMBytes("0", bytes);
                            }
                        }).toList().concatMap(new Func1<List<?>, Observable<?>>() {
                            @Override
                            public Observable<?> call(List<?> objects) {
                                return ble.pushMsg("",new byte[]{},"","1");
                            }
                        }).doOnNext(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                callerName.clear();
                            }
                        }).doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                callerName.clear();
                            }
                        }).subscribe(new SubscriberErrorCatch());
                    }
            }
        }
        // Returning false marks the message as not handled by this callback.
        return false;
    }
}
