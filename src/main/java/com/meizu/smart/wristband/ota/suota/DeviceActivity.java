/*
 * Runs an over-the-air firmware update on one wristband chosen by MAC address. It scans for BLE
 * advertisements and matches the MAC found in their manufacturer data against the "device_mac"
 * extra. It then connects through DeviceConnectTask and hands the transfer to a SuotaManager. The
 * three receivers registered in onCreate pass GATT steps to bluetoothManager.processStep, move the
 * progress bar, and close the shared GATT on disconnect. The GATT object lives in
 * BluetoothGattSingleton: the connect task sets it, and the retry timer and initMainScreen read
 * it. initMainScreen loads the file named by the "filepath" extra, writes the GPIO and memory
 * settings, and broadcasts step 1 to start sending.
 */
package com.meizu.smart.wristband.ota.suota;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.models.bluetooth.BleTools;
import com.meizu.smart.wristband.ota.suota.async.DeviceConnectTask;
import com.meizu.smart.wristband.ota.suota.bluetooth.BluetoothGattSingleton;
import com.meizu.smart.wristband.ota.suota.bluetooth.BluetoothManager;
import com.meizu.smart.wristband.ota.suota.bluetooth.SuotaManager;
import com.meizu.smart.wristband.ota.suota.data.File;
import com.meizu.smart.wristband.ota.suota.data.Statics;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

@SuppressWarnings("deprecation")
public class DeviceActivity extends SuotaActivity implements OnClickListener {
	static final String TAG = "DeviceActivity";
	/**
	 * Set in onCreate and returned by getInstance, so it always refers to the most recently
	 * created activity, even after that one is destroyed.
	 */
	static DeviceActivity instance;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean isScanning = false;
	/**
	 * Keyed by device address; an address already present is skipped by the scan callback, and the
	 * map is cleared at each new scan.
	 */
	private HashMap<String, BluetoothDevice> scannedDevices;
	private Handler handler;
	/**
	 * Request code that onActivityResult checks before restarting the scan.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Candidate devices for doConnect, which always uses the first entry; both the LE callback and
	 * mReceiver append to it.
	 */
	private ArrayList<BluetoothDevice> bluetoothDeviceList;
	/**
	 * Compared without regard to case against the MAC read from each advertisement.
	 */
	private String selectMac = null;
	private String selectfilepath;
	DeviceConnectTask connectTask;
	ProgressDialog dialog;
	public BluetoothManager bluetoothManager;
	public ProgressBar progressBar;
	public TextView progressTips;
	BroadcastReceiver bluetoothGattReceiver;
	BroadcastReceiver progressUpdateReceiver;
	BroadcastReceiver connectionStateReceiver;

	public static DeviceActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created before initialize, because initialize may start a scan whose callback reaches
		// doConnect, and doConnect uses bluetoothManager.
		bluetoothManager = new SuotaManager(this);
		setContentView(R.layout.activity_ota);
		this.initialize();

		// Read after initialize, which is still in time: the LE scan starts only after a 3 s
		// delay, so the callback never sees selectMac unset.
		selectMac = getIntent().getStringExtra("device_mac");
		selectfilepath = getIntent().getStringExtra("filepath");
		
		Statics.setFileDirectoriesCreated(this);
		
		bluetoothGattReceiver = new BluetoothGattReceiver() {
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				bluetoothManager.processStep(intent);
			}
		};
		progressUpdateReceiver = new BluetoothGattReceiver() {
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				// The extra key "progess" must match the sender's spelling exactly; a missing
				// extra resets the bar to 0.
				int progress = intent.getIntExtra("progess", 0);
				progressBar.setProgress(progress);
			}
		};
		connectionStateReceiver = new BluetoothGattReceiver() {
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				// A missing state extra counts as disconnected, so the GATT gets closed.
				int state = intent.getIntExtra("state", BluetoothGatt.STATE_DISCONNECTED);

				connectionStateChanged(state);
			}
		};
		
		// startUpdate sends "BluetoothGattUpdate" itself, so its step 1 reaches processStep
		// through this receiver.
		registerReceiver(bluetoothGattReceiver, new IntentFilter("BluetoothGattUpdate"));
		registerReceiver(progressUpdateReceiver, new IntentFilter("ProgressUpdate"));
		registerReceiver(connectionStateReceiver, new IntentFilter("ConnectionState"));
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressTips=(TextView) findViewById(R.id.tv_file_name);
		// The bar works on a 0..100 scale, matching the percentage carried by ProgressUpdate.
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressTips.setText("connecting...");
	}

	/**
	 * Only a disconnect has any effect; the GATT is closed, but the reference kept in
	 * BluetoothGattSingleton is not cleared.
	 */
	private void connectionStateChanged(int state) {
		// Connection state not connected
		if (state == BluetoothGatt.STATE_DISCONNECTED) {
			// Close GATT object
			if (BluetoothGattSingleton.getGatt() != null) {
				BluetoothGattSingleton.getGatt().close();
			}
		}
	}

	/**
	 * With no adapter it returns before any scan starts. With Bluetooth off it asks the user to
	 * turn it on, and onActivityResult starts the scan on RESULT_OK.
	 */
	private void initialize() {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		scannedDevices = new HashMap<String, BluetoothDevice>();
		bluetoothDeviceList = new ArrayList<BluetoothDevice>();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		handler = new Handler();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Bluetooth not supported.");
			// BLE is not supported
			super.showAlertDialog("Error",
					"Bluetooth is not supported on this device");
			return;
		}

		// Ensures Bluetooth is enabled on the device
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			startDeviceScan();
		}
	}

	private void startDeviceScan() {
		// This flag gates both the delayed startLeScan and stopDeviceScan; if it is cleared within
		// the first 3 s, the LE scan never begins.
		this.isScanning = true;
		// Clean the device list so that just newest device are taken into
		// account
		bluetoothDeviceList.clear();
		scannedDevices.clear();

		Log.d(TAG, "Start scanning");
		setProgressBarIndeterminateVisibility(true);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Sleep 3 s before discover the new devices. This avoid old
				// advertisement to be scanned,
				// in case the service changes the bonding information !!
				if (isScanning) {
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
			}
		}, 3000);

		// Scanning stops after 50 sec
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopDeviceScan();
				if (bluetoothDeviceList.isEmpty()) {
					doConnect();
				}
			}
		}, 50000);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Each call registers mReceiver; onDestroy unregisters it and tolerates the case where no
		// scan ever registered it.
		this.registerReceiver(mReceiver, filter);

	}

	/**
	 * Guarded by isScanning, so repeated calls stop the LE scan only once.
	 */
	private void stopDeviceScan() {
		if (this.isScanning) {
			this.isScanning = false;
			Log.d(TAG, "Stop scanning");
			setProgressBarIndeterminateVisibility(false);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Called for every advertisement seen during the LE scan
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		
		// Runs off the UI thread; the work is posted to the UI thread so that the list, the map
		// and doConnect are touched from one thread only.
		public void onLeScan(final BluetoothDevice device, int rssi,
				final byte[] scanRecord) {

				DeviceActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						String target = null;
						if (scannedDevices.containsKey(device.getAddress()) == false) {
							// AD type 0xFF is manufacturer-specific data in BLE advertising; the
							// helper returns the MAC string it finds there, or null.
							target=BleTools.analysisBroadcastData(scanRecord, (byte)0xff);
							log("find device:" + device.getName() + "   mac :"+selectMac+"real mac  = "+target);
							// Compare MAC,if OK
							if (target != null&&target.toLowerCase().equals(selectMac.toLowerCase())) {
								bluetoothDeviceList.add(device);
								DeviceActivity.this.stopDeviceScan();
								doConnect();
							}

							scannedDevices.put(device.getAddress(), device);
						}

					}
				});
			
		};
	};

	/**
	 * Finds lowercase "09ff" in a hex string, skips 8 characters from the match, and formats the
	 * next 12 characters as a MAC address. For example, "09ffaabb112233445566" gives
	 * "11:22:33:44:55:66". The input must be lowercase hex with at least 20 characters from the
	 * match.
	 */
	protected String getTargetString(String advertiseData) {
		String target = "09FF".toLowerCase();
		String result = null;
		int index = advertiseData.indexOf(target);
		if (index != -1) {
			String mac = advertiseData.substring(index + 8, index + 20);
			result = "" + mac.charAt(0) + mac.charAt(1) + ":" + mac.charAt(2)
					+ mac.charAt(3) + ":" + mac.charAt(4) + mac.charAt(5)
					+ ":" + mac.charAt(6) + mac.charAt(7) + ":" + mac.charAt(8)
					+ mac.charAt(9) + ":" + mac.charAt(10) + mac.charAt(11);
		}

		return result;
	}

	/**
	 * Connects to the first listed device. The task publishes its BluetoothGatt through
	 * onProgressUpdate into the singleton. A 20 s check then restarts the scan, or asks to turn
	 * Bluetooth on, if the singleton still holds no GATT.
	 */
	private void doConnect() {
		if (bluetoothDeviceList.size() > 0) {
			log("conneting..." + bluetoothDeviceList.get(0).getAddress());
			bluetoothManager.setDevice(bluetoothDeviceList.get(0)); // default
			// connect
			// to first
			// device
			connectTask = new DeviceConnectTask(this, bluetoothManager
					.getDevice()) {
				@Override
				protected void onProgressUpdate(BluetoothGatt... progress) {
					// Makes the connection visible to the retry check, connectionStateChanged and
					// initMainScreenItems.
					BluetoothGattSingleton.setGatt(progress[0]);
				}
			};
			connectTask.execute();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
					if (gatt == null) {
						if (mBluetoothAdapter.isEnabled()) {

							startDeviceScan();
						} else {
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent,
									REQUEST_ENABLE_BT);
						}
					}
				}
			}, 20000);// 20s
		} else {
			ToastUtil.shortShow(this,
					getString(R.string.alarm_device_not_find));

		}

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices found by classic discovery join the same candidate list, without the MAC
				// check.
				bluetoothDeviceList.add(device);
				Log.d(TAG,
						"Found device: " + device.getName() + " "
								+ device.getAddress());
			}
		}
	};

	/**
	 * The broadcast is posted to run 1 s later on this activity's handler, after finish has
	 * already returned.
	 */
	@Override
	public void finish() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(new Intent("broadcast_connect_manutal"));
			}
		}, 1000);
		super.finish();
	}

	/**
	 * Requires a connected GATT in the singleton. It first queues the device-information reads,
	 * then loads the file and starts the update.
	 */
	public void initMainScreen() {
		initMainScreenItems();
		progressTips.setText("begin to upgrading...");
		beginToOTA();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bluetooth was turned on at the request: the scan starts now
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			startDeviceScan();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ondestroy");
		// Stops the LE scan and classic discovery before unregistering the receivers that would
		// react to them.
		stopDeviceScan();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		try {
			// mReceiver is registered only once a scan has started, so IllegalArgumentException is
			// expected when none did.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		try{
		unregisterReceiver(bluetoothGattReceiver);
		unregisterReceiver(progressUpdateReceiver);
		unregisterReceiver(connectionStateReceiver);
		}catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
		
	}

	public void log(String msg) {
		LogUtil.i(msg);
	}

	/**
	 * Returns null for null or empty input. Each byte becomes two lowercase hex digits,
	 * zero-padded, so {0x0A, 0xFF} gives "0aff".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Parses the two characters returned by StringUtil.subString as a decimal number, so a hex
	 * letter there throws NumberFormatException.
	 */
	public static int checkModel(byte[] data) {
		int model = 0;
		String hex = new String(Hex.encodeHex(data));
		int offset = hex.indexOf("09FF") + 4;
		if (offset != -1) {
			String lenskip = StringUtil.subString(hex, offset - 2, 2);
			model = Integer.parseInt(lenskip);
		}
		return model;
	}
	
	/**
	 * Negative ids are ignored; any other value is only logged.
	 */
	public void setItemValue(int itemId, String value) {
		if (itemId < 0)
			return;
		else
			Log.d("test", value);

		
	}

	/**
	 * getDevice stays null until doConnect calls setDevice, so back still works during scanning.
	 */
	@Override
	public void onBackPressed() {
		// don't allow user to back press, while transmitting data
		if (bluetoothManager.isFinished() || bluetoothManager.getDevice() == null)
			super.onBackPressed();
	}

	/**
	 * Mirrors the last value passed to setMemoryType.
	 */
	int memoryType;

	/**
	 * Bits 16–23 give the patch count and bits 0–7 the patch size in bytes; words round up, so 10
	 * bytes make 3 words.
	 */
	public void logMemInfoValue(int data) {
		int numberOfPatches = (data >> 16) & 0xFF;
		int sizeOfPatchBytes = data & 0xFF;

		// convert number of bytes into words
		int sizeOfPatchWords = (int) Math
				.ceil((double) sizeOfPatchBytes / (double) 4);

		String str = "";
		str += "Patch Memory Info:";
		str += "\n";
		str += "	Number of patches = " + numberOfPatches;
		str += "\n";
		str += "	Size of patches = " + sizeOfPatchWords + " words"
				+ " (" + sizeOfPatchBytes + " bytes)";

		

	}

	
	/**
	 * The block size is 240 when type is 1 and 1 otherwise. This must run after setFile, because
	 * getFile is used here.
	 */
	private void startUpdate() {
		Intent i = new Intent();
		int fileBlockSize = bluetoothManager.type == 1 ? 240
				: 1;
		bluetoothManager.getFile().setFileBlockSize(fileBlockSize);
		i.setAction("BluetoothGattUpdate");
		i.putExtra("step", 1);
		sendBroadcast(i);
		progressTips.setText("upgrading...");
	}

	private void beginToOTA() {
	progressTips.setText("prepare...");
		String filename=selectfilepath;
		bluetoothManager.setFileName(filename);
			// On IOException it returns before startUpdate, leaving the tip at "prepare...".
			try {
				bluetoothManager.setFile(File.getByFileName(filename));
				this.initParameterSettings();// 保存gpio配置
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			startUpdate();
		
	}
	

	/**
	 * The memory type is read back from key 101 when type is 2 and from key 100 otherwise; zero or
	 * a negative value falls back to 3. The GPIO names are fixed, and "P0_3" serves as both CS and
	 * SDA.
	 */
	private void initParameterSettings() {
		int type = 100;
		if (bluetoothManager.type == 2) {
			type = 101;
			int size = Integer.parseInt(Statics.getPreviousInput(this, type));

			this.setMemoryType(size > 0 ? size : 3);

		} else {
			int size = Integer.parseInt(Statics.getPreviousInput(this, type));
			this.setMemoryType(size > 0 ? size : 3);
		}

				this.doInitParam("P0_5", 1);
				this.doInitParam("P0_6", 2);
				this.doInitParam("P0_3", 3);
				this.doInitParam("P0_0", 4);
				this.doInitParam("P0_2", 5);
				this.doInitParam("P0_3", 6);
				this.doInitParam("1", 7);

	}

	/**
	 * Stores the raw string under key "which" (1–7), then gives the converted pin number to the
	 * manager setter that matches it.
	 */
	private void doInitParam(String strValue, int which) {
		int value = Statics.gpioStringToInt(strValue);
		Statics.setPreviousInput(this, which, strValue);
		switch (which) {
		case 1:
			bluetoothManager.setMISO_GPIO(value);
			break;
		case 2:
			bluetoothManager.setMOSI_GPIO(value);
			break;
		case 3:
			bluetoothManager.setCS_GPIO(value);
			break;
		case 4:
			bluetoothManager.setSCK_GPIO(value);
			break;
		case 5:
			bluetoothManager.setSCL_GPIO(value);
			break;
		case 6:
			bluetoothManager.setSDA_GPIO(value);
			break;
		case 7:
			bluetoothManager.setImageBank(value);
			break;
		default:
			break;

		}

	}

	/**
	 * Queues the manufacturer, model, firmware and software characteristics, and keeps the
	 * memory-info characteristic in the singleton. readNextCharacteristic then starts working
	 * through the queue, so the services must already be discovered.
	 */
	private void initMainScreenItems() {
		Log.d(TAG, "initMainScreenItems");
		List<BluetoothGattService> services = BluetoothGattSingleton.getGatt()
				.getServices();

		for (BluetoothGattService service : services) {

			for (BluetoothGattCharacteristic characteristic : service
					.getCharacteristics()) {
				if (characteristic.getUuid().equals(
						Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
					bluetoothManager.characteristicsQueue.add(characteristic);
				} else if (characteristic.getUuid().equals(
						Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
					bluetoothManager.characteristicsQueue.add(characteristic);
				} else if (characteristic
						.getUuid()
						.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
					bluetoothManager.characteristicsQueue.add(characteristic);

				} else if (characteristic
						.getUuid()
						.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
					bluetoothManager.characteristicsQueue.add(characteristic);
				} else if (characteristic.getUuid().equals(
						Statics.SPOTA_MEM_INFO_UUID)) {
					BluetoothGattSingleton
							.setSpotaMemInfoCharacteristic(characteristic);
				}
			}
		}
		bluetoothManager.readNextCharacteristic();

	}

	/**
	 * Result code 100 marks success; finish also schedules the delayed "broadcast_connect_manutal"
	 * broadcast.
	 */
	public void success(int step) {
setResult(100);
		finish();
	}

	/**
	 * Stored under the same key (101 or 100) that initParameterSettings reads, so the next update
	 * reuses this value.
	 */
	private void setMemoryType(int selectedIndex) {
				memoryType = selectedIndex;
				bluetoothManager.setMemoryType(selectedIndex);
				if (bluetoothManager.type == 2) {
					Statics.setPreviousInput(this, 101, "" + selectedIndex);
				} else {
					Statics.setPreviousInput(this, 100, "" + selectedIndex);
				}
				switch (selectedIndex) {

				case 3:
					if (bluetoothManager.type == 2) {
						return;
					}

					break;
				case 4:
					if (bluetoothManager.type == 2) {
						return;
					}
				}

	}

	@Override
	public void onClick(View v) {
	}

}
