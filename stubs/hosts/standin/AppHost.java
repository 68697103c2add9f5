package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.bluetooth.BleOrderQueue;
import com.meizu.smart.wristband.bluetooth.BleService;
import com.meizu.smart.wristband.meizuUI.sport.LocationRecordingTools;
import com.meizu.smart.wristband.models.database.DatabaseHelper;
import com.meizu.smart.wristband.models.newwork.NetWorkApi1;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.utils.SharePreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Plays Android's and the outside world's part for the app under Robolectric: Bluetooth is on,
 * the app's bound BleService is created as Android would, the server stand-in runs and the app's
 * server setting points at it, and a band stand-in advertises. Each start begins a fresh process:
 * the app's process-wide singletons are cleared.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServerStandIn server;
    public final BandStandIn band;

    public AppHost() throws IOException {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(BleServer.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRecordingTools.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "_instance", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        BleOrderQueue.clearBleCmd();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), service.onBind(null));
        server = new ServerStandIn();
        SharePreferencesUtil.setValueAtKey(app, NetWorkApi1.SERVER_URL, server.url());
        band = new BandStandIn("B521", "C0:1A:DA:00:52:01");
        band.setAdvertising(true);
    }

    public void stop() {
        band.setAdvertising(false);
        server.stop();
    }
}
