/*
 * Step one of password recovery: the user enters a username and a code, can ask for a code to be
 * sent, and moves on once the server accepts the code. Clicks arrive as RxView streams. Asking for
 * a code disables the request label, calls ModelUserManager, then runs a 100-second countdown on
 * that label, and makes it clickable again when the chain completes or fails. Checking the code
 * calls ModelUserManager.checkIdentifyCard and, on success, passes the username to the host's
 * gotoStep2.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.findpwd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseButton;
import com.meizu.smart.wristband.servers.ModelUserManager;

import dolphin.tools.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GetIdentifyCardFrament extends Fragment {

    private FindPwdActivity act;
    private View rootView;
    private EditText mEditText_username;
    private EditText mEditText_identifyCard;
    private TextView tv_left_num;
    private BaseButton btn_next;
    /**
     * Holds the code-request chain, countdown included, so onDestroyView can unsubscribe it.
     */
    private Subscription countdown;

    private void initView() {
        mEditText_username = (EditText) rootView.findViewById(R.id.edt_username);
        mEditText_identifyCard = (EditText) rootView.findViewById(R.id.edt_identifycard);
        tv_left_num = (TextView) rootView.findViewById(R.id.tv_left_num);
        btn_next = (BaseButton) rootView.findViewById(R.id.btn_next);
    }

    private void setListener() {
        // 返回
        RxView.clicks(rootView.findViewById(R.id.ib_back)).subscribe(v -> {
            act.back();
        });

        // isInputValid returns true on every click, so each click on the enabled button starts a
        // server check; the enabled state set by checkNextButtonIsEnable decides whether clicks
        // happen at all.
        RxView.clicks(rootView.findViewById(R.id.btn_next))
                .filter(this::isInputValid)
                .doOnNext(this::checkIdentifyCardClicked)
                .subscribe(new SubscriberErrorCatch());

        // 获取验证码
        RxView.clicks(tv_left_num)
                .doOnNext(this::requestIdentifyCardClicked)
                .subscribe(new SubscriberErrorCatch());

        mEditText_username.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkNextButtonIsEnable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mEditText_identifyCard.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkNextButtonIsEnable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void checkNextButtonIsEnable() {
        // Enables Next only when the username has at least 11 characters and the code at least 6;
        // a 10-character username keeps it disabled whatever the code is. Both text watchers call
        // this, so the state follows every edit in either field.
        if (mEditText_username.getText().toString().length() >= 11
                && mEditText_identifyCard.getText().toString().length() >= 6)
            btn_next.setEnabled(true);
        else
            btn_next.setEnabled(false);
    }

    private Boolean isInputValid(Void aVoid) {
        return checkInputValue();
    }

    private boolean checkInputValue() {
        return true;
    }

    private void checkIdentifyCardClicked(Void aVoid) {
        checkIdentifyCard();
    }

    private void checkIdentifyCard() {
        String username = mEditText_username.getText().toString();
        // The username is read once into a local, so step two receives the name that was actually
        // checked even if the field changes while the request runs. The literal 4 is the same
        // value requestIdentifyCardCode passes.
        ModelUserManager.checkIdentifyCard(getActivity(), username, mEditText_identifyCard
                .getText().toString(), 4)
                .doOnNext(aBoolean -> onIdentifyCardChecked(username))
                .doOnError(this::onCheckIdentifyCardError)
                .subscribe(new SubscriberErrorCatch());
    }

    /**
     * Step 2 takes the username whose code was checked.
     */
    private void onIdentifyCardChecked(String username) {
        act.gotoStep2(username);
    }

    /**
     * Concatenating with an empty string turns a null message into the text null rather than
     * passing null to the toast.
     */
    private void onCheckIdentifyCardError(Throwable throwable) {
        ToastUtil.shortShow(getContext(), throwable.getMessage() + "");
    }

    private void requestIdentifyCardClicked(Void aVoid) {
        requestIdentifyCard();
    }

    private void requestIdentifyCard() {
        // Steps run in order: disable the label, request a code, then count down; concatMap starts
        // the countdown only after the request observable emits. If the request fails, no
        // countdown starts, the error is toasted, and finallyDo makes the label clickable again.
        countdown = Observable.just(true)
                .doOnNext(this::onRequestIdentifyCardStart)
                .concatMap(this::requestIdentifyCardCode)
                .concatMap(this::startCountdown)
                .doOnError(this::onRequestIdentifyCardError)
                .finallyDo(this::onCountdownFinished)
                .subscribe(new SubscriberErrorCatch());
    }

    private void onRequestIdentifyCardStart(Boolean aBoolean) {
        tv_left_num.setClickable(false);
    }

    private Observable<Boolean> requestIdentifyCardCode(Boolean aBoolean) {
        return ModelUserManager.requestIdentifyCard(getActivity(), mEditText_username.getText().toString(), 4);
    }

    /**
     * COUNT_DOWN sets both the number of one-second ticks and the first number shown, so 100 shows
     * 100s down to 1s.
     */
    private Observable<Long> startCountdown(Boolean aBoolean) {
        int COUNT_DOWN = 100;
        return countDown(COUNT_DOWN);
    }

    private void onRequestIdentifyCardError(Throwable throwable) {
        ToastUtil.shortShow(getContext(), throwable.getMessage() + "");
    }

    private void onCountdownFinished() {
        tv_left_num.setClickable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until the first code request. Unsubscribing stops the interval, so it no longer
        // writes to the label of a destroyed view.
        if (countdown != null) {
            countdown.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = (FindPwdActivity) getActivity();
        rootView = inflater.inflate(R.layout.mz_fragment_reset_pwd_1, null);
        initView();
        setListener();
        return rootView;
    }

    /**
     * Emits once per second for num seconds on the main thread and writes the remaining seconds to
     * the label on each tick. Only the last tick passes the filter, and there the color and text
     * are restored. With num 3, ticks 0, 1 and 2 show 3s, 2s and 1s, and tick 2 then switches to
     * the request-again text.
     */
    public Observable<Long> countDown(final int num) {
        return
                // interval: 间隔操作符
                Observable.interval(1000L, TimeUnit.MILLISECONDS)
                        // take: 取数量
                        .take(num)
                        // observeOn: 在主线程接收
                        .observeOn(AndroidSchedulers.mainThread())
                        // 倒计时字体：灰色
                        .doOnNext(this::setCountdownHintColor)
                        // 设置文本
                        .doOnNext(t -> updateCountdownText(num, t))
                        // 到数尽
                        .filter(t -> isLastTick(num, t))
                        // 到时间了，字体：恢复
                        .doOnNext(this::setCountdownNormalColor)
                        // 到时间了，文本：
                        .doOnNext(this::setRequestCodeAgainText);
    }

    private void setCountdownNormalColor(Long unused) {
        tv_left_num.setTextColor(act.getResources().getColor(R.color.mz_regitsit_code));
    }

    private void updateCountdownText(int num, Long t) {
        tv_left_num.setText("" + (num - t) + "s");
    }

    private static Boolean isLastTick(int num, Long t) {
        // interval counts from zero, so the last of num ticks has the value num - 1.
        return (t == (num - 1));
    }

    private void setCountdownHintColor(Long unused) {
        tv_left_num.setTextColor(act.getResources().getColor(R.color.mz_activity_login_et_hint));
    }

    private void setRequestCodeAgainText(Long unused) {
        tv_left_num.setText(R.string.request_code_again);
    }
}
