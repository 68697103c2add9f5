/*
 * Sends account, settings and health data to the app's server and returns its answers as RxJava
 * Observables. Every endpoint goes through post, which builds the address, posts the request
 * object as fastjson JSON on an io thread and checks the answer's status. Both call overloads then
 * switch to the main thread, and one of them also parses "data" into a given type. login1 and
 * loadBindDevices use post directly so that they can store the answer in the local database while
 * still on the io thread.
 */
package com.meizu.smart.wristband.models.newwork;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.newwork.request.CheckIndentify;
import com.meizu.smart.wristband.models.newwork.request.CommitAim;
import com.meizu.smart.wristband.models.newwork.request.CommitAutoSleep;
import com.meizu.smart.wristband.models.newwork.request.CommitHeartRate;
import com.meizu.smart.wristband.models.newwork.request.CommitMac;
import com.meizu.smart.wristband.models.newwork.request.CommitRealSport;
import com.meizu.smart.wristband.models.newwork.request.CommitSetting;
import com.meizu.smart.wristband.models.newwork.request.CommitSportData;
import com.meizu.smart.wristband.models.newwork.request.CommitUserInfo;
import com.meizu.smart.wristband.models.newwork.request.Common;
import com.meizu.smart.wristband.models.newwork.request.LoadBizDataReq;
import com.meizu.smart.wristband.models.newwork.request.LoadVersion;
import com.meizu.smart.wristband.models.newwork.request.Login;
import com.meizu.smart.wristband.models.newwork.request.Register;
import com.meizu.smart.wristband.models.newwork.request.RequestIndentify;
import com.meizu.smart.wristband.models.newwork.request.RetrievePwd;
import com.meizu.smart.wristband.models.newwork.response.DeviceVer;
import com.meizu.smart.wristband.models.newwork.response.Logindata;
import com.meizu.smart.wristband.models.newwork.response.MacInfo;
import com.meizu.smart.wristband.servers.LoadBizAns;
import com.meizu.smart.wristband.servers.NetData;
import com.meizu.smart.wristband.servers.Watch;
import com.meizu.smart.wristband.utils.SharePreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The account and data server. Each call posts its request as JSON to the server's address (the
 * preference SERVER_URL, else R.string.server_url) and path. The server answers
 * {"status": 1, "message": ..., "data": ...}; another status fails the call with its message.
 * Results arrive on the main thread.
 */
public class NetWorkApi1 {

    /** The preference that holds the server's address, e.g. "http://host:port/". */
    public static final String SERVER_URL = "server_url";

    /**
     * A value saved in preferences overrides the address built into the app's resources.
     */
    public static String getServerUrl(Context context) {
        return SharePreferencesUtil.getValueByKey(context, SERVER_URL, context.getString(R.string.server_url));
    }

    /** Posts the request; gives the "data" of the answer as JSON text. Runs on the io threads. */
    private static Observable<String> post(Context context, String path, Object request) {
        // The address is read when the Observable is built, not when it is subscribed. The path is
        // appended as it is, so the address must end in "/".
        String url = getServerUrl(context) + path;
        // Nothing is sent until subscription, and every subscription posts again.
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Needed before getOutputStream, or the connection can't carry a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream ends the request body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(request).getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            // For an HTTP error status, HttpURLConnection throws IOException here, so the call
            // fails without parsing a body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                answer = JSON.parseObject(body.toString("UTF-8"));
            }
            // fastjson's getIntValue gives 0 when "status" is missing, so an answer without a
            // status also fails with its message.
            if (answer.getIntValue("status") != 1) {
                throw new IOException(answer.getString("message"));
            }
            // getString gives an object or array under "data" as JSON text, which the typed call
            // and the login methods parse again.
            return answer.getString("data");
        }).subscribeOn(Schedulers.io());
    }

    /**
     * For endpoints whose "data" is used as raw text.
     */
    private static Observable<String> call(Context context, String path, Object request) {
        return post(context, path, request).observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> Observable<T> call(Context context, String path, Object request, TypeReference<T> type) {
        // Parsing runs on the io thread, before the switch to the main thread.
        return post(context, path, request).map(data -> JSON.parseObject(data, type))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<String> requestIdentifyCard(Context context, RequestIndentify request) {
        return call(context, "user/identify/request", request);
    }

    public static Observable<String> checkIdentifyCard(Context context, CheckIndentify request) {
        return call(context, "user/identify/check", request);
    }

    public static Observable<String> register(Context context, Register request) {
        return call(context, "user/register", request);
    }

    public static Observable<String> modifyPassword(Context context, Register request) {
        return call(context, "user/password/modify", request);
    }

    public static Observable<String> retrievePassword(Context context, RetrievePwd request) {
        return call(context, "user/password/retrieve", request);
    }

    /** Logs in; stores the login and the profile, aims, settings and bands of the answer. */
    public static Observable<String> login1(Context context, Login login) {
        // Uses post, not call, so that storing the login runs on the io thread before results move
        // to the main thread.
        return post(context, "user/login", login).map(data -> {
            // The login is stored before the profile, so it stays stored even if saving the
            // profile fails.
            new LoginInfoServer(context).saveLoginInfo(login.username, login.getPasswd());
            try {
                new UserInfoServer(context).saveUserInfo(context, login.username, JSON.parseObject(data, Logindata.class));
            } catch (SQLException e) {
                // The map function can't throw a checked exception, so the SQLException is wrapped
                // and arrives in the subscriber's onError.
                throw new IllegalStateException(e);
            }
            return data;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** Stores the bands bound to the account. */
    public static Observable<Boolean> loadBindDevices(Context context, Login login) {
        return post(context, "device/list", login).map(data -> {
            // The answer's data is a bare list of bands; wrapping it in a Logindata with only mac
            // set lets saveUserInfo store just the bands. The result is that save's Boolean.
            Logindata devices = new Logindata();
            devices.mac = JSON.parseObject(data, new TypeReference<List<MacInfo>>() {
            });
            try {
                return new UserInfoServer(context).saveUserInfo(context, login.username, devices);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<String> commitUserInfo(Context context, CommitUserInfo request) {
        return call(context, "user/info", request);
    }

    public static Observable<String> commitAim(Context context, CommitAim request) {
        return call(context, "user/aim", request);
    }

    public static Observable<String> commitSetting(Context context, CommitSetting request) {
        return call(context, "setting/commit", request);
    }

    public static Observable<NetData<Watch>> downloadSetting(Context context, Common request) {
        return call(context, "setting/download", request, new TypeReference<NetData<Watch>>() {
        });
    }

    public static Observable<String> commitMac(Context context, CommitMac request, String productor) {
        // productor goes into the query string without URL encoding.
        return call(context, "device/mac?productor=" + productor, request);
    }

    public static Observable<DeviceVer> loadVersion(Context context, LoadVersion request, String productor) {
        return call(context, "version?productor=" + productor, request, new TypeReference<DeviceVer>() {
        });
    }

    public static Observable<Object> commitSportData(Context context, CommitSportData request) {
        // Widens the String answer to Object for this endpoint's return type.
        return call(context, "data/sport", request).map(data -> (Object) data);
    }

    public static Observable<String> commitRealSport(Context context, CommitRealSport request) {
        return call(context, "data/realsport", request);
    }

    public static Observable<String> commitAutoSleepData(Context context, CommitAutoSleep request) {
        return call(context, "data/sleep", request);
    }

    public static Observable<String> commitHeartRateData(Context context, CommitHeartRate request) {
        return call(context, "data/heartrate", request);
    }

    public static Observable<NetData<LoadBizAns>> loadBizData(Context context, LoadBizDataReq request) {
        return call(context, "data/load", request, new TypeReference<NetData<LoadBizAns>>() {
        });
    }
}
