/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code and
 * submits the code for checking. Text watchers on both fields enable the next button only while
 * both entries are long enough. The code link sends a request and then shows a 100-second
 * countdown in that same link. The next button sends the number and code to ModelUserManager, and
 * a successful check hands the number to the hosting RegistActivity through gotoStep2, so this
 * fragment needs that activity as its host.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.regist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseButton;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.login_regist.CommonData;
import com.meizu.smart.wristband.servers.ModelUserManager;

import dolphin.tools.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PhoneRegistFragment extends Fragment {

    /**
     * Serves as both the request-code link and the countdown display.
     */
    private BaseTextView tv_left_num;
    private EditText mobile;
    private EditText code ;
    private View rootView ;
    private BaseButton btn_next;
    /**
     * Host activity, cast in onCreateView; back navigation and the move to step two go through it.
     */
    private RegistActivity act ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if any other activity hosts this fragment, so it can
        // only live inside RegistActivity.
        act  = (RegistActivity) getActivity();
        // rootView is assigned before initView and setListener run, because both look views up
        // through it.
        rootView = inflater.inflate(R.layout.mz_fragment_phone_regist, null);
        initView(rootView);
        setListener();
        return rootView;
    }

    /**
     * 电话号码至少11位且验证码至少6位时 下一步才可以点击
     */
    private void checkNextButtonIsEnable(){
        // Called after every edit in either field, so the state follows the latest text of both;
        // for example an 11-digit number with a 5-character code leaves the button disabled until
        // a sixth character is typed. Before the first edit the button keeps whatever state the
        // layout gives it.
        if (mobile.getText().toString().length() >= 11
                && code.getText().toString().length() >= 6) {
            btn_next.setEnabled(true);
        } else {
            btn_next.setEnabled(false);
        }
    }

    /**
     * 初始化布局资源
     */
    private void initView(View view) {
        tv_left_num = (BaseTextView) view.findViewById(R.id.tv_left_num);
        mobile = (EditText) view.findViewById(R.id.et_telphone_num);
        code = (EditText) view.findViewById(R.id.et_pin_num);
        // btn_next is found through rootView rather than the parameter; that works because
        // onCreateView passes rootView itself.
        btn_next = (BaseButton) rootView.findViewById(R.id.btn_next);
    }

    /**
     * Must run after initView, since the click streams and text watchers attach to the fields it
     * fills.
     */
    private void setListener() {
        //返回键
        RxView.clicks(rootView.findViewById(R.id.ib_back))
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        act.back();
                    }
                });
        //获取验证码
        RxView.clicks(tv_left_num)
                .doOnNext(v -> requestIdentifyCard())
                .subscribe(new SubscriberErrorCatch());
        //下一步
        RxView.clicks(rootView.findViewById(R.id.btn_next))
                .doOnNext(v -> goCheckIdentifyCard())
                .subscribe(new SubscriberErrorCatch());
        ///检测下一步是否可以点击
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextButtonIsEnable();
            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextButtonIsEnable();
            }
        });

    }
    /**
     * Ticks once per second on the main thread, emitting 0 to second-1 and then completing. Each
     * tick greys the link and shows the seconds left, so for second = 100 the text runs from
     * "100s" at tick 0 down to "1s" at tick 99. Only that final tick passes the filter, which
     * restores the link colour and the request-again text, so the returned stream emits once, at
     * the end.
     */
    public Observable<Long> countDown(final int second){
        return Observable.interval(1000, TimeUnit.MILLISECONDS)
                .take(second)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext( num ->{
                    tv_left_num.setTextColor(act.getResources().getColor(R.color.mz_activity_login_et_hint));
                })
                .doOnNext( num ->{
                    tv_left_num.setText(second - num + "s");
                })
                .filter(num ->{
                    return num == second -1;
                })
                .doOnNext( num ->{
                    tv_left_num.setTextColor(act.getResources().getColor(R.color.mz_regitsit_code));
                })
                .doOnNext( num ->{
                    tv_left_num.setText(R.string.request_code_again);
                });
    }

    /**
     * 请求发送验证码到手机短信
     */
    private void requestIdentifyCard() {
        // Runs the phone check, the SMS request and the countdown as one sequential chain. The
        // link is made unclickable just before the request, and finallyDo makes it clickable again
        // only when the chain ends: after the 100-second countdown completes, after an error
        // (whose message is toasted), or at once when the number fails the check.
        Observable.just(true)
                .map(ignored -> CommonData.isPhoneLegal(mobile.getText().toString()))
                .doOnNext(legal -> {
                    // An invalid number is toasted here and then dropped by the filter, so no
                    // request is sent.
                    if(!legal){
                        ToastUtil.shortShow(act, act.getString(R.string.toast_phone_invalid));
                    }
                })
                .filter(legal -> legal)
                .doOnNext(aVoid -> tv_left_num.setClickable(false))
                .concatMap(aBoolean -> ModelUserManager.requestIdentifyCard(getActivity(),mobile.getText().toString(),3))
                .concatMap(aBoolean -> countDown(100))
                .doOnError(throwable -> ToastUtil.shortShow(getContext(), "" + throwable.getMessage()))
                .finallyDo(()-> tv_left_num.setClickable(true))
                .subscribe(new SubscriberErrorCatch());
    }


    /**
     * 请求服务器检查验证码
     */
    private void goCheckIdentifyCard() {
        // Reads the number and code at click time and asks ModelUserManager to check them; each
        // value that stream emits moves the host to step two with the current number, and an error
        // is shown as a toast with its message.
        Observable.just(true)
                .map(ignored -> mobile.getText().toString().isEmpty() || code.getText().toString().isEmpty())
                .doOnNext(empty->{
                    // An empty number or code is reported with the phone-invalid toast.
                    if(empty){
                        ToastUtil.shortShow(act,act.getString(R.string.toast_phone_invalid));
                    }
                })
                .concatMap(aVoid -> ModelUserManager.checkIdentifyCard(getActivity(),mobile.getText().toString(),code.getText().toString(),3))
                .doOnNext(aBoolean -> act.gotoStep2(mobile.getText().toString()))
                .doOnError(throwable -> ToastUtil.shortShow(getContext(),""+throwable.getMessage()))
                .subscribe(new SubscriberErrorCatch());
    }
}
