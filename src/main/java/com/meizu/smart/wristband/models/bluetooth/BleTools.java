/*
 * Frames a line-based command protocol over BLE notifications. received collects notified bytes in
 * a shared buffer and emits each complete line on a shared subject. sendTextMessage subscribes to
 * that subject for the first line whose name matches the command, then writes the command and
 * times out if no answer arrives. requestData and parseCmdResponse turn replies into values, and
 * analysisBroadcastData reads a MAC from advertisement bytes.
 */
package com.meizu.smart.wristband.models.bluetooth;

import com.meizu.smart.wristband.bluetooth.BleApi;
import com.meizu.smart.wristband.models.database.entity.SleepState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * The band's text protocol: a command goes out as "AT+NAME[=args]\r\n" and the band answers with
 * one line that begins with the same name, "AT+NAME=value" or "AT+NAME:OK". Lines of its own
 * begin with "NT+". The band notifies its lines in pieces; they are joined here.
 */
public class BleTools {

    private static final int TIMEOUT = 5000;
    /**
     * Every line from the band goes to every subscriber. Nothing is replayed, so a subscriber sees
     * only lines emitted after it subscribes.
     */
    private static final PublishSubject<String> lines = PublishSubject.create();
    /**
     * Holds the bytes after the last line end until the rest arrives; access is synchronized on
     * this buffer.
     */
    private static final StringBuilder received = new StringBuilder();

    /**
     * One record of the band's step log: the steps and kind of step (walk, run) of the ten minutes
     * from dateTime, or the wearer's sleep state in them. total is how many records the band holds,
     * 0 when it holds none.
     */
    public static class MonitorData {
        /** The kinds of a record of sleep; the other kinds are steps. */
        public static final int SLEEP_SHALLOW = 3;
        public static final int SLEEP_DEEP = 4;
        public static final int SLEEP_WAKE = 5;

        private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

        private int total;
        private Date dateTime;
        private int step;
        private int steptype;

        /** Reads "AT+DATA=total[,index,yyyyMMddHHmm,step,steptype]". */
        static MonitorData parse(String reply) throws ParseException {
            String[] fields = parseCmdResponse(reply);
            MonitorData data = new MonitorData();
            data.total = Integer.parseInt(fields[0]);
            // With total 0 the reply carries only the count, so the other fields stay 0 and null.
            if (data.total > 0) {
                data.dateTime = TIME.parse(fields[2]);
                data.step = Integer.parseInt(fields[3]);
                data.steptype = Integer.parseInt(fields[4]);
            }
            return data;
        }

        public int getTotal() {
            return total;
        }

        public Date getDateTime() {
            return dateTime;
        }

        public int getStep() {
            return step;
        }

        public int getSteptype() {
            return steptype;
        }

        /** The sleep state of a record of sleep, null for a record of steps. */
        public SleepState.State getSleepState() {
            switch (steptype) {
                case SLEEP_SHALLOW:
                    return SleepState.State.shallow;
                case SLEEP_DEEP:
                    return SleepState.State.deep;
                case SLEEP_WAKE:
                    return SleepState.State.wake;
                default:
                    return null;
            }
        }
    }

    /** Joins the notified pieces; each whole line goes to lines(). */
    public static void received(byte[] value) {
        String[] complete;
        synchronized (received) {
            received.append(new String(value));
            // Splitting at the last line end emits every complete line in a piece: "A\r\nB\r\nC"
            // emits A and B and keeps C.
            int end = received.lastIndexOf("\r\n");
            if (end < 0) {
                return;
            }
            complete = received.substring(0, end).split("\r\n");
            received.delete(0, end + 2);
        }
        // Lines are emitted outside the lock, so subscribers do not run while holding the buffer.
        for (String line : complete) {
            lines.onNext(line);
        }
    }

    /** The band's lines, without their "\r\n". */
    public static Observable<String> lines() {
        return lines;
    }

    public static Observable<String> sendTextMessage(UUID server, UUID req, UUID resp, String text) {
        return sendTextMessage(server, req, resp, text, TIMEOUT);
    }

    /** Sends the command and gives the band's answer to it; fails after timeout ms without one. */
    public static Observable<String> sendTextMessage(UUID server, UUID req, UUID resp, String text, int timeout) {
        // The name is the text up to '=', so "AT+DATA=1\r\n" gives "AT+DATA". It is matched
        // against replies split at '=' or ':'.
        String name = text.replace("\r\n", "").split("=")[0];
        return Observable.<String>create(subscriber -> {
            // Subscribes to replies before writing, so an answer that arrives right after the
            // write is not missed. first() ends the stream after one match.
            lines.filter(line -> line.split("[=:]")[0].equals(name)).first().unsafeSubscribe(subscriber);
            // A failed write ends the call with its error; the write's own results are ignored.
            BleApi.sendMsg(server, req, resp, text, text.getBytes()).subscribe(bytes -> {
            }, subscriber::onError);
        }).timeout(timeout, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    }

    /** Asks the band for a record of its step log. */
    public static Observable<MonitorData> requestData(UUID server, UUID req, UUID resp, String cmd) {
        return sendTextMessage(server, req, resp, cmd).map(reply -> {
            try {
                return MonitorData.parse(reply);
            } catch (ParseException e) {
                // Rethrows a bad date unchecked, so it reaches the subscriber as an error whose
                // message is the reply.
                throw new IllegalArgumentException(reply, e);
            }
        });
    }

    /** The values of a line "NAME=a,b,c": {"a", "b", "c"}. */
    public static String[] parseCmdResponse(String line) {
        // Trims and splits at commas everything after the first '='. When there is no '=', indexOf
        // gives -1, so the whole line is used.
        return line.substring(line.indexOf('=') + 1).trim().split(",");
    }

    /**
     * The MAC that an advertisement carries in its AD structure of the type, as "aa:bb:cc:dd:ee:ff"
     * (the structure's last six bytes), or null when it has none.
     */
    public static String analysisBroadcastData(byte[] scanRecord, byte adType) {
        // Walks the AD structures by their length bytes, stopping at a zero length or at the end
        // of the record.
        for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
            int length = scanRecord[i];
            // A MAC needs six bytes after the type byte, so the length must be at least 7 and the
            // structure must fit in the record.
            if (scanRecord[i + 1] == adType && length >= 7 && i + length < scanRecord.length) {
                StringBuilder mac = new StringBuilder();
                // Writes the six bytes in record order as two-digit hex, joined by colons.
                for (int b = i + length - 5; b <= i + length; b++) {
                    mac.append(String.format("%02x", scanRecord[b])).append(b < i + length ? ":" : "");
                }
                return mac.toString();
            }
        }
        return null;
    }
}
