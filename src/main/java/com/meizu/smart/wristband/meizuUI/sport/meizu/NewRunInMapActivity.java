/*
 * Runs a live run screen. A three-second countdown starts a one-second timer. Baidu location fixes
 * are filtered and drawn as a track on a Baidu map, and the distance recorded by
 * LocationRecordingTools becomes the run distance. Heart-rate broadcasts feed a line chart and a
 * sampled list. The flags bPause, bRun and bFinish are shared by the timer, both location
 * listeners and the heart-rate path, and they decide what gets counted. When a band is connected,
 * BleServer is told of the start, the pause, progress every ten counted seconds, and the stop;
 * finishing saves the SportReal, heart samples and a track through ModelDataManager, then may open
 * a stored run record.
 */
package com.meizu.smart.wristband.meizuUI.sport.meizu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.HeartMeasureHelpActivity;
import com.meizu.smart.wristband.meizuUI.setting.UnitUtil;
import com.meizu.smart.wristband.meizuUI.sport.LocationRecordingTools;
import com.meizu.smart.wristband.meizuUI.sport.RunDetailActivity;
import com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1.HistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.runrecord.SportRecordActivity;
import com.meizu.smart.wristband.meizuUI.sport.widget.RunSettingActivity;
import com.meizu.smart.wristband.meizuUI.widget.MySlidingDrawer;
import com.meizu.smart.wristband.meizuUI.widget.SlideUnlockView;
import com.meizu.smart.wristband.models.bluetooth.BleTools;
import com.meizu.smart.wristband.models.database.entity.HeartRate;
import com.meizu.smart.wristband.models.database.entity.Location1;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.servers.BleServer;
import com.meizu.smart.wristband.servers.DBHeartRateApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelDataManager;
import com.meizu.smart.wristband.utils.PermissionUtils;
import com.meizu.smart.wristband.utils.StringFormatUtil;
import com.meizu.smart.wristband.utils.SystemUtil;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements LocationListener so that startRun can register this activity with
 * LocationRecordingTools, and OnTouchListener for press and release handling.
 */
public class NewRunInMapActivity extends AppCompatActivity implements LocationListener, View.OnTouchListener {

    private static final String LTAG = NewRunInMapActivity.class.getSimpleName();
    /**
     * Intent extra key under which jumpOut passes the id of a stored run to SportRecordActivity.
     */
    public static final String KEY_REALSPORT_ID = "KEY_REALSPORT_ID";

    private Context mContext;
    private ImageView view_fullScreen;
    private ImageView view_smallScreen;
    private BaseTextView map_view_history;
    private RelativeLayout layoutCount;

    private Button tv_stop;
    private Button tv_continue;
    private Button tv_finish;
    private SlideUnlockView slidePause;
    private LinearLayout linearLayoutFinish;
    private Button tv_start;
    private TextView tv_count;

    private Button tv_continue1;
    private Button tv_finish1;
    private SlideUnlockView slidePause1;
    private LinearLayout linearLayoutFinish1;
    private Button tv_start1;

    private TextView tv_time_escape;
    private TextView tv_distance;
    private TextView tv_speed;

    private ImageView iv_gps_enable;

    private TextView content_duration;
    private TextView content_distance;
    private TextView content_speed;
    private TextView content_calorie;
    private TextView content_heartrate;
    private LineChart mChart;

    private MySlidingDrawer mSlidingDrawer;
    private GoogleMap mMap;
    private LinearLayout shortcut_content;
    private boolean mPermissionDenied = false;

    private Button map_view_setting, map_view_setting1;
    private AlertDialog exitDlg;

    //baidMap
    MapView mMapView;
    BaiduMap mBaiduMap;
    // UI相关
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * Both colours have a zero alpha byte in ARGB form, so the accuracy circle's fill and outline
     * are drawn fully transparent.
     */
    private static final int accuracyCircleFillColor = 0x00FFFF88;
    private static final int accuracyCircleStrokeColor = 0x0000FF00;
    private boolean isChina = true;
    LocationClient mLocClient;
    public MyLocationListener myListener = new MyLocationListener();
    Polyline mBaiPolyline;
    Polyline mBaiPolyline2;
    /**
     * Endpoints of each drawn segment, appended in pairs by addLines; cleared on reset and in
     * onDestroy.
     */
    private List<LatLng> myPoints;
    private List<LatLng> myPointss;
    /**
     * Every accepted Baidu fix of the current run in arrival order; addLines reads its last two
     * entries.
     */
    private List<LatLng> latLngs;
    /**
     * bdLocations and bdDates grow together in onReceiveLocation with no return between the two
     * adds, so index i in one matches index i in the other; saveRunData relies on that pairing.
     */
    private List<BDLocation> bdLocations;
    private List<Date> bdDates;
    /**
     * Copied into the SportReal step count and used for the step frequency in updateData.
     */
    Integer runStep = 0;
    /**
     * Countdown digit to show after the current one; resetRunInfo sets it to 2 because "3" is
     * already in tv_count.
     */
    private int runCount = 2;
    /**
     * Latest total distance from LocationRecordingTools, truncated to int.
     */
    private int distance;
    User user = null;

    SportReal mSportReal = null;
    private boolean isdown;
    /**
     * Starts true so nothing is counted before a run; while true the timer does not count,
     * location fixes are not recorded and heart readings are dropped.
     */
    private boolean bPause = true;
    /**
     * True from startRun until jumpOut; decides whether leaving asks for confirmation first.
     */
    private boolean bRun = false;
    /**
     * Set when the user leaves during a run, so jumpOut closes the screen after saving; cancelling
     * the dialog clears it again.
     */
    private boolean bFinish = false;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private ArrayList<HeartRate> heartRateList = new ArrayList<>();
    /**
     * Counts heart readings received while not paused; every fifth one is stored.
     */
    private int count = 0;

    private final int PROGRESS_DOWN = 0;
    private final int PROGRESS_UP = 1;
    private final int TIMER_1000 = 2;
    private ArrayList<Location1> locationList;
    private ArrayList<Integer> showHeartRateList = new ArrayList<>();
    /**
     * Seconds counted by the timer while not paused; the displayed duration, the pace and the band
     * progress all use this rather than the wall-clock start time.
     */
    private int mUseSecond = 0;

    /**
     * During a run the confirmation dialog is shown with bFinish set, so a confirmed save ends
     * with finish(); otherwise the screen closes at once.
     */
    private void exitFinish() {
        if (bRun) {
            bFinish = true;
            showExitDialog();
        } else {
            finish();
        }
    }

    private void gotoRunDetail() {
        Intent intent = new Intent(this, RunDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh record via dataInit (new start time, all totals zero) and clears the labels,
     * track lists, heart lists and counters. bPause becomes false here, before startRun, so fixes
     * and heart readings that arrive during the countdown are already recorded while mUseSecond
     * stays at zero.
     */
    private void resetRunInfo() {
        dataInit();
        tv_distance.setText("0.00");
        tv_time_escape.setText("00:00:00");
        tv_speed.setText(StringFormatUtil.formatPaceToString(this, mSportReal.getPace()/100.0));
        content_duration.setText("00:00:00");
        content_distance.setText("0.00");
        content_speed.setText("0.00");
        content_calorie.setText("0");
        content_heartrate.setText("0");

        slidePause.reset();
        slidePause1.reset();
        // These lists are created in initBaiDuMap, which onCreate runs before any reset can
        // happen.
        myPoints.clear();
        latLngs.clear();
        bdLocations.clear();
        bdDates.clear();

        // mBaiPolyline is non-null once any segment has been drawn, so map overlays are cleared
        // only after a track exists.
        if (mBaiPolyline != null) {
            mBaiduMap.clear();
        }
        bPause = false;
        tv_count.setText("3");
        runCount = 2;
        mUseSecond = 0;
        count =0;
        heartRateList.clear();
        showHeartRateList.clear();
    }

    private Subscription heartSubscription;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TIMER_1000:
                    if (!bPause) {
                        // mUseSecond is incremented before updateData, so it is at least 1 there
                        // and the per-minute and per-second divisions never divide by zero.
                        mUseSecond++;
                        updateData();
                        updateUI();
                        // Every tenth counted second the elapsed time and distance are pushed to
                        // the band, e.g. at 10, 20 and 30 s.
                        if (mUseSecond % 10 == 0) {
                            setRunInfo();
                        }
                    }
                    handler.sendEmptyMessageDelayed(TIMER_1000, 1000);
                    break;
            }//end switch
        }//end handlerMessage
    };

    private void doOnActionDown() {
        if (isdown) {
            handler.sendEmptyMessageDelayed(PROGRESS_UP, 8);
        }
    }

    private void doOnActionUp() {
        handler.sendEmptyMessageDelayed(PROGRESS_DOWN, 8);
    }

    /**
     * Only warns, and only on API 23 or later, when the GPS provider is off; the run can still be
     * started.
     */
    private void checkGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToastUtil.longShow(this, getString(R.string.enable_gps));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialized before setContentView because the inflated layout contains the Baidu
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mz_activity_sport_run_map);

        mContext = this;

        // Order matters: dataInit loads the user that updateData needs, initView finds the views
        // that setListener and initChart use, and initBaiDuMap creates the point lists before its
        // location client starts delivering fixes.
        dataInit();
        initView();
        checkGps();
        setListener();
        initBaiDuMap();
        initChart();

        // Only messages containing "NT+HEART" are parsed, and the first parsed field is taken as
        // the heart rate. A thrown exception, e.g. from a non-numeric field or a missing extra,
        // ends the Rx stream, so no later readings arrive. The null returned here is never used.
        // The stream ends with the screen.
        heartSubscription = RxBroadcast.fromBroadcast(this, new IntentFilter("broadcast_notify_message")).map(intent -> {
            String receiverString = intent.getStringExtra("broadcast_notify_message_data");
            if (receiverString.contains("NT+HEART")) {
                String messageNT = receiverString.replace("\r\n","");
                String[] values = BleTools.parseCmdResponse(messageNT);
                Integer heartRate = Integer.valueOf(values[0]);
                onHeartRead(heartRate);
            }
            return null;
        }).subscribe(new SubscriberErrorCatch());
    }

    /**
     * Builds a new SportReal with the current time as start and every total at zero, then loads
     * the logged-in user into the field that updateData, onLocationChanged and the saved records
     * read.
     */
    private void dataInit() {
        mSportReal = new SportReal();
        mSportReal.setUser(user);
        mSportReal.setStartTime(new Date());
        mSportReal.setSpeed(0);
        mSportReal.setPace(0);
        mSportReal.setDistance(0);
        mSportReal.setCalorie(0F);
        mSportReal.setAvgHeart(0);
        mSportReal.setFreq(0);
        mSportReal.setStepCount(0);
        mSportReal.setFreqland(0);

        user = DBUserApi.getLoginUser(this);

    }

    /**
     * Builds a multi-line text of one Baidu fix and logs it; speed, satellites, altitude and
     * direction are added only for type 61, address and operator details for type 161, and a fixed
     * description for the other listed types.
     */
    private void debugLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nLocType code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == 61) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");
        } else if (location.getLocType() == 161) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\nNetworkLocationType : ");
            sb.append(location.getNetworkLocationType());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == 66) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == 167) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == 63) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == 62) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());
        List<Poi> poiList = location.getPoiList();
        if (poiList != null) {
            sb.append("\npoilist size = : ");
            sb.append(poiList.size());
            for (Poi poi : poiList) {
                sb.append("\npoi= : ");
                sb.append(poi.getId() + " " + poi.getName() + " " + poi.getRank());
            }
        }
        LogUtil.i("debugLocation： " + sb.toString());
    }

    /**
     * Recomputes the derived totals once per counted second from mUseSecond, the stored distance
     * and runStep. Pace is kept as an int times 100 and speed as distance per second times 36,
     * e.g. 500 distance units in 100 s gives 500 / 100.0 × 3.6 × 10 = 180.
     */
    private void updateData() {
        mSportReal.setStepCount(runStep);
        // Calorie is stored multiplied by 1000, and updateUI divides it back.
        mSportReal.setCalorie(DBSportApi.getCalorie(Integer.valueOf(user.getWeight()), mSportReal.getDistance()) * 1000);
        mSportReal.setEndTime(new Date());
        long timeDiff = mSportReal.getEndTime().getTime()
                - mSportReal.getStartTime().getTime();
        long time = mUseSecond * 1000;
        // Elapsed minutes are time / 1000 / 60.0, e.g. 90 s gives 1.5.
        double pace = DBSportApi.getPace(time / 1000 / 60.0, mSportReal.getDistance());
        mSportReal.setPace((int) (pace * 100));
        // Steps per minute, truncated: 300 steps in 120 s is 300 / 2.0 = 150.
        mSportReal.setFreq((int) (runStep / (1.0 * time / 1000 / 60)));
        mSportReal.setSpeed((int) (mSportReal.getDistance() / (time / 1000.0) * 3.6 * 10));
    }

    /**
     * Writes the current totals to both the main labels and the drawer's content labels. It then
     * refreshes the GPS icon, so a provider switched off mid-run shows at the next tick.
     */
    private void updateUI() {
        long useSecond = (mSportReal.getEndTime().getTime() - mSportReal.getStartTime().getTime()) / 1000;
        tv_time_escape.setText(TimeUtil1.formatTimeString1(mUseSecond));
        content_duration.setText(TimeUtil1.formatTimeString1(mUseSecond));
        tv_distance.setText(StringFormatUtil.formatDistanceToStringForRun(this, mSportReal.getDistance()));
        content_distance.setText(StringFormatUtil.formatDistanceToStringForRun(this, mSportReal.getDistance()));
        content_speed.setText(StringFormatUtil.formatPaceToString(this, mSportReal.getPace()/100.0));
        // The stored calorie is divided back by 1000 with integer division, e.g. 12345.6 becomes
        // 12345 and then 12.
        content_calorie.setText(StringFormatUtil.formatCalorieToString(this, mSportReal.getCalorie().intValue()/1000));
        tv_speed.setText(StringFormatUtil.formatPaceToString(this, mSportReal.getPace()/100.0));

        if(SystemUtil.isGpsEnable(this)) {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_enable);
        } else {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_disable);
        }
    }

    /**
     * Sets up the map layer and a LocationClient that reports high-accuracy fixes in bd09ll
     * coordinates to myListener every 2000 ms. The point lists are created before
     * mLocClient.start, so the first callback finds them.
     */
    private void initBaiDuMap() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // This request uses code 110 and is made only when no rationale is due;
            // onRequestPermissionsResult acts only on LOCATION_PERMISSION_REQUEST_CODE.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        110);
            }
        }
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.mz_map_mypos);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor, accuracyCircleStrokeColor));

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);// 打开gps
        // Tracks saved from these fixes are in bd09ll, while saveRunData's fallback branch stores
        // platform Location coordinates.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(2000);
        option.setEnableSimulateGps(true);
        mLocClient.setLocOption(option);

        myPoints = new ArrayList<>();
        myPointss = new ArrayList<>();
        latLngs = new ArrayList<>();
        bdLocations = new ArrayList<>();
        bdDates = new ArrayList<>();

        mLocClient.start();

    }

    /**
     * Finds both copies of the start, pause, continue, finish and setting controls and wires them
     * so that the two sets change together. Opening the drawer hides the shortcut bar, and closing
     * it shows the bar again.
     */
    private void initView() {
        mSlidingDrawer = (MySlidingDrawer) findViewById(R.id.slidingDrawer);
        shortcut_content = (LinearLayout) findViewById(R.id.shortcut_content);
        map_view_history = (BaseTextView) findViewById(R.id.view_history);
        map_view_setting = (Button) findViewById(R.id.map_view_setting);
        map_view_setting1 = (Button) findViewById(R.id.map_view_setting1);

        view_fullScreen = (ImageView) findViewById(R.id.fullScreen);
        view_smallScreen = (ImageView) findViewById(R.id.smallscreen);

        tv_finish = (Button) findViewById(R.id.tv_finish);
        tv_continue = (Button) findViewById(R.id.tv_continue);
        slidePause = (SlideUnlockView)findViewById(R.id.tv_pause);
        tv_start = (Button) findViewById(R.id.tv_start);
        linearLayoutFinish = (LinearLayout) findViewById(R.id.tv_finish_continue);

        tv_finish1 = (Button) findViewById(R.id.tv_finish1);
        tv_continue1 = (Button) findViewById(R.id.tv_continue1);
        slidePause1 = (SlideUnlockView)findViewById(R.id.tv_pause1);
        tv_start1 = (Button) findViewById(R.id.tv_start1);
        linearLayoutFinish1 = (LinearLayout) findViewById(R.id.tv_finish_continue1);

        layoutCount = (RelativeLayout) findViewById(R.id.layoutCount);
        tv_count = (TextView) findViewById(R.id.tv_count);

        content_duration = (TextView) findViewById(R.id.content_duration);
        content_speed = (TextView) findViewById(R.id.content_speed);
        content_heartrate = (TextView) findViewById(R.id.content_heartrate);
        content_calorie = (TextView) findViewById(R.id.content_calorie);
        content_distance = (TextView) findViewById(R.id.content_tv_pace);
        tv_time_escape = (TextView) findViewById(R.id.tv_time_escape);
        tv_distance = (TextView) findViewById(R.id.tv_pace);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        mChart = (LineChart) findViewById(R.id.chart1);

        mSlidingDrawer.close();

        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                shortcut_content.setVisibility(View.VISIBLE);
            }
        });

        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                shortcut_content.setVisibility(View.GONE);
            }
        });

        slidePause.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean slideUnit) {
                // Completing the slide pauses the clock, the location recording and, if connected,
                // the band. It then swaps both pause sliders for the continue and finish rows.
                if(slideUnit) {
                    bPause = true;
                    LocationRecordingTools.getInstance(mContext).pauseRecord();
                    pauseToRun();

                    slidePause.setVisibility(View.GONE);
                    linearLayoutFinish.setVisibility(View.VISIBLE);
                    slidePause1.setVisibility(View.GONE);
                    linearLayoutFinish1.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same handling as slidePause, so either slider leaves both control sets in the paused
        // state.
        slidePause1.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean slideUnit) {
                if(slideUnit) {
                    bPause = true;
                    LocationRecordingTools.getInstance(mContext).pauseRecord();

                    pauseToRun();

                    slidePause.setVisibility(View.GONE);
                    linearLayoutFinish.setVisibility(View.VISIBLE);
                    slidePause1.setVisibility(View.GONE);
                    linearLayoutFinish1.setVisibility(View.VISIBLE);
                }
            }
        });

        view_fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingDrawer.open();
            }
        });

        view_smallScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingDrawer.close();
            }
        });

        map_view_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(NewRunInMapActivity.this, HistoryActivity.class);
                startActivity(mIntent);
            }
        });

        map_view_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(NewRunInMapActivity.this, RunSettingActivity.class);
                startActivity(mIntent);
            }
        });

        map_view_setting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(NewRunInMapActivity.this, RunSettingActivity.class);
                startActivity(mIntent);
            }
        });
        // The GPS icon is set once here and refreshed on each timer tick in updateUI.
        iv_gps_enable = (ImageView) findViewById(R.id.iv_gps_enable);
        if(SystemUtil.isGpsEnable(this)) {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_enable);
        } else {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_disable);
        }
    }

    /**
     * When the length unit is not metric, only the two unit labels are changed to miles; no
     * numeric value is converted here.
     */
    private void initUnit() {
        if(!UnitUtil.unit_length_Metric) {
            TextView content_uint = (TextView) findViewById(R.id.content_uint);
            content_uint.setText(" mi");

            TextView content_km = (TextView) findViewById(R.id.content_km);
            content_km.setText(" mi");
        }
    }



    /**
     * Both control sets map to the same actions. The on-screen back button goes through exitFinish
     * like the hardware back key, and the help button opens HeartMeasureHelpActivity with index 1.
     */
    private void setListener() {
        RxView.clicks(tv_continue).subscribe(aVoid -> doContinue());
        RxView.clicks(tv_finish).subscribe(aVoid -> showExitDialog());
        RxView.clicks(tv_start).subscribe(o -> startRunCount());

        RxView.clicks(tv_continue1).subscribe(aVoid -> doContinue());
        RxView.clicks(tv_finish1).subscribe(aVoid -> showExitDialog());
        RxView.clicks(tv_start1).subscribe(o -> startRunCount());

        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> exitFinish());
        RxView.clicks(findViewById(R.id.heartRateHelp)).subscribe(any -> {
            Intent intent = new Intent(this, HeartMeasureHelpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("index", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Pauses counting and reveals the finish and continue buttons over 500 ms: finish slides in
     * from one width to the right and continue from one width to the left.
     */
    private void gotoChoose() {
        bPause = true;
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction.setDuration(500);
        tv_finish.setVisibility(View.VISIBLE);
        tv_continue.setVisibility(View.VISIBLE);
        tv_stop.setVisibility(View.GONE);
        tv_finish.startAnimation(mShowAction);
        tv_continue.startAnimation(mHiddenAction);
    }

    /**
     * 开始跑步现实开始动画
     */
    private void startRunCount() {
        // Resets the run, tells the band to begin, and plays a 3, 2, 1, GO countdown. tv_count
        // already shows "3" and runCount is 2; at the end of each 700 ms scale animation the code
        // waits 300 ms, shows runCount (0 as "GO") and decrements it. After GO, runCount is -1 and
        // the next end calls startRun, so the four animations take about 4 s.
        layoutCount.setVisibility(View.VISIBLE);
        resetRunInfo();
        beginToRun();
        //防止重复点击startRun
        tv_start1.setEnabled(false);
        tv_start.setEnabled(false);
        // Redraws an empty heart chart, since resetRunInfo emptied showHeartRateList.
        setChartData();

        final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // onAnimationEnd runs on the UI thread, so this sleep holds that thread for
                    // 300 ms between digits.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    if (runCount > -1) {
                        if (runCount == 0) {
                            tv_count.setText("GO");
                        } else {
                            tv_count.setText("" + runCount);
                        }
                        runCount--;
                        tv_count.startAnimation(scaleAnimation);
                    } else {
                        startRun();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv_count.startAnimation(scaleAnimation);
    }

    /**
     * Ends the countdown. It re-enables the start buttons for the next run and shows the pause
     * sliders. It posts the first timer tick and starts LocationRecordingTools with this activity
     * registered as its listener.
     */
    private void startRun() {
        tv_start.setEnabled(true);
        tv_start1.setEnabled(true);

        layoutCount.setVisibility(View.GONE);
        tv_start.setVisibility(View.GONE);
        slidePause.setVisibility(View.VISIBLE);
        tv_start1.setVisibility(View.GONE);
        slidePause1.setVisibility(View.VISIBLE);
        // 如果开始倒计时则开始计时
        handler.sendEmptyMessage(TIMER_1000);
        bRun = true;
        bPause = false;
        LocationRecordingTools.getInstance(this).startRecord();
        LocationRecordingTools.getInstance(this).addListener(this);
    }

    /**
     * 跑步暂停后继续
     */
    private void doContinue() {
        // Undoes a pause: both sliders return to their start position, the timer, location and
        // heart paths count again, and recording resumes.
        linearLayoutFinish.setVisibility(View.GONE);
        slidePause.setVisibility(View.VISIBLE);
        slidePause.reset();
        linearLayoutFinish1.setVisibility(View.GONE);
        slidePause1.setVisibility(View.VISIBLE);
        slidePause1.reset();
        bPause = false;
        LocationRecordingTools.getInstance(this).resumeRecord();
    }

    /**
     * 跑完退出对话框
     */
    private void showExitDialog() {
        // Chooses the message by distance: below 100 uses exit_run2 and otherwise exit_run,
        // matching the 100 threshold under which saveRunData stores nothing. A dialog that is
        // still showing is dismissed first, so only one exists.
        RelativeLayout viewRunningExitStatic = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_exit_run, null);
        TextView exitTip = (TextView) viewRunningExitStatic.findViewById(R.id.tipInfo);
        if (mSportReal.getDistance() < 100) {
            exitTip.setText(R.string.exit_run2);
        } else {
            exitTip.setText(R.string.exit_run);
        }

        if (exitDlg != null && exitDlg.isShowing()) {
            exitDlg.dismiss();
        }
        exitDlg = new AlertDialog.Builder(this).create();
        exitDlg.setCanceledOnTouchOutside(false);
        exitDlg.show();
        // The content view is set after show(), once the dialog's window is set up.
        exitDlg.getWindow().setContentView(viewRunningExitStatic);
        RelativeLayout rl_cancel = (RelativeLayout) viewRunningExitStatic.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bFinish = false;
                exitDlg.dismiss();
            }
        });
        RelativeLayout rl_enter = (RelativeLayout) viewRunningExitStatic.findViewById(R.id.rl_enter);
        rl_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the save-and-stop chain; the dialog is dismissed at once while
                // the chain continues.
                exit();
                exitDlg.dismiss();
            }
        });
    }

    /**
     * Saves first and stops only after the save emits, because concatMap calls stopRun for each
     * save emission. jumpOut then runs for each stop emission, and also on an error from either
     * step, so the screen still moves on.
     */
    private void exit() {
        Observable.just(true).observeOn(AndroidSchedulers.mainThread())
                .concatMap(aBoolean -> saveRunData())
                .concatMap(aBoolean -> stopRun())
                .doOnNext(integer -> jumpOut())
                .doOnError(throwable -> jumpOut())
                .subscribe(new SubscriberErrorCatch());
    }

    /**
     * For runs of 100 or more it opens SportRecordActivity with the id of the first run DBSportApi
     * returns; shorter runs open nothing. It then clears bRun and closes the screen only when
     * exitFinish set bFinish, so the finish button leaves the user here with the start buttons
     * visible.
     */
    private void jumpOut() {
        if (mSportReal.getDistance() >= 100) {
            List<SportReal> runs = DBSportApi.getAllRunSport(this);
            if(runs.size() > 0) {
                Intent intent = new Intent(this, SportRecordActivity.class);
                intent.putExtra(KEY_REALSPORT_ID, runs.get(0).getId());
                startActivity(intent);
            }
        }
        bRun = false;
        if (bFinish) {
            finish();
        }
    }

    /**
     * Restores the idle controls, stops recording and the timer, and pauses. With a connected
     * band, the band's stop reply is stored as freqland; otherwise a single 0 is emitted so that
     * exit still reaches jumpOut.
     */
    private Observable<Integer> stopRun() {
        slidePause.setVisibility(View.GONE);
        linearLayoutFinish.setVisibility(View.GONE);
        linearLayoutFinish1.setVisibility(View.GONE);
        slidePause1.setVisibility(View.GONE);
        tv_start.setVisibility(View.VISIBLE);
        tv_start1.setVisibility(View.VISIBLE);
        LocationRecordingTools.getInstance(this).stopRecord();
        handler.removeMessages(TIMER_1000);
        bPause = true;
        if (BleManager.instance(this).isConnected()) {
            return BleServer.getBleInstance(this).stopRun().doOnNext(integer -> mSportReal.setFreqland(integer));
        } else {
            return Observable.just(0);
        }
    }

    /**
     * Runs under 100 are not saved: a toast is shown and true is emitted, so the chain still stops
     * the run. Otherwise the timer is stopped, the average heart rate is taken from the sampled
     * list, and the track is built from one of two sources.
     */
    private Observable<Boolean> saveRunData() {
        if (mSportReal.getDistance() < 100) {
            ToastUtil.shortShow(this, getString(R.string.dis_too_short));
            return Observable.just(true);
        }
        handler.removeMessages(TIMER_1000);
        mSportReal.setAvgHeart(DBHeartRateApi.getAvgHeartRate(heartRateList));
        List<Location> records = LocationRecordingTools.getInstance(this).getRecords();
        ArrayList<Location1> locations = new ArrayList<>();
        Log.i("bdLocations",bdLocations.size()+"");
        // Baidu fixes are used when a network is available and more than 5 fixes were kept; the
        // first four are skipped, e.g. 10 fixes save indices 4 to 9, six points. Otherwise every
        // platform record from LocationRecordingTools is used.
        if (isNetwork() && bdLocations.size()>5) {
            for (int i = 4; i < bdLocations.size(); i++) {
                Location1 location1 = new Location1();
                location1.setTime(bdDates.get(i));
                // Coordinates are narrowed from double to float when stored.
                location1.setX((float) bdLocations.get(i).getLongitude());
                location1.setY((float) bdLocations.get(i).getLatitude());
                location1.setSpeed(bdLocations.get(i).getSpeed());
                location1.setDirect(bdLocations.get(i).getDirection());
                location1.setUser(user);
                locations.add(location1);
            }
        }else {
            Log.i("isnetwork","无网络");
            for (Location location : records) {
                Location1 location1 = new Location1();
                location1.setTime(new Date(location.getTime()));
                location1.setX((float) location.getLongitude());
                location1.setY((float) location.getLatitude());
                location1.setSpeed(location.getSpeed());
                location1.setDirect(location.getBearing());
                Log.i("setDirect",location.getBearing()+"");
                location1.setUser(user);
                locations.add(location1);
            }
        }

        mSportReal.setAvgHeart(DBHeartRateApi.getAvgHeartRate(heartRateList));
        return ModelDataManager.saveRunSport(this, user, mSportReal, heartRateList, locations);
    }

    //手机网络是否开启
    private boolean isNetwork() {
        // True only when there is an active network and the background data setting is on; the
        // connection type does not matter.
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null || !mgr.getBackgroundDataSetting()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the pause command only when a band is connected; the reply is not used.
     */
    private void pauseToRun() {
        if (BleManager.instance(this).isConnected()) {
            BleServer.getBleInstance(this).pauseToRun().subscribe(new SubscriberErrorCatch());
        }
    }

    /**
     * Sends the begin command when connected, at the start of the countdown rather than when the
     * clock starts.
     */
    private void beginToRun() {
        if (BleManager.instance(this).isConnected()) {
            BleServer.getBleInstance(this).beginToRun().subscribe(new SubscriberErrorCatch());
        }
    }

    /**
     * Both values are zero-padded to at least five digits, e.g. 75 seconds and a distance of 1234
     * become "00075" and "01234"; %05d does not truncate, so values over 99999 are sent with more
     * digits.
     */
    private void setRunInfo() {
        String useSecond = String.format("%05d", mUseSecond);
        String distance = String.format("%05d", mSportReal.getDistance());
        if (BleManager.instance(this).isConnected()) {
            BleServer.getBleInstance(this).setRunInfo(useSecond, distance).subscribe(new SubscriberErrorCatch());
        }
    }

    /**
     * Android location callback for the listener that startRun registers with
     * LocationRecordingTools. It copies that tool's cumulative distance, truncated to int, into
     * the record. The calorie here is computed from the distance stored before this update, and
     * updateData recomputes it each second.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (bPause) {
            return;
        }
        distance = (int)LocationRecordingTools.getInstance(this).getDistance();
        mSportReal.setCalorie(DBSportApi.getCalorie(Integer.valueOf(user.getWeight()), mSportReal.getDistance()) * 1000);
        mSportReal.setDistance(distance);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /*********************************************************图表*********************************************************/
    private void initChart() {
        // Fixes the heart-rate axis at 50 to 200 with four forced, evenly spaced labels (50, 100,
        // 150, 200) and hides the right axis and the legend. Four x labels are skipped between
        // shown ones, so every fifth x label appears. The last call draws the empty chart.
        mChart.setDescription("");
        mChart.setDrawGridBackground(false);

        XAxis xl = mChart.getXAxis();
        xl.setEnabled(true);
        xl.setDrawLabels(true);
        xl.setAxisLineColor(Color.parseColor("#B2B2B2"));
        xl.setTextColor(getResources().getColor(R.color.mz_black_aplha60));
        xl.enableGridDashedLine(10f, 10f, 0f);
        xl.setDrawGridLines(false);
        xl.setLabelsToSkip(4);
        xl.setDrawAxisLine(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);

        mChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#B2B2B2"));
        leftAxis.setLabelCount(4, true);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setStartAtZero(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.setAxisMinValue(50);
        leftAxis.setAxisMaxValue(200);
        leftAxis.setDrawTopYLabelEntry(true);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
        setChartData();
    }

    /**
     * Rebuilds the chart from showHeartRateList with at least 31 x positions (0 to 30), growing to
     * one more than the reading count once above 30. fitScreen resets the view so zoom factors do
     * not multiply across calls, then a horizontal zoom of count / 30 keeps about 30 positions
     * across the width, e.g. 60 readings give 61 positions and a 2× zoom.
     */
    private void setChartData() {

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        final Random rand = new Random();
        int heiPoint = 30;
        if(showHeartRateList.size()>30){
            heiPoint = showHeartRateList.size();
        }
        for (int i = 0; i <= heiPoint; i++) {
            if (i < showHeartRateList.size()) {
                yVals.add(new Entry(showHeartRateList.get(i), i));
            }
            xVals.add(i+"");
        }

        int expWidth = mChart.getWidth();
        float multi = (float) heiPoint / 30f;
        mChart.fitScreen();
        mChart.zoom(multi, 1, expWidth, 0);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setDrawCubic(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(1f);

        set1.setDrawFilled(true);
        set1.setFillColor(getResources().getColor(R.color.mz_run_line_color));

        set1.setDrawCircleHole(true);
        set1.setCircleSize(3f);
        set1.setDrawHighlightIndicators(false);
        set1.setHighLightColor(0);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);
        mChart.setData(data);
    }

    /**
     * Receives Baidu fixes every 2 s. Every fix updates the position marker, but a fix is filtered
     * and added to the track only while not paused.
     */
    public class MyLocationListener implements BDLocationListener {
        public void onReceivePoi(BDLocation location) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }

            // The first fix centers the map once at zoom 18; resetRunInfo does not reset
            // isFirstLoc.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                Log.i("location.getLatitude()", location.getLatitude() + "经纬," + location.getLongitude());
            }
            mMapView.setVisibility(View.VISIBLE);
            // The marker direction is a fixed 100, not the fix's own bearing.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(true);

            if (!bPause) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (Math.abs(latitude - 0.0) < 1e-6 && Math.abs(longitude - 0.0) < 1e-6)
                // 坐标无效时不记录该点
                {
                    LogUtil.i("当前查询无轨迹点");
                    return;
                }
                int gpsStrength = location.getSatelliteNumber();
                float gpsAccuracy = location.getRadius();
                if (location.getLocType() == 61) {// GPS定位结果，卫星数过少则丢弃
                    if (gpsStrength < 5) {
                        LogUtil.i("gpsStrength low ,return");
                        return;
                    }
                } else if (location.getLocType() == 161) {
                    if (location.getNetworkLocationType().equalsIgnoreCase("wf")) {
                        if (gpsAccuracy > 24) {
                            LogUtil.i("wifi radius to big ,return！ gpsAccuracy=" + gpsAccuracy);
                            return;
                        }
                    } else {
                        if (gpsAccuracy > 210) {
                            LogUtil.i("wifi radius to big ,return！ gpsAccuracy=" + gpsAccuracy);
                            return;
                        }
                    }
                }

                bdLocations.add(location);
                // The map follows the runner only once some distance has been counted.
                if(mSportReal.getDistance()>0) {
                    LatLng des = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                            .target(des).zoom(18).build());
                    mBaiduMap.setMapStatus(status);
                }
                // The stored date is when the callback arrived, not the fix's own time.
                bdDates.add(new Date());
                latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));

                    addLines();
            }
        }
    }
    /**
     * At least three points are required, so the first segment drawn joins the 2nd and 3rd points.
     * Both ends of each new segment are appended, and each call adds a new overlay with the whole
     * list. Overlays are removed only by mBaiduMap.clear() in resetRunInfo.
     */
    private void addLines() {
        // Without fine or coarse location permission nothing is drawn, but the point stays in
        // latLngs and later segments use it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (latLngs.size() > 2) {
            LatLng start = latLngs.get(latLngs.size() - 2);
            LatLng end = latLngs.get(latLngs.size() - 1);

            Log.i("onReceivePoi", "inginginginging");
            // After four accepted points, for example, myPoints holds p2, p3, p3, p4, so each
            // interior point appears twice.
            myPoints.add(start);
            myPoints.add(end);
            Log.i("myPoints.size()",myPoints.size()+"");
            PolylineOptions options = new PolylineOptions().width(10).color(Color.parseColor("#61CFDA")).points(myPoints);
            mBaiPolyline = (Polyline) mBaiduMap.addOverlay(options);
        }

    }
    /**
     * Smooths the two points at each end of the list in place with fixed weights and leaves the
     * middle unchanged; lists of under 5 points come back untouched. The sets run in order, so
     * later formulas read points that were already replaced. On a straight run of latitudes 0, 1,
     * 2, 3, 4 every end point stays where it is: index 0 gives (0 + 2 + 2 − 4) / 5 = 0 and index 3
     * gives (16 + 9 + 4 + 1) / 10 = 3.
     */
    public List<LatLng> optimizePoints(List<LatLng> points) {
        int N = points.size();
        if (N < 5) return points;
        points.set(0, new LatLng((3
                * points.get(0).latitude + 2 * points.get(1).latitude
                + points.get(2).latitude - points.get(4).latitude) / 5,
                ((3 * points.get(0).longitude + 2 * points.get(1).longitude
                        + points.get(2).longitude - points.get(4).longitude) / 5)));
        points.set(1, new LatLng((4 * points.get(0).latitude
                + 3 * points.get(1).latitude + 2 * points.get(2).latitude
                + points.get(3).latitude) / 10,
                ((4 * points.get(0).longitude + 3 * points.get(1).longitude
                        + 2 * points.get(2).longitude + points.get(3).longitude) / 10)));
        points.set(N - 2, new LatLng((4
                * points.get(N - 1).latitude + 3 * points.get(N - 2).latitude
                + 2 * points.get(N - 3).latitude + points.get(N - 4).latitude) / 10,
                ((4 * points.get(N - 1).longitude + 3 * points.get(N - 2).longitude
                        + 2 * points.get(N - 3).longitude + points.get(N - 4).longitude) / 10)));
        points.set(N - 1, new LatLng((3
                * points.get(N - 1).latitude + 2 * points.get(N - 2).latitude
                + points.get(N - 3).latitude - points.get(N - 5).latitude) / 5,
                ((3 * points.get(N - 1).longitude + 2 * points.get(N - 2).longitude
                        + points.get(N - 3).longitude - points.get(N - 5).longitude) / 5)));
        return points;
    }
    /**
     * Handles only LOCATION_PERMISSION_REQUEST_CODE results. A grant calls enableMyLocation, and a
     * denial sets a flag that onResumeFragments turns into a dialog.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }

    /**
     * The denial dialog waits until fragments are resumed before it is shown as a DialogFragment,
     * and the flag is cleared so the dialog appears once.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    /**
     * Asks for fine location through PermissionUtils if it is missing. Otherwise it enables the
     * Google map's location layer when that map exists, then sets a 400-pixel top padding on it.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setPadding(0, 400, 0, 0);
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Drops readings while paused. Every reading is shown and charted, but only every fifth
     * becomes a stored HeartRate for the average and the save; of ten readings, for example, the
     * 5th and 10th are kept.
     */
    public void onHeartRead(int value) {
        if (bPause) {
            return;
        }
        count++;
        if (count % 5 == 0) {
            HeartRate heartRate = new HeartRate();
            heartRate.setTime(new Date());
            heartRate.setType(HeartRate.TYPE_RUNTIME);
            heartRate.setValue(value);
            heartRate.setUser(user);
            heartRate.setSync(false);
            heartRateList.add(heartRate);
        }
        showHeartRateList.add(value);
        setChartData();
        LogUtil.i("onHeartReadedtime = "+new Date()+"  value = "+value);
        content_heartrate.setText(value + "");
    }

    /**
     * The MapView is paused and resumed with the activity.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Stops location delivery and the map, then ends the heart subscription, the timer chain and
     * recording. mMapView is set to null so that a late Baidu callback returns at its null check.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        myPoints.clear();
        heartSubscription.unsubscribe();
        handler.removeMessages(TIMER_1000);
        LocationRecordingTools.getInstance(this).stopRecord();
        super.onDestroy();
    }

    /**
     * Back is swallowed while the countdown overlay is visible; otherwise it goes through
     * exitFinish. In both cases it is consumed and not passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(layoutCount.getVisibility()!= View.VISIBLE){
                    exitFinish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for every action, so a view given this listener consumes all its touches; down
     * and up also set isdown and post a delayed message.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isdown = true;
                doOnActionDown();
                return true;
            case MotionEvent.ACTION_UP:
                isdown = false;
                doOnActionUp();
                return true;
            default:
                return true;
        }
    }

}
