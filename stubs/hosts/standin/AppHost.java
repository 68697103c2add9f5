package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's and the outside world's part for the app under Robolectric: Bluetooth LE is on,
 * the app's bound BleService and the services it starts are created as Android would, the server
 * stand-in runs and the app's
 * server setting points at it, and a band stand-in advertises. Each start begins a fresh process:
 * the app's process-wide singletons are cleared.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServerStandIn server;
    public final BandStandIn band;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    public AppHost() throws IOException {
        // Only these four static fields, and the command queue cleared below, are reset here,
        // while a new Android process starts with all of the app's static state fresh; any other
        // static state in the app is not reset by this host.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(BleServer.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRecordingTools.class, "instance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "_instance", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<BleService> bleService = Robolectric.buildService(BleService.class).create();
        services.add(bleService);
        BleService service = bleService.get();
        BleOrderQueue.clearBleCmd();
        // The services the band service starts run as Android would run them.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            try {
                services.add(Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), service.onBind(null));
        server = new ServerStandIn();
        SharePreferencesUtil.setValueAtKey(app, NetWorkApi1.SERVER_URL, server.url());
        band = new BandStandIn("B521", "C0:1A:DA:00:52:01");
        band.setAdvertising(true);
    }

    /** Ends the run as the end of the app's process would: its services are destroyed. */
    public void stop() {
        band.setAdvertising(false);
        server.stop();
        // This calls each service's onDestroy, but Android calls no onDestroy when it kills an
        // app's process, so this stop runs service code that the end of a real process would not
        // run.
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
    }
}
