/*
 * Shows today's step count, distance and calories against a daily step goal, and sends taps to
 * binding, binding help, sport details, running or a goal-setting dialog. New counts arrive
 * through update, which calls setData. setData works out distance and calories from the logged-in
 * user's height and weight, fills the progress wheel out of 360 and switches between the
 * remaining-steps text and the goal-reached cup and marker. Pull-to-refresh, the retry text and
 * the retry dialog all ask the host MainActivity handler for handler_cmd_refrush. When two
 * refreshes in a row finish while MainActivity.bConnected is false, Bluetooth is turned off. The
 * view fields are assigned in onCreateView, so the methods that touch them rely on it having run
 * first.
 */
package com.meizu.smart.wristband.meizuUI.main.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.OtherContant;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseButton;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.BondHelpActivity;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.main.fragment.widget.ProgressWheel;
import com.meizu.smart.wristband.meizuUI.product521.BindActivity;
import com.meizu.smart.wristband.meizuUI.product521.NewBindActivity;
import com.meizu.smart.wristband.meizuUI.setting.UnitUtil;
import com.meizu.smart.wristband.meizuUI.sport.NoticeActivity;
import com.meizu.smart.wristband.meizuUI.sport.SportContentActivity;
import com.meizu.smart.wristband.meizuUI.sport.meizu.NewRunInMapActivity;
import com.meizu.smart.wristband.meizuUI.widget.LinearlayoutRefreshableView;
import com.meizu.smart.wristband.meizuUI.widget.ListScrollView;
import com.meizu.smart.wristband.meizuUI.widget.scaleview.ScaleRulerView;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelUserManager;
import com.meizu.smart.wristband.utils.NumAnim;
import com.meizu.smart.wristband.utils.StringFormatUtil;
import com.plattysoft.leonids.ParticleSystem;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Uses the act field it inherits, which onCreateView casts to MainActivity so its handler can
 * receive refresh commands.
 */
public class SportFragment extends MainBaseFragment {


    private ListScrollView scorllview;
    private ProgressWheel sportProgress;
    private BaseTextView totalStep;
    private BaseTextView totalDis;
    private BaseTextView totalCalorie;

    private BaseTextView tvAim;
    private BaseTextView tvDistance;
    private BaseTextView tvCalorie;
    private BaseTextView tvRetry;
    private BaseTextView distance_tip;
    private BaseTextView calorie_tip;
    private ImageView ivBondHelp;
    private LinearLayout bindLayout;
    private RelativeLayout stepInfo;
    private ImageView ivCup;
    private BaseTextView tvSucess;
    private ImageView mIvRun;
    public static final String ACTION_AIM = "ACTION_AIM";
    private BaseButton btnBind;
    private BaseTextView aim_tip;
    /**
     * Step count from the last setData call. It is the start value of the next count animation and
     * the value refreshSportAim compares against a changed goal.
     */
    private int mCurStep = 0;
    /**
     * True when the last evaluation found steps at or above the goal. It decides whether
     * runSuccessAnimation shows the marker, including when onResume restores it.
     */
    private boolean bGetSportAim = false;
    private ImageView mIvAimGif;
    private AnimationDrawable mGetAimGif;
    private AnimationDrawable mRunningAnim;

    private ParticleSystem psRound = null;
    private ParticleSystem psStar = null;

    private int steps;
    /**
     * Daily step goal, parsed from the string DBUserApi.getSportAim returns. The goal dialog also
     * writes it directly, with a floor of 2000, before saveAim commits it.
     */
    private int sportAim;

    public View rootView;

    /**
     * Counts refresh finishes in a row that found the band disconnected. It goes back to 0 on a
     * connected finish, and also after it reaches 2 and the disconnect handling has run.
     */
    private int mDisconnect = 0;
    /**
     * While true, onRefresh leaves the pull layout index as it is; onRefreshFinish sets it back to
     * false.
     */
    private boolean bRefreshByManual = false;
    public LinearlayoutRefreshableView linearlayoutRefreshableView;

    /**
     * Turns off the default Bluetooth adapter only if it is on; called after the second
     * disconnected refresh in a row.
     */
    private void closeBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /**
     * 跳转到手环绑定界面
     */
    private void gotoBind() {
        Intent intent = new Intent(act, NewBindActivity.class);
        intent.putExtra(BindActivity.FROM_WHERE, 1);
        startActivity(intent);
    }

    /**
     * 跳转到绑定引导界面
     */
    private void gotoBondHelp() {
        Intent intent = new Intent(act, BondHelpActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到运动详情界面
     */
    private void gotoSportContent() {
        Intent intent = new Intent(act, SportContentActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到跑步界面
     */
    private void gotoSportRun() {
        // The target screen depends on whether the GPS provider is enabled: the map run screen if
        // it is, NoticeActivity if it is not.
        LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//判断GPS是否开启
            Intent intent = new Intent(act, NewRunInMapActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(act, NoticeActivity.class);
            startActivity(intent);
        }
    }

    private void initView(View view) {
        stepInfo = (RelativeLayout) view.findViewById(R.id.stepInfo);
        ivCup = (ImageView) view.findViewById(R.id.cup);
        tvSucess = (BaseTextView) view.findViewById(R.id.aimSuccess);
        mIvRun = (ImageView) view.findViewById(R.id.runMode);
        scorllview = (ListScrollView) view.findViewById(R.id.scorllview);
        bindLayout = (LinearLayout) view.findViewById(R.id.bindLayout);
        btnBind = (BaseButton) view.findViewById(R.id.btnBind);
        sportProgress = (ProgressWheel) view.findViewById(R.id.sportProgress);
        totalStep = (BaseTextView) view.findViewById(R.id.totalStep);
        totalDis = (BaseTextView) view.findViewById(R.id.totalDis);
        totalCalorie = (BaseTextView) view.findViewById(R.id.totalCalorie);
        tvAim = (BaseTextView) view.findViewById(R.id.tvAim);
        tvDistance = (BaseTextView) view.findViewById(R.id.tvDistance);
        tvCalorie = (BaseTextView) view.findViewById(R.id.tvCalorie);

        aim_tip = (BaseTextView) view.findViewById(R.id.aim_tip);
        distance_tip = (BaseTextView) view.findViewById(R.id.distance_tip);
        calorie_tip = (BaseTextView) view.findViewById(R.id.calorie_tip);
        mIvAimGif = (ImageView) view.findViewById(R.id.getAimGif);
        ivBondHelp = (ImageView) view.findViewById(R.id.bondHelp);
        // The goal is stored as a string, so Integer.parseInt throws NumberFormatException if the
        // stored value is not an integer.
        sportAim = Integer.parseInt(DBUserApi.getSportAim(act));

        tvAim.setText(sportAim + "");
        linearlayoutRefreshableView = (LinearlayoutRefreshableView) view.findViewById(R.id.refreshable_view);
        tvRetry = (BaseTextView) view.findViewById(R.id.tvRetry);

        // Colours the retry text in two parts: every character but the last two gets span1, and
        // the last two get span2. For a ten-character text, characters 0 to 7 are dimmed and 8 to
        // 9 take the sport colour. The text needs at least two characters.
        SpannableStringBuilder retryText = new SpannableStringBuilder(tvRetry.getText().toString());
        ForegroundColorSpan span1 = new ForegroundColorSpan(act.getResources().getColor(R.color.mz_black_aplha70));
        ForegroundColorSpan span2 = new ForegroundColorSpan(act.getResources().getColor(R.color.mz_sport_text_color));
        retryText.setSpan(span1, 0, tvRetry.getText().toString().length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryText.setSpan(span2, tvRetry.getText().toString().length() - 2, tvRetry.getText().toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvRetry.setText(retryText);
        // The getAimGif view's background must be an AnimationDrawable, or this cast throws.
        mGetAimGif = (AnimationDrawable) mIvAimGif.getBackground();
        mIvAimGif.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // The touch listener returns false, so it never consumes a touch and the scroll view's own
        // handling still runs.
        scorllview.setListView(linearlayoutRefreshableView);
        scorllview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        IntentFilter intentFilter = new IntentFilter("broadcast_notify_message");
        // This broadcast stream only logs the action. Each error is toasted and then resubscribed,
        // because retry() has no limit. It ends with the view.
        subscription = RxBroadcast.fromBroadcast(getActivity(), intentFilter)
                .map(new Func1<Intent, Object>() {
                    @Override
                    public Object call(Intent intent) {
                        LogUtil.i("onReceive " + intent.getAction());
                        return null;
                    }
                }).doOnError(this::onSubscribeError)
                .retry().subscribe();
    }

    /**
     * Created in initView and ended in onDestroyView, so it covers the lifetime of one view.
     */
    private Subscription subscription;

    /**
     * Shows the throwable's toString() in a long toast; each error on the broadcast stream passes
     * through here before retry() resubscribes.
     */
    private void onSubscribeError(Throwable throwable) {
        ToastUtil.longShow(getActivity(), throwable + "");
    }

    /**
     * The click handlers take Void because RxView.clicks emits one Void per tap. Each handler just
     * forwards to its navigation or dialog method.
     */
    private void onBondHelpClick(Void aVoid) {
        gotoBondHelp();
    }

    private void onRunClick(Void aVoid) {
        gotoSportRun();
    }

    private void onSportProgressClick(Void aVoid) {
        gotoSportContent();
    }

    private void onBindClick(Void aVoid) {
        gotoBind();
    }

    private void onEditAimClick(Void aVoid) {
        showSetAimDialog();
    }

    private void onRetryClick(Void aVoid) {
        // Asks MainActivity's handler for a refresh 100 ms later, the same command the retry
        // dialog sends.
        act.handler.sendEmptyMessageDelayed(OtherContant.handler_cmd_refrush, 100);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mz_layout_main_top_sport, null);
        // Must be assigned before initView, which uses act for the stored goal, the colours and
        // the broadcast stream.
        act = (MainActivity) getActivity();
        initView(rootView);
        setListener(rootView);
        UnitUtil.getUnit(act);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the broadcast stream that initView subscribed, so nothing logs or toasts after the
        // view is gone.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hides the goal-reached marker while paused; onResume shows it again if bGetSportAim is
        // still true.
        cancelSuccessAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        // With no bound device, the retry text is hidden, the bind prompt is shown and the pull
        // layout index is set to 1. With a device, the prompt is hidden and the index is 2.
        if (!isBand()) {
            tvRetry.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            linearlayoutRefreshableView.setPullLayoutIndex(1);
        } else {
            bindLayout.setVisibility(View.GONE);
            linearlayoutRefreshableView.setPullLayoutIndex(2);
        }
        if (bGetSportAim) {
            runSuccessAnimation();
        }
        // The goal is read again on every resume, so a goal changed while the fragment was hidden
        // shows up at once.
        sportAim = Integer.parseInt(DBUserApi.getSportAim(act));
        tvAim.setText(sportAim + "");
        super.onResume();
    }

    /**
     * 手动刷新数据
     */
    public void refreshManual() {
        if (linearlayoutRefreshableView != null)
            linearlayoutRefreshableView.refreshManual();
    }

    /**
     * 刷新目标步数显示
     */
    public void refreshSportAim() {
        sportAim = Integer.parseInt(DBUserApi.getSportAim(act));
        tvAim.setText(sportAim + "");
        // Same rule as setData, but it uses the stored mCurStep. Here only the goal has changed
        // and the step count has not.
        if (mCurStep >= sportAim) {
            bGetSportAim = true;
            aim_tip.setText(R.string.aim_success);
            sportProgress.setProgress(360);
            stepInfo.setVisibility(View.GONE);
            ivCup.setVisibility(View.VISIBLE);
            tvSucess.setVisibility(View.VISIBLE);
            runSuccessAnimation();
        } else {
            bGetSportAim = false;
            String format = getResources().getString(R.string.aim_tip);
            // The tip shows the steps still needed; for example, a goal of 8000 with 5000 steps
            // formats 3000 into aim_tip.
            String text = String.format(format, sportAim - mCurStep);
            aim_tip.setText(text);
            // The integer division truncates; 4000 steps against 8000 gives 4000*360/8000 = 180,
            // half the wheel.
            sportProgress.setProgress(mCurStep * 360 / sportAim);
            stepInfo.setVisibility(View.VISIBLE);
            ivCup.setVisibility(View.GONE);
            tvSucess.setVisibility(View.GONE);
            cancelSuccessAnimation();
        }
    }

    /**
     * 完成目标
     */

    public void runSuccessAnimation() {
        // Only sets the marker's visibility, and only when the goal has been reached; otherwise it
        // returns without change.
        if (!bGetSportAim) return;
        mIvAimGif.setVisibility(View.VISIBLE);


    }

    public void cancelSuccessAnimation() {
        mIvAimGif.setVisibility(View.GONE);


    }

    @Override
    public void update(Context context, int stepCount) {
        setData(context, stepCount);
    }

    /**
     * 设置数据
     *
     * @param context
     * @param stepCount
     */
    public void setData(Context context, int stepCount) {
        User user = DBUserApi.getLoginUser(context);
        // Returns before any view, resource or getString call once the fragment is detached; the
        // user lookup above still runs.
        if (!isAdded()) return;
        // Distance comes from the step count and the user's height; calories then come from the
        // user's weight and that distance.
        float distance = DBSportApi.getDistanceByStep(stepCount, user.getHeight());
        float calorie = DBSportApi.getCalorie(user.getWeight().intValue(), distance);
        String meter = StringFormatUtil.formatDistanceToString(context, distance) + " " + getString(R.string.km);
        String cal = StringFormatUtil.formatCalorieToString(context, calorie) + " " + getString(R.string.kk);
        // Counts the display up from the previous mCurStep to stepCount, which is why mCurStep is
        // only updated after this call.
        NumAnim.startAnim(totalStep, mCurStep, stepCount);
        totalDis.setText(meter);
        totalCalorie.setText(cal);
        sportAim = Integer.parseInt(DBUserApi.getSportAim(act));
        mCurStep = stepCount;
        tvDistance.setText(StringFormatUtil.formatDistanceToString(context, distance));
        tvCalorie.setText(StringFormatUtil.formatCalorieToString(context, calorie));
        distance_tip.setText(DBSportApi.getDistanceTipByDis(act, distance));
        calorie_tip.setText(DBSportApi.getCalorieTipByCal(act, calorie));
        // Reaching the goal exactly counts as reached: 8000 steps against an 8000 goal fills the
        // wheel to 360 and shows the cup.
        if (stepCount >= sportAim) {
            bGetSportAim = true;
            aim_tip.setText(R.string.aim_success);
            sportProgress.setProgress(360);
            stepInfo.setVisibility(View.GONE);
            ivCup.setVisibility(View.VISIBLE);
            tvSucess.setVisibility(View.VISIBLE);
            runSuccessAnimation();
        } else {
            bGetSportAim = false;
            String format = getResources().getString(R.string.aim_tip);
            String text = String.format(format, sportAim - stepCount);
            aim_tip.setText(text);
            // For example, 2000 steps against an 8000 goal gives 2000*360/8000 = 90, a quarter of
            // the wheel.
            sportProgress.setProgress(stepCount * 360 / sportAim);
            stepInfo.setVisibility(View.VISIBLE);
            ivCup.setVisibility(View.GONE);
            tvSucess.setVisibility(View.GONE);
            cancelSuccessAnimation();
        }
    }

    public void setListener(View view) {
        // Each subscription maps one view's taps to its handler; the returned subscriptions are
        // not kept, so they last as long as the views.
        RxView.clicks(ivBondHelp).subscribe(this::onBondHelpClick);
        RxView.clicks(mIvRun).subscribe(this::onRunClick);
        RxView.clicks(sportProgress).subscribe(this::onSportProgressClick);
        RxView.clicks(btnBind).subscribe(this::onBindClick);
        // The edit-goal button has no field; it is looked up from the root view passed in.
        RxView.clicks(view.findViewById(R.id.idEditAim)).subscribe(this::onEditAimClick);
        RxView.clicks(tvRetry).subscribe(this::onRetryClick);

        linearlayoutRefreshableView.setOnRefreshListener(new LinearlayoutRefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.i("onRefresh disconnect ");

                // Unlike the retry paths, this sends the refresh command with no delay.
                if (!bRefreshByManual) linearlayoutRefreshableView.setPullLayoutIndex(2);

                Message handmsg = new Message();
                handmsg.what = OtherContant.handler_cmd_refrush;
                act.handler.sendMessage(handmsg);
            }
        }, 0);

        // Only refreshes that end while MainActivity.bConnected is false are counted. For example,
        // a disconnected finish makes it 1 and nothing happens; a second one makes it 2 and
        // triggers the shutdown below. A connected finish in between resets the count to 0.
        linearlayoutRefreshableView.setOnRefreshFinishListener(new LinearlayoutRefreshableView.OnRefreshFinishListener() {
            @Override
            public void onRefreshFinish() {
                if (bRefreshByManual) bRefreshByManual = false;
                if (!MainActivity.bConnected) {
                    mDisconnect++;
                    if (mDisconnect >= 2) {
                        closeBluetooth();

                        // A bound band gets the retry dialog; without one, the retry text is
                        // hidden, since there is nothing to reconnect.
                        if (isBand()) showRetryDlg();
                        else tvRetry.setVisibility(View.GONE);

                        // After the disconnect handling the pull layout index goes back to 1 and
                        // the counter is reset, so another two disconnected finishes are needed to
                        // repeat it.
                        linearlayoutRefreshableView.setPullLayoutIndex(1);
                        mDisconnect = 0;
                    }
                } else {
                    mDisconnect = 0;
                }
            }
        }, 0);
    }

    /**
     * 显示重试Dlg
     */
    private AlertDialog dlgRetry;

    /**
     * Any earlier retry dialog is dismissed first, so at most one is held in dlgRetry. Touches
     * outside do not close it; the back key cancels it through the key listener.
     */
    private void showRetryDlg() {
        LogUtil.i("showRetryDlg ");
        LayoutInflater inflater = LayoutInflater.from(act);
        View layout = inflater.inflate(R.layout.mz_layout_dialog_retry, null);
        if (dlgRetry != null) {
            dlgRetry.dismiss();
        }
        dlgRetry = new AlertDialog.Builder(act).create();
        dlgRetry.setCanceledOnTouchOutside(false);
        dlgRetry.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dlgRetry != null && dlgRetry.isShowing()) {
                        dlgRetry.cancel();
                        return true;
                    }
                }
                return false;

            }
        });
        dlgRetry.show();
        // The custom layout is set on the window after show(), so it replaces the layout the
        // AlertDialog puts in when it is first shown.
        dlgRetry.getWindow().setContentView(layout);

        RelativeLayout layout_retry = (RelativeLayout) layout.findViewById(R.id.dlg_enter);
        layout_retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for the same delayed refresh as the retry text, then closes the dialog.
                act.handler.sendEmptyMessageDelayed(OtherContant.handler_cmd_refrush, 100);
                if (dlgRetry != null) {
                    dlgRetry.dismiss();
                }
            }
        });

    }

    /**
     * True exactly when DBDeviceApi reports a main device for this context.
     */
    public boolean isBand() {
        if (DBDeviceApi.getMainDevice(act) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 修改目标步数
     */
    private void showSetAimDialog() {
        // Without a bound device the goal dialog does not open at all.
        if (!isBand()) return;

        try {
            AlertDialog dialog_setaim = new AlertDialog.Builder(act).create();
            if (dialog_setaim.isShowing()) {
                return;
            }
            dialog_setaim.show();
            LayoutInflater inflater = LayoutInflater.from(act);
            View layout = inflater.inflate(R.layout.mz_dialog_set_sportaim, null);
            dialog_setaim.getWindow().setContentView(layout);
            ImageButton btn_done = (ImageButton) layout.findViewById(R.id.btn_done);
            final BaseTextView ivSportAim = (BaseTextView) layout.findViewById(R.id.ivSportAim);
            final ScaleRulerView horizontalScaleSport = (ScaleRulerView) layout.findViewById(R.id.horizontalScaleSport);
            horizontalScaleSport.setmModType(10);
            horizontalScaleSport.setmModeBase(100);
            horizontalScaleSport.setmLineDivider(8);
            // The ruler starts at the current goal; the 2000 passed here matches the floor applied
            // in onValueChange.
            horizontalScaleSport.initViewParam(sportAim, 30000.0F, 2000.0F); //30K
            ivSportAim.setText(sportAim + "");

            horizontalScaleSport.setValueChangeListener(new ScaleRulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(int value) {
                    ivSportAim.setText(String.valueOf(value));
                    // The label always shows the raw ruler value, but sportAim never goes below
                    // 2000; moving to 1500 shows "1500" while 2000 is stored. The field changes on
                    // every move, even if the dialog is closed without tapping done; the next
                    // setData, onResume or refreshSportAim reads the stored goal again.
                    if (value < 2000) {
                        sportAim = 2000;
                    } else {
                        sportAim = value;
                    }
                }

            });
            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The aim is submitted; once it is stored, refreshSportAim rereads it from
                    // DBUserApi and redraws the wheel against mCurStep.
                    saveAim();

                    dialog_setaim.dismiss();
                }
            });
        } catch (Exception e) {
            // 对话框显示失败时忽略
        }
    }

    /**
     * 提交目标步数
     */
    private void saveAim() {
        // The stored sleep aim is read and sent unchanged, so only the step goal changes in the
        // commit. The user comes from DBUserApi.getLoginUser and supplies the id for the request.
        User user = DBUserApi.getLoginUser(act);
        String sleepAim = DBUserApi.getSleepAim(act);
        // The request is sent by subscribe; SubscriberErrorCatch is the final subscriber for its
        // result and errors.
        ModelUserManager.commitAim(act, user.getId(), sportAim + "", sleepAim)
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object commitResults) {
                        LogUtil.i("commitAim result: " + commitResults);
                        refreshSportAim();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }).subscribe(new SubscriberErrorCatch());
    }

}
