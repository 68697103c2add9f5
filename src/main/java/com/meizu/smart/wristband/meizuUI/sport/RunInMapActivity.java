/*
 * Runs an outdoor run screen: Baidu location fixes are filtered, kept and drawn as a path on a
 * Baidu map, while LocationRecordingTools records system locations and supplies the running
 * distance through onLocationChanged. A one-second Handler timer counts unpaused seconds,
 * recomputes calories, pace, frequency and speed in mSportReal, and then refreshes the labels.
 * Heart-rate broadcasts from the band update the display and sample values for saving. Pause and
 * continue swap the control buttons and stop or restart both the second counter and the recorder.
 * The finish dialog calls exit, which saves runs with a distance of at least 100, asks a connected
 * band to stop, and closes the screen.
 */
package com.meizu.smart.wristband.meizuUI.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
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
import com.google.android.gms.maps.GoogleMap;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.bluetooth.BleManager;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.setting.UnitUtil;
import com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1.HistoryActivity;
import com.meizu.smart.wristband.meizuUI.sport.runrecord.SportRecordActivity;
import com.meizu.smart.wristband.meizuUI.sport.widget.RunSettingActivity;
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

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class RunInMapActivity extends AppCompatActivity implements LocationListener, View.OnTouchListener {
    private static final String LTAG = RunInMapActivity.class.getSimpleName();
    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;
    /**
     * Step count copied into mSportReal on every timer tick; updateData also divides it by elapsed
     * minutes to get the frequency.
     */
    Integer runStep = 0;
    //slidingDrawer
    private SlidingDrawer mSlidingDrawer;
    private LinearLayout shortcut_content;
    private ImageView map_view_history;
    private ImageView bar_hint_img;
    private ImageView map_view_setting;
    //runResult
    private TextView tv_time_escape;
    private TextView tv_distance;
    private TextView content_duration;
    private TextView content_distance;
    private TextView content_speed;
    private TextView content_calorie;
    private TextView content_heartrate;
    //control
    private TextView tv_stop;
    private TextView tv_finish;
    private TextView tv_continue;
    private GoogleMap mMap;
    /**
     * Set when the fine-location request with code 1 is denied, and cleared by onResumeFragments
     * once the error dialog has been shown.
     */
    private boolean mPermissionDenied = false;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    User user = null;
    SportReal mSportReal = null;
    /**
     * Holds one sample per ten heart readings (see onHeartRead); saveRunData averages it and saves
     * it with the run.
     */
    private ArrayList<HeartRate> heartRateList = new ArrayList<HeartRate>();
    private ArrayList<Location1> locationList;
    /**
     * Last total distance read from the recorder, truncated to an int before it is copied into
     * mSportReal.
     */
    private int distance;
    private ImageView iv_gps_enable;
    BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Stays true until the first fix that passes the filters in onReceiveLocation; that fix
     * animates the map onto the runner at zoom 18.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private boolean isChina = true;
    /**
     * Points of the drawn path, added in pairs by addLines, so every point from the second on
     * appears twice in a row.
     */
    private List<LatLng> myPoints;
    private List<LatLng> myPointss;
    /**
     * Every accepted fix in arrival order; addLines reads its last two entries.
     */
    private List<LatLng> latLngs;
    /**
     * bdLocations and bdDates grow together, one entry per accepted fix, so the same index pairs a
     * fix with the time it arrived; saveRunData depends on that pairing.
     */
    private List<BDLocation> bdLocations;
    private List<Date> bdDates;
    /**
     * Receives each Baidu fix (every 2000 ms, as set in initBaiDuMap), rejects weak ones, then
     * moves the map, updates the location layer and extends the path.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            double b = location.getLatitude();
            double v = location.getLongitude();


            // A fix at latitude and longitude both within 0.000001 of zero carries no position and
            // is dropped before it can reach any list.
            if (Math.abs(b - 0.0) < 0.000001 &&
                    Math.abs(v - 0.0) < 0.000001){
                LogUtil.i("当前查询无轨迹点");
                return ;
            }
            int gpsStrength = location.getSatelliteNumber();
            float gpsAccuracy = location.getRadius();
            // A GPS fix needs at least 5 satellites. A network fix whose network type is "wf" must
            // have a radius of at most 24, and any other network fix a radius of at most 210.
            // Fixes of any other type skip these checks.
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                //gps严重弱(信号太差),返回
                if (gpsStrength < 5){
                    LogUtil.i("gpsStrength low ,return");
                    return ;
                }
            }else  if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                if (location.getNetworkLocationType().equalsIgnoreCase("wf")){
                    //wifi radius to big
                    if (gpsAccuracy > 24){
                        LogUtil.i("wifi radius to big ,return！ gpsAccuracy=" + gpsAccuracy);
                        return ;
                    }
                }else {
                    //radius to big
                    if (gpsAccuracy > 210){
                        LogUtil.i("wifi radius to big ,return！ gpsAccuracy=" + gpsAccuracy);
                        return ;
                    }
                }
            }


            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // 用给定的中心点和缩放级别确定地图状态
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);// 设置地图中心点以及缩放级别
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));// 以动画方式更新地图状态
                Log.i("location.getLatitude()", location.getLatitude() + "经纬," + location.getLongitude());
            }
            // The map is made visible on every accepted fix, so it appears with the first usable
            // position.
            mMapView.setVisibility(View.VISIBLE);
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 当不需要定位图层时关闭定位图层 false表示关闭
            mBaiduMap.setMyLocationEnabled(true);
            bdLocations.add(location);
            // Once any distance has been recorded, each fix re-centres the map at zoom 18 at once,
            // without the animation used for the first fix.
            if (mSportReal.getDistance()>0){
                //刷新定位点
                LatLng cur = new LatLng(location.getLatitude(),location.getLongitude());
                MapStatusUpdate newCur = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cur).zoom(18).build());
                mBaiduMap.setMapStatus(newCur);
            }

            bdDates.add(new Date());
            // 定位画绘制轨迹
            latLngs.add(new LatLng(location.getLatitude(),location.getLongitude()));
            addLines();


        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * Extends the drawn path by the segment between the two newest fixes. Nothing is drawn unless
     * fine or coarse location is granted.
     */
    private void addLines() {
        if (ActivityCompat.checkSelfPermission(RunInMapActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
                // The check asks for more than two fixes, so the first segment drawn runs from the
                // second fix to the third. Each call adds a new overlay holding all of myPoints;
                // mBaiPolyline keeps only the latest one.
                if (latLngs.size() > 2) {
                    LatLng b = latLngs.get(latLngs.size()-2);
                    LatLng l = latLngs.get(latLngs.size()-1);

                    Log.i("onReceivePoi", "inginginginging");
                    myPoints.add(b);
                    myPoints.add(l);
                    Log.i("myPoints.size()",myPoints.size()+"");
                    PolylineOptions polylineOptions = new PolylineOptions().width(10)
                            .color(Color.parseColor("#3BCA30")).points(myPoints);
                    mBaiPolyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);
                }
    }
    /**
     * Smooths only the two points at each end of the list, in place, and returns the same list;
     * lists shorter than 5 come back unchanged and interior points are never touched.
     */
    public List<LatLng> optimizePoints(List<LatLng> points) {
        int length = points.size();

        if (length < 5) {
            return points;
        }

        // Each end formula has weights that add up to their divisor (3+2+1−1=5, 4+3+2+1=10), so a
        // straight, evenly spaced track keeps its values. With latitudes 10,11,12,13,14: point 0
        // is (30+22+12−14)/5=10 and point 1 is (40+33+24+13)/10=11.
        points.set(
                0,
                new LatLng((3 * points.get(0).latitude + 2
                        * points.get(1).latitude + points.get(2).latitude -     points.get(4).latitude)   / 5,
                        (3 * points.get(0).longitude + 2
                                * points.get(1).longitude + points.get(2).longitude -  points.get(4).longitude) / 5)

        );
        // This reads points.get(0) after it was replaced above, so point 1 is built from the
        // already-smoothed first point. Likewise the last point below uses the replaced point
        // length-2.
        points.set(
                1,
                new LatLng((4 * points.get(0).latitude + 3
                        * points.get(1).latitude + 2 * points.get(2).latitude + points.get(3).latitude)   / 10, (4
                        * points.get(0).longitude + 3 * points.get(1).longitude + 2
                        * points.get(2).longitude +  points.get(3).longitude)   / 10)
        );
        points.set(
                length - 2,
                new LatLng(
                        (4 * points.get(length - 1).latitude + 3
                                * points.get(length - 2).latitude + 2
                                * points.get(length - 3).latitude + points.get(length - 4).latitude) / 10,
                        (4 * points.get(length - 1).longitude + 3
                                * points.get(length - 2).longitude + 2
                                * points.get(length - 3).longitude + points.get(length - 4).longitude) / 10));
        // Continuing the 10..14 example: point 3 becomes (56+39+24+11)/10=13, and point 4 becomes
        // (42+26+12−10)/5=14, where 10 is the already-smoothed point 0 (length-5 is 0 when the
        // list has 5 points).
        points.set(
                length - 1,
                new LatLng(
                        (3 * points.get(length - 1).latitude + 2
                                * points.get(length - 2).latitude + points.get(length - 3).latitude -           points.get(length - 5).latitude) / 5,
                        (3 * points.get(length - 1).longitude + 2
                                * points.get(length - 2).longitude + points.get(length - 3).longitude - points.get(length - 5).longitude) / 5));

        return points;
    }
    private int count = 0;

    Polyline mBaiPolyline;
    Polyline mBaiPolyline2;
    private boolean bPause = false;
    private final int PROGRESS_DOWN = 0;
    private final int PROGRESS_UP = 1;
    private final int TIMER_1000 = 2;
    /**
     * Seconds counted only while not paused; it is the elapsed time shown on screen and the time
     * used for pace, frequency and speed.
     */
    private int mUseSecond= 0;
    /**
     * The timer reschedules itself every 1000 ms even while paused. mUseSecond therefore counts
     * only unpaused seconds, and resuming needs no restart. updateData must run before updateUI
     * because updateUI reads the end time that updateData sets, which is null before the first
     * tick.
     */
    private Subscription heartSubscription;
    /**
     * Created during construction on the main thread, so its messages run on the main looper and
     * updateUI can touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){

                case TIMER_1000: {
                    if(!bPause){
                        // The counter is raised before updateData, so mUseSecond is at least 1
                        // there and the time divisors in updateData are never zero.
                        mUseSecond++;
                        updateData();
                        updateUI();
                    }
                    handler.sendEmptyMessageDelayed(TIMER_1000,1000);
                }
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map SDK is initialised before setContentView because the layout inflates the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_run_map);
        // dataInit comes before initView because initView queues the first timer tick, and that
        // tick reads mSportReal and the user's weight. The tick is queued, so it runs only after
        // onCreate returns.
        dataInit();
        initView();
        checkGps();
        setListener();
        initBaiDuMap();
        // The recorder is started and this activity is registered as its listener, so
        // onLocationChanged receives the distance updates.
        LocationRecordingTools.getInstance(this).startRecord();
        LocationRecordingTools.getInstance(this).addListener(this);
        // Heart rate arrives as broadcasts, and only payloads containing NT+HEART are read. Line
        // endings are stripped and the first field is parsed as an integer; a non-numeric field
        // throws inside map and goes to the subscriber. map returns null because the stream is
        // used only for its side effect. It ends with the screen.
        heartSubscription = RxBroadcast.fromBroadcast(this, new IntentFilter("broadcast_notify_message"))
                .map(new Func1<Intent, Integer>() {
                    @Override
                    public Integer call(Intent intent) {
                        String path = intent.getStringExtra("broadcast_notify_message_data");
                        // Only this branch calls onHeartRead; any other notify payload is ignored.
                        if (path.contains("NT+HEART")) {
                            path = path.replace("\r\n", "");
                            String[] msgList = BleTools.parseCmdResponse(path);
                            Integer value = Integer.valueOf(msgList[0]);
                            onHeartRead(value);
                        }
                        return null;
                    }
                })
                .subscribe(new SubscriberErrorCatch<>());

    }
    /**
     * Sets up the map and the Baidu location client and starts locating. The lists the listener
     * appends to are created before start.
     */
    private void initBaiDuMap() {
        if (ContextCompat.checkSelfPermission(RunInMapActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // This request uses code 110, while onRequestPermissionsResult acts only on
            // LOCATION_PERMISSION_REQUEST_CODE, so its result goes through the early return there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 110);
        }
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start so that the first fix is delivered to it.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 2000 ms in bd09ll coordinates with GPS on. That coordinate type is
        // what gets stored when saveRunData uses these fixes.
        option.setScanSpan(2000);
        option.setEnableSimulateGps(true);
        mLocClient.setLocOption(option);

        myPoints = new ArrayList<>();
        myPointss = new ArrayList<>();
        latLngs = new ArrayList<>();
        bdLocations = new ArrayList<>();
        bdDates = new ArrayList<>();

        //      定位中。。。
        mLocClient.start();
    }

    /**
     * Builds a multi-line log of every field of a fix, adding fields by fix type (GPS, network,
     * offline, or an error type with its reason), then the location description and any POI list.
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
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 单位：公里每小时
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 单位：米
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            // 运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\nNetworkLocationType : ");
            sb.append(location.getNetworkLocationType());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        List<Poi> list = location.getPoiList();// POI信息
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        LogUtil.i("debugLocation： " + sb.toString());
    }
    @Override
    protected void onDestroy() {
        // Unsubscribing and removing queued ticks stops both heart readings and the timer from
        // reaching views after the activity is gone.
        heartSubscription.unsubscribe();
        handler.removeMessages(TIMER_1000);
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes any later Baidu callback return at the guard at the top of
        // onReceiveLocation.
        mMapView = null;
        myPoints.clear();
        LocationRecordingTools.getInstance(this).stopRecord();
        super.onDestroy();
    }

    /**
     * 初始化单位
     */
    private void initUnit() {
        // Labels are changed only for non-metric units; in metric the layout's own text stays.
        if (!UnitUtil.unit_length_Metric) {
            TextView content_uint = (TextView) findViewById(R.id.content_uint);
            content_uint.setText(" mi");
            TextView content_km = (TextView) findViewById(R.id.content_km);
            content_km.setText(" mi");
        }
    }

    public MyLocationListener myListener = new MyLocationListener();
    /**
     * 添加Ui引用并设置监听器
     */
    private void initView() {
        //Slider
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        shortcut_content = (LinearLayout) findViewById(R.id.shortcut_content);
        map_view_history = (ImageView) findViewById(R.id.map_view_history);
        bar_hint_img = (ImageView) findViewById(R.id.bar_hint_img);
        map_view_setting = (ImageView) findViewById(R.id.map_view_setting);

        //runResult
        tv_time_escape = (TextView) findViewById(R.id.tv_time_escape); //超级大字体的大时间bar
        content_duration = (TextView) findViewById(R.id.content_duration); //时间数值
        content_speed = (TextView) findViewById(R.id.content_speed); //配速
        content_heartrate = (TextView) findViewById(R.id.content_heartrate); //心率
        content_calorie = (TextView) findViewById(R.id.content_calorie); //卡路里
        tv_distance = (TextView) findViewById(R.id.tv_pace); //超级大字体的大距离bar
        content_distance = (TextView) findViewById(R.id.content_tv_pace); //距离数值

        //control
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_continue = (TextView) findViewById(R.id.tv_continue);

        //打开滑块
        mSlidingDrawer.animateOpen();
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                shortcut_content.setVisibility(View.VISIBLE);
                bar_hint_img.setImageResource(R.drawable.btn_run_arrow_up_nor);
            }
        });
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                shortcut_content.setVisibility(View.GONE);
                bar_hint_img.setImageResource(R.drawable.btn_run_arrow_down_nor);
            }
        });

        map_view_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RunInMapActivity.this, HistoryActivity.class);
                startActivity(intent);

            }
        });

        map_view_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RunInMapActivity.this, RunSettingActivity.class);
                startActivity(intent);
            }
        });
        iv_gps_enable = (ImageView) findViewById(R.id.iv_gps_enable);
        // Sets the GPS icon once at start; updateUI refreshes it on every tick.
        if (SystemUtil.isGpsEnable(this)) {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_enable);
        } else {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_disable);
        }
        // Starts the one-second timer loop, which then reschedules itself.
        handler.sendEmptyMessage(TIMER_1000);
    }
    private void checkGps(){
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The reminder toast appears only when the GPS provider is off and the device runs API 23
        // or later.
        if (!gpsEnabled && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToastUtil.longShow(this, getString(R.string.enable_gps));
        }
    }

    private void gotoRunDetail() {
        startActivity(new Intent(this, RunDetailActivity.class));
    }

    /**
     * Stop opens the pause controls, continue resumes, and finish asks for confirmation before
     * exit.
     */
    private void setListener() {
        RxView.clicks(tv_stop).subscribe(aVoid -> gotoChoose());
        RxView.clicks(tv_continue).subscribe(aVoid -> doContinue());
        RxView.clicks(tv_finish).subscribe(aVoid -> showExitDialog());

    }

    private void showExitDialog() {

        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_exit_run, null);
        TextView info = (TextView) layout.findViewById(R.id.tipInfo);

        // The message depends on the same threshold of 100 that saveRunData and jumpOut use, so it
        // matches whether the run will be saved.
        if (mSportReal.getDistance() < 100) {
            info.setText(R.string.exit_run2);
        } else {
            info.setText(R.string.exit_run);
        }

        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The custom layout is set after show(), once the dialog's own content is in place, so it
        // replaces that content.
        dialog.getWindow().setContentView(layout);

        RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.rl_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RelativeLayout enter = (RelativeLayout) layout.findViewById(R.id.rl_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows every reading, but count runs for the whole screen and only readings 10, 20, 30 and so
     * on are stored; 25 readings store 2 samples.
     */
    public void onHeartRead(int rate) {

        count++;
        if (count % 10 == 0) {
            HeartRate heartRate = new HeartRate();
            heartRate.setTime(new Date());
            heartRate.setType(HeartRate.TYPE_RUNTIME);
            heartRate.setValue(rate);
            heartRate.setUser(user);
            heartRate.setSync(false);
            heartRateList.add(heartRate);
        }
        LogUtil.i("onHeartReadedtime = " + new Date() + "  value = " + rate);
        content_heartrate.setText(rate + "");
    }

    /**
     * Always finishes the screen. For a run of at least 100 it first opens the record screen with
     * the id of the first run returned by getAllRunSport. RunDetailActivity.mFinish is set either
     * way.
     */
    private void jumpOut() {
        RunDetailActivity.mFinish = true;
        if (mSportReal.getDistance() >= 100) {
            List<SportReal> reals = DBSportApi.getAllRunSport(this);
            if (reals.size() > 0) {
                Intent intent = new Intent(this, SportRecordActivity.class);
                intent.putExtra(KEY_REALSPORT_ID, reals.get(0).getId());
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the run can end only through the finish dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final String KEY_REALSPORT_ID = "KEY_REALSPORT_ID";

    /**
     * Runs save, then band stop, then jumpOut, in that order because of concatMap. doOnError also
     * calls jumpOut, so the screen closes even if saving or stopping fails, and
     * SubscriberErrorCatch then receives the error.
     */
    private void exit() {
        Observable.just(true).concatMap(aBoolean -> saveRunData())
                .concatMap(aBoolean -> stopRun())
                .doOnNext(integer -> jumpOut())
                .doOnError(throwable -> jumpOut())
                .subscribe(new SubscriberErrorCatch<>());

    }

    private Observable<Boolean> saveRunData() {
        // A short run is not saved, but it still emits a value so that exit goes on to stop the
        // band and close the screen.
        if (mSportReal.getDistance() < 100) {
            ToastUtil.shortShow(RunInMapActivity.this, getString(R.string.dis_too_short));
            return Observable.just(true);
        }
        mSportReal.setAvgHeart(DBHeartRateApi.getAvgHeartRate(heartRateList));
        List<Location> locationList = LocationRecordingTools.getInstance(this).getRecords();
        ArrayList<Location1> location1s = new ArrayList<>();
        Log.i("bdLocations",bdLocations.size()+"");
        // With a network and more than 5 Baidu fixes, the Baidu fixes are saved starting at index
        // 4, so the first four are dropped; 8 fixes give 4 saved points, timed from bdDates.
        // Otherwise the recorder's system locations are saved with their own times and bearings.
        if(isNetwork() && bdLocations.size()>5){
            for (int i=4;i<bdLocations.size();i++){
                Log.i("bdLocationszb",bdLocations.get(i).getLongitude()+"===="+bdLocations.get(i).getLatitude());
                Location1 location1 = new Location1();
                location1.setTime(bdDates.get(i));
                location1.setX((float) bdLocations.get(i).getLongitude());
                location1.setY((float) bdLocations.get(i).getLatitude());
                location1.setSpeed(bdLocations.get(i).getSpeed());
                location1.setDirect(bdLocations.get(i).getDirection());
                location1.setUser(user);
                location1s.add(location1);
            }
        }else {
            Log.i("isnetwork","无网络");
            for (Location location : locationList) {
                Location1 location1 = new Location1();
                location1.setTime(new Date(location.getTime()));
                location1.setX((float) location.getLongitude());
                location1.setY((float) location.getLatitude());
                location1.setSpeed(location.getSpeed());
                location1.setDirect(location.getBearing());
                Log.i("setDirect",location.getBearing()+"");
                location1.setUser(user);
                location1s.add(location1);
            }
        }



        mSportReal.setAvgHeart(DBHeartRateApi.getAvgHeartRate(heartRateList));
        // The recorder is stopped before saving, so no new point arrives after the run data has
        // been taken.
        LocationRecordingTools.getInstance(this).stopRecord();
        return ModelDataManager.saveRunSport(this, user, mSportReal, heartRateList, location1s);

    }
    /**
     * Returns true only when there is an active network and the background data setting is on.
     */
    private boolean isNetwork(){
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            // 判断用户是否手动关闭连接
            boolean boo = connectivityManager.getBackgroundDataSetting();
            if (!boo) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * When the band is connected, the value it returns on stop is stored as freqland. Otherwise 0
     * is emitted and freqland stays as it was.
     */
    private Observable<Integer> stopRun() {
        if (BleManager.instance(RunInMapActivity.this).isConnected()) {
            return BleServer.getBleInstance(RunInMapActivity.this).stopRun()
                    .doOnNext(value -> mSportReal.setFreqland(value));
        }
        return Observable.just(0);
    }

    /**
     * All metrics start at zero and the start time is now. The logged-in user is loaded here, and
     * updateData needs that user's weight on every tick.
     */
    private void dataInit() {
        mSportReal = new SportReal();
        mSportReal.setUser(user);
        mSportReal.setStartTime(new Date());
        mSportReal.setSpeed(0);
        mSportReal.setPace(0);
        mSportReal.setDistance(0);
        mSportReal.setCalorie(0f);//千卡
        mSportReal.setAvgHeart(0);
        mSportReal.setFreq(0);//频率跑时的频率
        mSportReal.setStepCount(0);//步数跑时的北数
        mSportReal.setFreqland(0);//频率跑时的频率

        user = DBUserApi.getLoginUser(this);

    }
    @Override
    protected void onPause() {
        // MapView lifecycle calls are forwarded so that the map pauses and resumes with the
        // activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The permission error is shown here, after fragments resume, and not inside the
        // permission callback; the flag is cleared so it shows once.
        if(mPermissionDenied){
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * If fine location is missing it is requested with code 1, whose result comes back through
     * onRequestPermissionsResult.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
        mMap.setPadding(0,400,0,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // A grant repeats enableMyLocation. A denial sets a flag that onResumeFragments turns into
        // an error dialog.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }



    @Override
    public void onLocationChanged(Location location) {
        // Distance is the recorder's running total, truncated to an int. The calorie line still
        // uses the distance from before this update; the next timer tick recomputes it from the
        // new one.
        distance = (int) LocationRecordingTools.getInstance(this).getDistance();
        mSportReal.setCalorie(DBSportApi.getCalorie(Integer.valueOf(user.getWeight()), mSportReal.getDistance()) * 1000);
        mSportReal.setDistance(distance);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    //滑动start

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every action is consumed. Down and up post PROGRESS_UP and PROGRESS_DOWN after 8 ms, but
        // dispatchMessage has a case only for TIMER_1000.
        switch (event.getAction()){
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

    private boolean isdown = false;
    private  void doOnActionDown(){
        if(isdown){
            handler.sendEmptyMessageDelayed(PROGRESS_UP,8);
        }
    }
    private void doOnActionUp(){
        handler.sendEmptyMessageDelayed(PROGRESS_DOWN,8);
    }

    private void gotoChoose() {
        // Pausing stops the counter and the recorder; the timer keeps ticking.
        bPause = true;
        LocationRecordingTools.getInstance(this).pauseRecord();
        // Finish slides in from one view width to the right and continue from one width to the
        // left, both over 500 ms, while stop is hidden.
        TranslateAnimation fanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        TranslateAnimation banimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        fanimation.setDuration(500);
        banimation.setDuration(500);
        tv_finish.setVisibility(View.VISIBLE);
        tv_continue.setVisibility(View.VISIBLE);
        tv_stop.setVisibility(View.GONE);
        tv_finish.startAnimation(fanimation);
        tv_continue.startAnimation(banimation);


    }

    private void doContinue() {
        AnimationSet fanim = new AnimationSet(false);
        AnimationSet banim = new AnimationSet(false);

        // Finish slides right and continue slides left, each fading to transparent over 500 ms.
        // AnimationSet(false) lets each part keep its own interpolator.
        TranslateAnimation fanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        TranslateAnimation banimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        AlphaAnimation falpha = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation balpha = new AlphaAnimation(1.0f, 0.0f);

        fanimation.setDuration(500);
        banimation.setDuration(500);
        falpha.setDuration(500);
        balpha.setDuration(500);

        fanim.addAnimation(fanimation);
        fanim.addAnimation(falpha);
        banim.addAnimation(banimation);
        banim.addAnimation(balpha);

        tv_finish.startAnimation(fanim);
        tv_continue.startAnimation(banim);

        // The timer and the recorder resume at once, before the buttons have swapped back.
        bPause = false;
        LocationRecordingTools.getInstance(this).resumeRecord();
        // Only the finish slide has a listener; when it ends, both buttons are hidden and stop is
        // shown again.
        fanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_finish.setVisibility(View.GONE);
                tv_continue.setVisibility(View.GONE);
                tv_stop.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //滑动end
    private void updateUI(){
        // Shown time comes from mUseSecond, not wall-clock time, so paused periods are left out.
        Long time2 = (mSportReal.getEndTime().getTime() - mSportReal.getStartTime().getTime())/1000; //秒
        tv_time_escape.setText(TimeUtil1.formatTimeString1(mUseSecond));
        content_duration.setText(TimeUtil1.formatTimeString1(mUseSecond));
        tv_distance.setText(StringFormatUtil.formatDistanceToString(this, mSportReal.getDistance()));
        content_distance.setText(StringFormatUtil.formatDistanceToString(this, mSportReal.getDistance()));
        // Pace is stored times 100 by updateData and divided back here.
        content_speed.setText(StringFormatUtil.formatPaceToString(this, mSportReal.getPace() / 100d));//配速
        // 热量
        content_calorie.setText(StringFormatUtil.formatCalorieToString(this, mSportReal.getCalorie().intValue()/1000));
        if (SystemUtil.isGpsEnable(this)){
            iv_gps_enable.setImageResource(R.drawable.mz_gps_enable);
        }else {
            iv_gps_enable.setImageResource(R.drawable.mz_gps_disable);
        }
    }

    private void updateData() {
        mSportReal.setStepCount(runStep);  //步数
        // Calories are kept times 1000, and updateUI divides by 1000 before display. The user's
        // weight must be an integer string, or Integer.valueOf throws.
        mSportReal.setCalorie(DBSportApi.getCalorie(Integer.valueOf(user.getWeight()), mSportReal.getDistance()) * 1000);   //千卡
        mSportReal.setEndTime(new Date());
        // Time comes from unpaused seconds: 90 seconds gives time1 = 90000 and t = 1.5 minutes.
        // time1/1000 is exact because time1 is a multiple of 1000.
        Long time2 = (mSportReal.getEndTime().getTime() - mSportReal.getStartTime().getTime());//
        long time1 = mUseSecond * 1000;  //毫秒数
        double t = time1 / 1000 / 60.0;                   //分钟数
        double pace = DBSportApi.getPace(t, mSportReal.getDistance());//配速
//      速度=路程/时间
        mSportReal.setPace((int) (pace * 100));
        // Frequency is steps per unpaused minute, truncated to an int.
        mSportReal.setFreq((int) (runStep / (time1*1.0 / 1000 /60))); //频率
        // Speed is distance per second times 3.6, times 10, truncated: 500 over 100 seconds gives
        // 180, which is 18.0 km/h in tenths when distance is in metres.
        mSportReal.setSpeed((int) (mSportReal.getDistance() / (time1 / 1000.0) * 3.6 * 10));  //速度


    }
}
