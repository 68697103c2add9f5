/*
 * Runs an in-memory HTTP server on a free loopback port and answers every call with HTTP 200.
 * Paths under firmware/ return the image given to setFirmware, and api/wxsports/watch answers from
 * its query string. Any other path has its body parsed as JSON and routed by answer. The result
 * goes back as status 1 with data, or as status 0 with the message when a require check or an
 * unknown path throws IllegalArgumentException. Accounts, pending codes and verified phones live
 * in three maps, so calls must come in order: identify/request makes a six-digit code, and
 * identify/check or password/retrieve uses it up. The verified mark that identify/check leaves is
 * then used up by register or password/modify. load picks stored sport and runs by comparing
 * startTime strings, which follows time order only for the fixed-width timeFormat9 form.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's account and data server, which no machine here has: a small HTTP
 * server on 127.0.0.1 that keeps everything in memory. It serves the calls of NetWorkApi1
 * (requests as JSON, answers {"status", "message", "data"}): verification codes (made for each
 * request and printed, in place of the SMS), accounts and passwords, logins answered from what was
 * stored, profile, aims, settings, bound bands, the uploaded sport, runs, sleep and heart rates
 * (served back for the dates asked), the latest firmware with its file, and the WeChat sport QR
 * code of a band.
 */
public class ServerStandIn {

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> verified = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile String firmwareVersion = "105";
    private volatile byte[] firmware = new byte[0];

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address for NetWorkApi1.SERVER_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code sent to the phone and not used yet, as the user would read it in the SMS. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The firmware that the version call offers: its version code and its image. */
    public void setFirmware(String version, byte[] image) {
        firmwareVersion = version;
        firmware = image;
    }

    public JSONObject account(String phone) {
        return accounts.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("firmware/")) {
            send(exchange, firmware);
            return;
        }
        if (path.equals("api/wxsports/watch")) {
            send(exchange, wechatQrCode(exchange.getRequestURI().getQuery()).toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject request = JSON.parseObject(body.toString("UTF-8"));
            answer.put("data", answer(path, exchange.getRequestURI().getQuery(), request));
            answer.put("status", 1);
            answer.put("message", "ok");
        } catch (IllegalArgumentException e) {
            answer.put("status", 0);
            answer.put("message", e.getMessage());
        }
        send(exchange, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private JSONObject known(JSONObject request) {
        JSONObject account = accounts.get(request.getString("username"));
        require(account != null, "unknown account");
        return account;
    }

    private void checkCode(String phone, String pin) {
        require(pin != null && pin.equals(codes.get(phone)), "wrong verification code");
        codes.remove(phone);
        verified.put(phone, true);
    }

    private Object answer(String path, String query, JSONObject request) {
        String phone = request.getString("username");
        switch (path) {
            case "user/identify/request": {
                boolean exists = accounts.containsKey(phone);
                require(request.getIntValue("gtype") != 3 || !exists, "this phone is already registered");
                require(request.getIntValue("gtype") != 4 || exists, "unknown account");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                verified.remove(phone);
                System.out.println("[server stand-in] SMS to " + phone + ": verification code " + code);
                return null;
            }
            case "user/identify/check":
                checkCode(phone, request.getString("pin"));
                return null;
            case "user/register": {
                require(!accounts.containsKey(phone), "this phone is already registered");
                require(verified.remove(phone) != null, "phone not verified");
                JSONObject account = new JSONObject();
                account.put("passwd", request.getString("passwd"));
                account.put("info", new JSONObject());
                account.put("aim", new JSONObject());
                account.put("set", new JSONObject());
                account.put("mac", new JSONArray());
                for (String kind : new String[] {"sport", "runs", "sleep", "heart"}) {
                    account.put(kind, new JSONArray());
                }
                accounts.put(phone, account);
                return null;
            }
            case "user/password/modify": {
                JSONObject account = known(request);
                require(verified.remove(phone) != null, "phone not verified");
                account.put("passwd", request.getString("passwd"));
                return null;
            }
            case "user/password/retrieve": {
                JSONObject account = known(request);
                checkCode(phone, request.getString("pin"));
                verified.remove(phone);
                account.put("passwd", request.getString("newPasswrod"));
                return null;
            }
            case "user/login": {
                JSONObject account = known(request);
                require(account.getString("passwd").equals(request.getString("passwd")), "wrong password");
                JSONObject login = new JSONObject();
                for (String part : new String[] {"info", "aim", "set", "mac"}) {
                    login.put(part, account.get(part));
                }
                return login;
            }
            case "device/list": {
                JSONObject account = known(request);
                require(account.getString("passwd").equals(request.getString("passwd")), "wrong password");
                return account.get("mac");
            }
            case "user/info": {
                JSONObject info = known(request).getJSONObject("info");
                for (String field : new String[] {"sexCode", "address", "birthday", "height", "weight", "nickname", "portraitUrl"}) {
                    if (request.get(field) != null) {
                        info.put(field, String.valueOf(request.get(field)));
                    }
                }
                return null;
            }
            case "user/aim": {
                JSONObject aim = known(request).getJSONObject("aim");
                if (request.getString("sportAim") != null) {
                    aim.put("sportAim", Integer.valueOf(request.getString("sportAim")));
                }
                if (request.getString("sleepAim") != null) {
                    aim.put("sleepAim", request.getString("sleepAim"));
                }
                return null;
            }
            case "setting/commit": {
                JSONObject set = known(request).getJSONObject("set");
                request.remove("username");
                set.putAll(request);
                return null;
            }
            case "setting/download": {
                JSONObject set = known(request).getJSONObject("set");
                JSONObject watch = new JSONObject();
                watch.put("pinflag", set.getString("smartReminder") == null ? "1" : set.getString("smartReminder"));
                watch.put("language", set.getString("language") == null ? "1" : set.getString("language"));
                watch.put("hearbeatcircle", set.getString("heartRateCircle") == null ? "5" : set.getString("heartRateCircle"));
                JSONObject netData = new JSONObject();
                netData.put("netState", 1);
                netData.put("object", watch);
                return netData;
            }
            case "device/mac": {
                JSONArray bands = known(request).getJSONArray("mac");
                bands.removeIf(band -> ((JSONObject) band).getString("mac").equalsIgnoreCase(request.getString("mac")));
                JSONObject band = new JSONObject();
                band.put("mac", request.getString("mac"));
                band.put("manufCode", Integer.parseInt(query.substring(query.indexOf('=') + 1)));
                bands.add(band);
                return null;
            }
            case "version": {
                JSONObject version = new JSONObject();
                version.put("version", firmwareVersion);
                version.put("appurl", url() + "firmware/band_" + firmwareVersion + ".img");
                JSONObject desc = new JSONObject();
                for (String type : new String[] {"dfuType", "dfuMcuType", "deviceType", "dflyType", "mcuType"}) {
                    desc.put(type, "1");
                }
                version.put("updatedesc", desc);
                return version;
            }
            case "data/sport":
                for (Object day : request.getJSONArray("sportdata")) {
                    known(request).getJSONArray("sport").addAll(((JSONObject) day).getJSONArray("detail"));
                }
                return null;
            case "data/realsport":
                for (Object runs : request.getJSONArray("rtsportdata")) {
                    known(request).getJSONArray("runs").addAll(((JSONObject) runs).getJSONArray("detail"));
                }
                return null;
            case "data/sleep":
                known(request).getJSONArray("sleep").add(request.getJSONObject("baseSleep"));
                return null;
            case "data/heartrate":
                known(request).getJSONArray("heart").addAll(request.getJSONArray("dayHeartrates"));
                return null;
            case "data/load":
                return load(known(request), request.getString("startDate"), request.getString("endDate"));
            default:
                throw new IllegalArgumentException("no such call: " + path);
        }
    }

    /** The WeChat sport QR code of a band, made for its MAC; a MAC must be 12 hex digits. */
    private static JSONObject wechatQrCode(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String parameter : query.split("&")) {
            parameters.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
        }
        JSONObject answer = new JSONObject();
        String mac = parameters.get("mac");
        answer.put("status", "createqr".equals(parameters.get("operate")) && mac != null && mac.matches("[0-9A-Fa-f]{12}"));
        answer.put("result", "https://wechat.example/band?product=" + parameters.get("productid") + "&mac=" + mac);
        return answer;
    }

    /** The step records and runs that began from start to end (timeFormat9, UTC). */
    private JSONObject load(JSONObject account, String start, String end) {
        JSONArray steps = new JSONArray();
        for (Object stored : account.getJSONArray("sport")) {
            JSONObject detail = (JSONObject) stored;
            if (detail.getString("startTime").compareTo(start) >= 0 && detail.getString("startTime").compareTo(end) <= 0) {
                JSONObject step = new JSONObject();
                step.put("starttime", detail.getString("startTime"));
                step.put("endtime", detail.getString("endTime"));
                step.put("step", detail.get("step"));
                step.put("state", detail.get("state"));
                steps.add(step);
            }
        }
        JSONArray runs = new JSONArray();
        for (Object stored : account.getJSONArray("runs")) {
            JSONObject run = (JSONObject) stored;
            if (run.getString("startTime").compareTo(start) >= 0 && run.getString("startTime").compareTo(end) <= 0) {
                runs.add(run);
            }
        }
        JSONObject history = new JSONObject();
        history.put("mstep", steps.toJSONString());
        history.put("timesport", runs.toJSONString());
        JSONObject netData = new JSONObject();
        netData.put("netState", steps.isEmpty() && runs.isEmpty() ? 2 : 1);
        netData.put("object", history);
        return netData;
    }
}
