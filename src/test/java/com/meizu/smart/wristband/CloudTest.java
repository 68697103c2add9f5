/*
 * Runs the ModelUserManager, ModelSettingManager and ModelDataManager calls against host.server,
 * then checks both the server's account JSON and the local database. The static helpers register,
 * registerWithProfile, login and loggedInHost chain the calls that the screens make, and the other
 * test classes reuse them. failure relies on Await.await wrapping errors, so tests can assert the
 * server's exact error text. Each test starts from a fresh host and stops it afterwards.
 */
package com.meizu.smart.wristband;

import static com.meizu.smart.wristband.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.fitness.FitnessHistory;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.Sex;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.Other;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.OtherServer;
import com.meizu.smart.wristband.models.database.servers.SportServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.newwork.request.Login;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelDataManager;
import com.meizu.smart.wristband.servers.ModelSettingManager;
import com.meizu.smart.wristband.servers.ModelUserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;

/** The cloud jobs: the Model*Manager calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private static final String PHONE = DataTest.PHONE;
    private AppHost host;
    private Context context;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        context = host.app;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Registers PHONE with the password through the verification code, as the register screens do. */
    static void register(AppHost host, String password) {
        // Code type 3 is used for registration, and 4 for the password changes below. The server's
        // last code for PHONE is read back to pass the check.
        await(ModelUserManager.requestIdentifyCard(host.app, PHONE, 3));
        await(ModelUserManager.checkIdentifyCard(host.app, PHONE, host.server.lastCode(PHONE), 3));
        await(ModelUserManager.register(host.app, PHONE, password));
    }

    /** Registers PHONE with a whole profile, as the profile wizard leaves it on the server. */
    static void registerWithProfile(AppHost host, String password) {
        register(host, password);
        // Edits the server's account object in place. Only the server side gets the height, weight
        // and sex.
        JSONObject info = host.server.account(PHONE).getJSONObject("info");
        info.put("height", "180");
        info.put("weight", "60");
        info.put("sexCode", "1");
    }

    /** A fresh run with PHONE registered with a whole profile and logged in. */
    static AppHost loggedInHost() throws Exception {
        AppHost host = new AppHost();
        registerWithProfile(host, "abc123");
        login(host, "abc123");
        return host;
    }

    static void login(AppHost host, String password) {
        Login login = new Login();
        login.setUsername(PHONE);
        login.setPasswd(password);
        await(ModelUserManager.loginForData(host.app, login));
    }

    private String failure(rx.Observable<?> call) {
        try {
            // await wraps the error in an AssertionError, so the cause's message is the server's
            // text. fail runs only when the call completed, and since it throws, the return after
            // it is never reached.
            await(call);
        } catch (AssertionError e) {
            return e.getCause().getMessage();
        }
        fail("the call did not fail");
        return null;
    }

    @Test
    public void registerWithTheCodeAndLogIn() {
        await(ModelUserManager.requestIdentifyCard(context, PHONE, 3));
        // A code that cannot match gets the wrong-code error. After register, asking for a code
        // again for the same phone is refused.
        assertEquals("wrong verification code", failure(ModelUserManager.checkIdentifyCard(context, PHONE, "000000x", 3)));
        register(host, "secret1");
        assertEquals("this phone is already registered", failure(ModelUserManager.requestIdentifyCard(context, PHONE, 3)));

        // A band and a sport aim are put on the server account so that the login below can bring
        // them into the local database.
        JSONObject band = new JSONObject();
        band.put("mac", host.band.mac);
        band.put("manufCode", 52);
        host.server.account(PHONE).getJSONArray("mac").add(band);
        host.server.account(PHONE).getJSONObject("aim").put("sportAim", 9000);
        // A failed login must not block the correct login that follows.
        assertEquals("wrong password", failure(ModelUserManager.loginForData(context, loginOf("wrong"))));
        login(host, "secret1");
        assertEquals(PHONE, DBUserApi.getLoginUser(context).getId());
        assertEquals("9000", DBUserApi.getSportAim(context));
        assertEquals(host.band.mac, DBDeviceApi.getMainDevice(context).getMac());
    }

    private static Login loginOf(String password) {
        Login login = new Login();
        login.setUsername(PHONE);
        login.setPasswd(password);
        return login;
    }

    @Test
    public void modifyAndRetrieveThePassword() {
        register(host, "secret1");
        // Changing the password needs a freshly checked type-4 code. Afterwards the old password
        // fails.
        await(ModelUserManager.requestIdentifyCard(context, PHONE, 4));
        await(ModelUserManager.checkIdentifyCard(context, PHONE, host.server.lastCode(PHONE), 4));
        await(ModelUserManager.modifyPassword(context, PHONE, "secret2"));
        assertEquals("wrong password", failure(ModelUserManager.loginForData(context, loginOf("secret1"))));
        login(host, "secret2");

        await(ModelUserManager.requestIdentifyCard(context, PHONE, 4));
        // retrievePassword takes the code itself, so a bad code is refused before the real one
        // succeeds.
        assertEquals("wrong verification code", failure(ModelUserManager.retrievePassword(context, PHONE, "secret3", "bad")));
        await(ModelUserManager.retrievePassword(context, PHONE, "secret3", host.server.lastCode(PHONE)));
        login(host, "secret3");
    }

    @Test
    public void profileAimsSettingsAndMacReachTheServer() {
        register(host, "secret1");
        login(host, "secret1");
        User user = DBUserApi.getLoginUser(context);
        user.setHeight("176");
        user.setWeight("70");
        user.setSex(Sex.FEMALE);
        user.setNickname("Ann");
        // commitUserInfo sends the profile to the server and marks the local user as synced.
        await(ModelUserManager.commitUserInfo(context, user));
        assertEquals("176", host.server.account(PHONE).getJSONObject("info").getString("height"));
        assertTrue(DBUserApi.getLoginUser(context).getSync());

        // Hands up and two switches are stored locally before commitAim. commitAim sends them with
        // the aims and marks each Other row as synced.
        DBUserApi.saveHandupString(context, "1,0700,2300", false);
        DBUserApi.setOtherInfo(context, Other.Type.caller, "01");
        DBUserApi.setOtherInfo(context, Other.Type.aimSwich, "01");
        await(ModelUserManager.commitAim(context, PHONE, "12000", "450"));
        assertEquals(12000, host.server.account(PHONE).getJSONObject("aim").getIntValue("sportAim"));
        assertEquals("12000", DBUserApi.getSportAim(context));
        assertEquals("1,0700,2300", host.server.account(PHONE).getJSONObject("set").getString("wearHabit"));
        assertTrue(otherOf(user, Other.Type.handsUp).getSync());
        // the switches go up as their last figure, and once up are not sent again
        assertEquals("1", host.server.account(PHONE).getJSONObject("set").getString("aim"));
        assertTrue(otherOf(user, Other.Type.caller).getSync());

        DBDeviceApi.addDevice(context, "B521", host.band.mac);
        // logged out, no MAC goes up
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().remove("account").commit();
        // With the account key removed, commitMac still returns true, while the server's list
        // later holds only the one MAC.
        assertTrue(await(ModelSettingManager.commitMac(context, "052", host.band.mac)));
        // Saving login info again lets the null-argument call send the main device's MAC, after
        // which the device row is marked synced.
        new LoginInfoServer(context).saveLoginInfo(PHONE, "");
        await(ModelSettingManager.commitMac(context, null, null));
        assertEquals(host.band.mac, host.server.account(PHONE).getJSONArray("mac").getJSONObject(0).getString("mac"));
        assertTrue(DBDeviceApi.getMainDevice(context).getSync());
    }

    private Other otherOf(User user, Other.Type type) {
        try {
            // Any exception from the lookup fails the test as an AssertionError.
            return new OtherServer(context).getOther(user, type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void localDataGoesUpAndComesBackIntoAnEmptyDatabase() throws Exception {
        register(host, "secret1");
        login(host, "secret1");
        User user = DBUserApi.getLoginUser(context);
        user.setHeight("180");
        user.setWeight("60");
        await(ModelUserManager.commitUserInfo(context, user));
        // One step record, one run with three track points and a heart rate, and an all-day heart
        // rate make the data behind the single entries checked in sport, runs and heart.
        DBSportApi.insert(context, DataTest.at(1, 10, 0), DataTest.at(1, 10, 10), "1200", "1", 180, 60, 0);
        List<Location1> track = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Location1 point = new Location1();
            point.setTime(DataTest.at(1, 7, 1 + i));
            point.setX(116.3f);
            point.setY(39.9f + i / 1000f);
            point.setSpeed(3f);
            track.add(point);
        }
        HeartRate rate = new HeartRate();
        rate.setTime(DataTest.at(1, 7, 2));
        rate.setValue(130);
        List<HeartRate> rates = new ArrayList<>();
        rates.add(rate);
        DBSportApi.insertRealSport(context, user, DataTest.at(1, 7, 0), DataTest.at(1, 7, 30), 250f, 3000, 600, 10,
                3500, track, rates, 1);
        DBHeartRateSave.allDay(context, user, 66);

        assertTrue(await(ModelDataManager.uploadLocalData(context, user)));
        assertEquals(1, host.server.account(PHONE).getJSONArray("sport").size());
        assertEquals(1, host.server.account(PHONE).getJSONArray("runs").size());
        assertEquals(1, host.server.account(PHONE).getJSONArray("heart").size());
        // Uploaded sport rows no longer count as unsynced.
        assertTrue(new SportServer(context).getUnSyncSport(user).isEmpty());

        // A new phone: an empty database, the same account.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
        assertTrue(context.deleteDatabase("wristband.db"));
        login(host, "secret1");
        user = DBUserApi.getLoginUser(context);
        List<Integer> progress = new ArrayList<>();
        ModelDataManager.downloadAllHistory(context, user, DataTest.at(3, 0, 0), new Date()).subscribe(progress::add);
        // 8 tells that the history is stored, with the run's track points
        Await.until(() -> progress.contains(8));
        assertEquals(3, com.meizu.smart.wristband.servers.DBLocationApi.getLocations(context,
                DataTest.at(1, 7, 0), DataTest.at(1, 7, 30)).size());
        // The first progress value is 6, before the 8 waited on above.
        assertEquals(Integer.valueOf(6), progress.get(0));
        // The restored step record and run match what was uploaded: 1200 steps and a distance of
        // 3000.
        assertEquals(1200, DBSportApi.getStepOfDay(context, DataTest.at(1, 12, 0)));
        assertEquals(3000, (int) DBSportApi.getAllRunSport(context).get(0).getDistance());
        // 9: the same history again stores nothing
        List<Integer> again = new ArrayList<>();
        ModelDataManager.downloadAllHistory(context, user, DataTest.at(3, 0, 0), new Date()).subscribe(again::add);
        Await.until(() -> again.contains(9));
    }

    @Test
    public void latestFirmwareIsDownloadedAndItsVersionStored() throws Exception {
        register(host, "secret1");
        login(host, "secret1");
        DBDeviceApi.addDevice(context, "B521", host.band.mac);
        BtDev main = DBDeviceApi.getMainDevice(context);
        main.setCoreVersion("102");
        DBDeviceApi.updateDevice(context, main);
        // With version 102 kept and no newer version known, checkUpdate is false.
        assertFalse(DBDeviceApi.checkUpdate(context, main));

        host.server.setFirmware("105", new byte[] {1, 2, 3, 4});
        // fetchLatestVersion stores version 105 and its file, after which the kept 102 counts as
        // outdated.
        assertTrue(await(ModelSettingManager.fetchLatestVersion(context, PHONE, null)));
        assertTrue(DBDeviceApi.checkUpdate(context, main));
        // with no band kept there is nothing to update
        assertFalse(DBDeviceApi.checkUpdate(context, null));
        String path = new com.meizu.smart.wristband.models.database.servers.VersionServer(context)
                .getVersion("052", "02").getDatapath();
        // The stored file length equals the 4 bytes set on the server.
        assertEquals(4, new File(path).length());
        assertEquals("1", otherOf(DBUserApi.getLoginUser(context), Other.Type.ota_cmdtype).getValue());
    }

    @Test
    public void stepsGoToGoogleFitOnceTheServerHasThem() throws Exception {
        register(host, "secret1");
        login(host, "secret1");
        User user = DBUserApi.getLoginUser(context);
        user.setHeight("170");
        user.setWeight("70");
        new UserInfoServer(context).storeInfo(user);
        // A 900-step record is not offered to the fitness history until it has reached the server.
        DBSportApi.insert(context, DataTest.at(0, 6, 0), DataTest.at(0, 6, 10), "900", "1", 170, 70, 0);
        SportServer sports = new SportServer(context);
        assertTrue(sports.getGoogleFitSport(user).isEmpty());
        await(ModelDataManager.uploadSportData(context, user));
        // The segment count is taken first, so exactly one new segment is checked.
        int before = FitnessHistory.getSegments().size();
        assertTrue(await(ModelDataManager.uploadGooglefitData(context, null, user)));
        assertEquals(before + 1, FitnessHistory.getSegments().size());
        assertEquals(900, FitnessHistory.getSegments().get(before).steps);
        // Written records leave both the fitness queue and the unsynced queue.
        assertTrue(sports.getGoogleFitSport(user).isEmpty());
        assertTrue(sports.getUnSyncSport(user).isEmpty());

        // a record that the history refuses is written again next time
        DBSportApi.insert(context, DataTest.at(0, 7, 0), DataTest.at(0, 7, 0), "50", "1", 170, 70, 0);
        await(ModelDataManager.uploadSportData(context, user));
        assertFalse(await(ModelDataManager.uploadGooglefitData(context, null, user)));
        assertEquals(1, sports.getGoogleFitSport(user).size());
    }

    @Test
    public void downloadedSettingsReachTheBand() throws Exception {
        register(host, "secret1");
        login(host, "secret1");
        // Language and smart reminder are set on the server before the download, so
        // downloadSetting has values to pass on.
        host.server.account(PHONE).getJSONObject("set").put("language", "2");
        host.server.account(PHONE).getJSONObject("set").put("smartReminder", "1");
        BleManager.instance(context);
        Await.until(() -> BleManager.instance(context).getBluetoothAdapter() != null);
        // The band must be bound for the downloaded settings to be written to it.
        BandTest.bound(host);
        await(ModelDataManager.downloadSetting(context, DBUserApi.getLoginUser(context)));
        // AT+REALHEART is waited on as the sign that the writes arrived. Its value 0,300 is not
        // set anywhere in this test.
        Await.until(() -> host.band.settings.containsKey("AT+REALHEART"));
        assertEquals("2", host.band.settings.get("AT+LAN"));
        assertEquals("0,300", host.band.settings.get("AT+REALHEART"));
        // smartReminder "1" on the server ends up as this ten-field string in local storage.
        assertEquals("1-1-1-1-1-1-1-1-1-1", DBUserApi.getSmartString(context));
    }
}
