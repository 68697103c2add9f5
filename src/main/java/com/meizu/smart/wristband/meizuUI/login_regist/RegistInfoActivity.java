/*
 * Runs a five-page profile wizard (sex, birthday, height, weight, goals) shown after registration.
 * Each page is inflated once and wired to wheel or ruler widgets that write straight into the
 * shared User object as values change. The Next button moves forward one page at a time. On the
 * last page it uploads the profile, then the sport and sleep goals, and then opens the main
 * screen. Swiping and Next stay locked until a sex is picked, and a page-change listener keeps the
 * step indicator and button label in step with the current page.
 */
package com.meizu.smart.wristband.meizuUI.login_regist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.Sex;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.meizuUI.widget.NoScrollViewPager;
import com.meizu.smart.wristband.meizuUI.widget.WheelView;
import com.meizu.smart.wristband.meizuUI.widget.scaleview.DecimalScaleRulerView;
import com.meizu.smart.wristband.meizuUI.widget.scaleview.ScaleRulerView;
import com.meizu.smart.wristband.meizuUI.widget.scaleview.VericalScaleRulerView;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelUserManager;

import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class RegistInfoActivity extends BaseActivity {

    public static final String ACTION_AIM = "ACTION_AIM";

    private static final String DEFAULT_NAME = "魅族手环";
    private static final float DEFAULT_SLEEP_AIM = 8.0f;
    private static final int DEFAULT_SPORT_AIM = 8000;
    private Button btn_next;
    private LinearLayout llaoutIndicate;
    private BaseTextView tvNo1;
    private BaseTextView tvNo2;
    private BaseTextView tvNo3;
    private BaseTextView tvNo4;
    /**
     * Shared by every page listener and by the upload chain. Each listener mutates this one
     * object, and what it holds at upload time is what gets committed.
     */
    private User user = null;
    /**
     * Filled by initList before initBirthdayView reads it. It runs from 100 years before the
     * current year up to the current year, ascending.
     */
    private ArrayList<String> yearList;
    private String[] monthList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    private BaseTextView tvPoint1;
    private BaseTextView tvPoint2;
    private BaseTextView tvPoint3;
    private ArrayList<View> viewList;
    private MyViewPagerAdapter viewPagerAdapter;
    private NoScrollViewPager viewPager;
    private View viewSex;
    private View viewBirthday;
    private View viewHeight;
    private View viewWeight;
    private View viewAim;
    private BaseTextView ivWeight;
    private BaseTextView ivHeight;
    private BaseTextView ivSportAim;
    private BaseTextView ivSleepAimHour;
    private BaseTextView ivSleepAimMinute;
    /**
     * 1 means male and 0 means female, the int default before any choice. initHeightView and
     * initWeightView read it to choose sex-specific defaults.
     */
    private int mSex;
    private String mSportAim = DEFAULT_SPORT_AIM + "";
    /**
     * Stored as total minutes, so the 8.0 hour default becomes "480". This matches the unit
     * written by the sleep ruler's listener.
     */
    private String mSleepAim = (int) (DEFAULT_SLEEP_AIM * 60) + "";

    private void goNextOrUploadInfo() {
        // 跳到下一页，最后一页时上传用户信息和目标
        Observable.just(true)
                .filter(b -> {
                    // With five pages getCount() is 5. From index 3 this moves to 4 and the
                    // emission is dropped by returning false. Only at index 4 does the chain
                    // continue to the uploads.
                    if (viewPager.getCurrentItem() < viewPagerAdapter.getCount() - 1) { // if not finally page
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        return false;
                    } else { // if have finished regist
                        return true;
                    }
                })
                .concatMap(next -> {
                    String userNickName = user.getNickname();
                    if (userNickName == null || userNickName.length() == 0)
                        user.setNickname(DEFAULT_NAME);
                    return uploadUserInfo();
                })
                .concatMap(aBoolean -> uploadAim(mSportAim, mSleepAim))
                .doOnNext(aBoolean -> gotoMainActivity())
                .doOnError(throwable -> ToastUtil.shortShow(this, throwable.getMessage()))
                .subscribe(new SubscriberErrorCatch());
    }

    private void gotoMainActivity() {
        // Called from doOnNext, so it runs once for each item that uploadAim emits.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void initAimView(View view) {
        ivSportAim = (BaseTextView) view.findViewById(R.id.ivSportAim);
        ScaleRulerView horizontalScale = (ScaleRulerView) view.findViewById(R.id.horizontalScaleSport);
        mSportAim = DEFAULT_SPORT_AIM + "";
        ivSportAim.setText(mSportAim);
        horizontalScale.setmModType(10);
        horizontalScale.setmModeBase(100);
        horizontalScale.setmLineDivider(8);
        // The sport goal starts at 8000, with 30000 and 2000 passed as the scale's limits. The
        // listener truncates the float to a whole step count.
        horizontalScale.initViewParam(DEFAULT_SPORT_AIM, 30000.0f, 2000.0f);
        horizontalScale.setValueChangeListener(new ScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mSportAim = (int) value + "";
                ivSportAim.setText(mSportAim);
            }
        });

        ivSleepAimHour = (BaseTextView) view.findViewById(R.id.ivSleepAimHour);
        ivSleepAimMinute = (BaseTextView) view.findViewById(R.id.ivSleepAimMinute);
        DecimalScaleRulerView sleepScale = (DecimalScaleRulerView) view.findViewById(R.id.horizontalScaleSleep);

        ivSleepAimHour.setText((int) DEFAULT_SLEEP_AIM + "");
        ivSleepAimMinute.setText("00");

        sleepScale.initViewParam(DEFAULT_SLEEP_AIM, 4.0f, 12.0f, 1);
        sleepScale.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Rounds the ruler's hour value to the nearest 10 minutes. For example, 7.5 gives
                // round(45)*10 = 450, shown as "7" and "30", and 7.98 gives round(47.88)*10 = 480,
                // shown as "8" and "00". Nonzero remainders are always 10 to 50, so only zero
                // needs the two-digit padding.
                int totalValue = Math.round(value * 6) * 10;

                mSleepAim = totalValue + "";
                ivSleepAimHour.setText((totalValue / 60) + "");
                if (totalValue % 60 == 0) {
                    ivSleepAimMinute.setText("00");
                } else
                    ivSleepAimMinute.setText((totalValue % 60) + "");
            }
        });
    }

    private void initBirthdayView(View view) {
        final WheelView wvY = (WheelView) view.findViewById(R.id.wheel_view_year);
        final WheelView wvM = (WheelView) view.findViewById(R.id.wheel_view_mon);
        wvY.setOffset(2);
        wvY.setItems(yearList);
        // Preselects 1995 in the year wheel. The month wheel's selection of index 1 is the item
        // "2", which matches the "19950201" default written below.
        wvY.setSelection(yearList.indexOf("1995"));
        wvM.setOffset(2);
        wvM.setSelection(1);
        wvM.setItems(Arrays.asList(monthList));
        // Birthdays use the yyyyMMdd form with the day always fixed at 01.
        user.setBirthday("19950201");

        wvY.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (wvM.getSelectedItem().length() < 2)
                    user.setBirthday(wvY.getSelectedItem() + "0" + wvM.getSelectedItem() + "01");
                else
                    user.setBirthday(wvY.getSelectedItem() + wvM.getSelectedItem() + "01");
            }
        });
        wvM.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (wvM.getSelectedItem().length() < 2)
                    user.setBirthday(wvY.getSelectedItem() + "0" + wvM.getSelectedItem() + "01");
                else
                    user.setBirthday(wvY.getSelectedItem() + wvM.getSelectedItem() + "01");
            }
        });
    }

    private void initData() {
        // Fetches the login user again and replaces the field, so every setter called from the
        // init*View methods below acts on this instance.
        user = DBUserApi.getLoginUser(this);
        LayoutInflater mInflater = LayoutInflater.from(this);
        viewSex = mInflater.inflate(R.layout.mz_info_view_sex, null);
        viewBirthday = mInflater.inflate(R.layout.mz_info_view_birdthday, null);
        viewHeight = mInflater.inflate(R.layout.mz_info_view_height, null);
        viewWeight = mInflater.inflate(R.layout.mz_info_view_weight, null);
        viewAim = mInflater.inflate(R.layout.mz_info_view_aim, null);

        viewList = new ArrayList<>();
        viewList.add(viewSex);
        viewList.add(viewBirthday);
        viewList.add(viewHeight);
        viewList.add(viewWeight);
        viewList.add(viewAim);
        // The adapter keeps these exact View instances. Pages are reused, not recreated, so wheel
        // and ruler positions survive moving back and forth.
        viewPagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);
        // Swiping stays blocked until a sex button calls setNoScroll(false). Until then the page
        // can only change through Next, which is itself disabled at first.
        viewPager.setNoScroll(true);

        initSexView(viewSex);
        initBirthdayView(viewBirthday);
        initWeightView(viewWeight);
        initHeightView(viewHeight);
        initAimView(viewAim);
    }

    private void initHeightView(View view) {
        ivHeight = (BaseTextView) view.findViewById(R.id.ivHeight);
        VericalScaleRulerView scaleView = (VericalScaleRulerView) view.findViewById(R.id.VerticalScale);
        int height = 160;
        // The default height is 160, or 170 for male. It is written to the user right away, so the
        // default is uploaded even if the ruler is never touched.
        if (mSex == 1)
            height = 170;
        user.setHeight(height + "");
        ivHeight.setText(height + "");
        scaleView.initViewParam(height, 240.0f, 40.0f);
        scaleView.setValueChangeListener(new VericalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                user.setHeight((int) value + "");
                ivHeight.setText((int) value + "");
            }
        });
    }

    private void initList() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        // Gets the current four-digit year. If that year is Y, the loop adds Y-100 through Y,
        // which is 101 entries.
        int startTime = Integer.parseInt(str);
        int old_num = 100; //可设定年龄的最久远的哪一年
        yearList = new ArrayList<String>();
        for (int i = old_num; i >= 0; i--) {
            yearList.add((startTime - i) + "");
        }
    }

    private void initSexView(View view) {
        LinearLayout lyMale = (LinearLayout) view.findViewById(R.id.lyMale);
        LinearLayout lyFemale = (LinearLayout) view.findViewById(R.id.lyFemale);
        final Button btnMale = (Button) view.findViewById(R.id.btnMale);
        final BaseTextView tvMale = (BaseTextView) view.findViewById(R.id.tvMale);
        final Button btnFemale = (Button) view.findViewById(R.id.btnFemale);
        final BaseTextView tvFemale = (BaseTextView) view.findViewById(R.id.tvFemale);

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides storing the choice, the click unlocks Next and swiping. It also rebuilds
                // the height and weight pages so their defaults follow the new sex, overwriting
                // any height or weight already chosen.
                mSex = 1;
                user.setSex(Sex.convert1(RegistInfoActivity.this, getResources().getString(R.string.sex_male)));
                // The selected option is disabled and the other one re-enabled, so the disabled
                // state marks the current choice.
                btnMale.setEnabled(false);
                tvMale.setEnabled(false);
                btnFemale.setEnabled(true);
                tvFemale.setEnabled(true);
                btn_next.setEnabled(true);
                viewPager.setNoScroll(false);
                initWeightView(viewWeight);
                initHeightView(viewHeight);
            }

        });
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex = 0;
                user.setSex(Sex.convert1(RegistInfoActivity.this, getResources().getString(R.string.sex_female)));
                btnMale.setEnabled(true);
                tvMale.setEnabled(true);
                btnFemale.setEnabled(false);
                tvFemale.setEnabled(false);
                btn_next.setEnabled(true);
                viewPager.setNoScroll(false);
                initWeightView(viewWeight);
                initHeightView(viewHeight);
            }

        });
    }

    private void initView() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        llaoutIndicate = (LinearLayout) findViewById(R.id.llaoutIndicate);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Starts disabled and is enabled only by a sex button, so the sex page cannot be skipped.
        btn_next.setEnabled(false);
        tvNo1 = (BaseTextView) findViewById(R.id.No1);
        tvNo2 = (BaseTextView) findViewById(R.id.No2);
        tvNo3 = (BaseTextView) findViewById(R.id.No3);
        tvNo4 = (BaseTextView) findViewById(R.id.No4);
        tvPoint1 = (BaseTextView) findViewById(R.id.Point1);
        tvPoint2 = (BaseTextView) findViewById(R.id.Point2);
        tvPoint3 = (BaseTextView) findViewById(R.id.Point3);
    }

    private void initWeightView(View view) {
        ivWeight = (BaseTextView) view.findViewById(R.id.ivWeight);
        int weight = 50;
        // The default weight is 50, or 70 for male. setmModeBase(1) is set here, while the sport
        // ruler uses 100 for the same setter.
        if (mSex == 1)
            weight = 70;

        ScaleRulerView horizontalScale = (ScaleRulerView) view.findViewById(R.id.horizontalScale);
        horizontalScale.setmModeBase(1);
        horizontalScale.initViewParam(weight, 120.0f, 20.0f);
        user.setWeight(weight + "");
        ivWeight.setText(weight + "");
        horizontalScale.setValueChangeListener(new ScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                user.setWeight((int) value + "");
                ivWeight.setText((int) value + "");
            }
        });
    }

    private void setListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Refreshes on every scroll callback, not only on page selection, so the indicator
                // follows both swipes and Next-driven moves.
                updatePagerIndicate();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Bound to the same btn_next found in initView. Each click runs one pass of
        // goNextOrUploadInfo.
        RxView.clicks(findViewById(R.id.btn_next)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                goNextOrUploadInfo();
            }
        });
    }

    private void setUserIsEmpty() {
        UserInfoServer infoDao = null;
        try {
            infoDao = new UserInfoServer(this);
            // The user is stored once as loaded and then again after being flagged empty. If
            // constructing UserInfoServer throws, neither store happens and the exception is only
            // printed.
            infoDao.storeInfo(user);
            user.setIsEmpty(true);
            infoDao.storeInfo(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void updatePagerIndicate() {
        int index = viewPager.getCurrentItem();

        // The last page (index 4 of 5) hides the step indicator and relabels the button as
        // complete. Earlier pages show the next-step label.
        if (index == viewPagerAdapter.getCount() - 1) {
            llaoutIndicate.setVisibility(View.GONE);
            btn_next.setText(R.string.mz_info_complete);
        } else {
            btn_next.setText(R.string.next_move);
            llaoutIndicate.setVisibility(View.VISIBLE);
            for (int i = 0; i < 4; i++) {
                // Relies on the generated ids of No1 to No4 and of Point1 to Point3 lying two
                // apart, so the order of these ids in the layout resources matters. At index 1,
                // No1 and No2 are disabled while No3 and No4 are enabled.
                findViewById(R.id.No1 + 2 * i).setEnabled(i > index);
            }
            for (int i = 0; i < 3; i++) {
                // At index 1, Point1 is disabled while Point2 and Point3 are enabled. This uses >=
                // where the number loop uses >.
                findViewById(R.id.Point1 + 2 * i).setEnabled(i >= index);
            }
        }
    }

    private Observable<?> uploadAim(String sportAim, String sleepAim) {
        // Sends the goals as strings: whole steps for sport and total minutes for sleep. It uses
        // the id of the user object built up during the wizard.
        return ModelUserManager.commitAim(this, user.getId(), sportAim, sleepAim);
    }

    private Observable<Boolean> uploadUserInfo() {
        return ModelUserManager.commitUserInfo(this, user, false, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // LoginActivity is started after super.onBackPressed(), so leaving the wizard with Back
        // returns to the login screen.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The views must exist before initData sets the adapter, and yearList
        // must be built before the birthday wheel uses it.
        user = DBUserApi.getLoginUser(this);
        // Runs before the views are built, so the flagged record is saved even if the wizard is
        // abandoned.
        setUserIsEmpty();
        initView();
        initList();
        initData();
        setListener();
    }

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_info);
    }

    /**
     * ViewPager适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view from the container. The list keeps it, so instantiateItem can
            // re-add the same instance later.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at index 0 and also returned as the page key. isViewFromObject
            // can then match page and view by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
