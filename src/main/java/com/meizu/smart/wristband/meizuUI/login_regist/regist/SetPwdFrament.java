/*
 * Runs the second registration step: a password typed twice, a finish button enabled while both
 * entries are at least six characters and equal, and a registration request. On finish,
 * checkInputValue stores the trimmed entries and turns each failure into a Message code that
 * handlerLoad shows as a toast; only when it passes does showRegisterDialog open a progress dialog
 * and call ModelUserManager.registerWithPin with the username from step one. registSuccess and
 * registError update the views that dialog supplies, so they depend on it being built first.
 * Success saves local login and user records and then leads to RegistInfoActivity.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.regist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.font.BaseButton;
import com.meizu.smart.wristband.meizuUI.login_regist.RegistInfoActivity;
import com.meizu.smart.wristband.meizuUI.main.widget.DrawErrorView;
import com.meizu.smart.wristband.meizuUI.main.widget.DrawHookView;
import com.meizu.smart.wristband.models.database.servers.LoginInfoServer;
import com.meizu.smart.wristband.models.database.servers.UserInfoServer;
import com.meizu.smart.wristband.models.newwork.response.Logindata;
import com.meizu.smart.wristband.servers.ModelUserManager;

import dolphin.tools.util.DensityUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPwdFrament extends Fragment {

    /**
     * Dialog views, filled each time showRegisterDialog builds a dialog and read by registSuccess
     * and registError.
     */
    private DrawErrorView drErrorView;
    private DrawHookView drHookView;
    private ImageView imageView_refresh;
    private EditText edt_pwd1, edt_pwd2;
    private BaseButton btn_finish;
    private View rootView;
    private UserInfoServer userInfoServer;
    private RegistActivity act;
    private TextView text_tip_title, text_tip_content;
    /**
     * Trimmed entries stored by checkInputValue and read by showRegisterDialog for the request.
     */
    private String password;
    private String repassword;
    /**
     * Assigned by RegistActivity.gotoStep2 before this fragment is displayed, and kept in the
     * saved state.
     */
    public String username;
    /**
     * Passed as the pin argument of registerWithPin.
     */
    private static final String DEFAULT_PIN = "<DEFAULT_PIN>";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mz_fragment_regist_pwd, null);
        act = (RegistActivity) getActivity();
        // A restored fragment takes username from its saved state, replacing whatever gotoStep2
        // set; a fresh one keeps the value as assigned.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username");
        }
        initView();
        setListener();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
    }

    private void initView() {
        edt_pwd1 = (EditText) rootView.findViewById(R.id.edt_pwp1);
        edt_pwd2 = (EditText) rootView.findViewById(R.id.edt_pwp2);
        btn_finish = (BaseButton) rootView.findViewById(R.id.btn_finish);
    }

    /**
     * Finish clicks pass through checkInputValue as a filter, so the dialog and the request start
     * only after all of its checks pass.
     */
    private void setListener() {
        //返回键
        RxView.clicks(rootView.findViewById(R.id.ib_back))
                .doOnNext(aVoid -> act.back())
                .subscribe();

        //完成按钮
        RxView.clicks(rootView.findViewById(R.id.btn_finish))
                .filter(aVoid -> checkInputValue())
                .doOnNext(aVoid -> showRegisterDialog())
                .subscribe();

        edt_pwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextEnable();
            }
        });
        edt_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextEnable();
            }
        });
    }

    private void checkNextEnable() {
        String pwd1 = edt_pwd1.getText().toString();
        String pwd2 = edt_pwd2.getText().toString();
        // Compares the raw text, so "secret" in both fields enables the button while "secret" and
        // "secre" do not; spaces count here but are trimmed in checkInputValue.
        if (pwd1.length() >= 6 && pwd2.length() >=6 && pwd1.equals(pwd2)){
            btn_finish.setEnabled(true);
        } else{
            btn_finish.setEnabled(false);
        }
    }

    private boolean checkInputValue() {
        // Because of trimming, entries that enable the button can still fail here: "abcde " in
        // both fields is six characters for checkNextEnable but trims to five, giving code 12.
        password = edt_pwd1.getText().toString().trim();
        repassword = edt_pwd2.getText().toString().trim();

        // message.what selects the toast in handlerLoad: 9 is an empty username, 10 an empty
        // password, 11 is a mismatch, 12 is too short.
        Message message = new Message();
        // Checks run in order and stop at the first failure, so entries that are both mismatched
        // and short, such as "abc" and "abd", report only the mismatch.
        if ("".equals(username)) {
            message.what = 9;
            handlerLoad.sendMessage(message);
            return false;
        } else if ("".equals(password) || (edt_pwd2.isShown() & "".equals(repassword))) {
            message.what = 10;
            // Focus goes to the first empty field.
            if ("".equals(password)) {
                edt_pwd1.requestFocus();
            } else {
                edt_pwd2.requestFocus();
            }
            handlerLoad.sendMessage(message);
            return false;
        } else if (!password.equals(repassword)) {
            message.what = 11;
            edt_pwd2.requestFocus();
            handlerLoad.sendMessage(message);
            return false;
        } else if (password.length() < 6) {
            message.what = 12;
            edt_pwd1.requestFocus();
            handlerLoad.sendMessage(message);
            return false;
        }
        return true;
    }

    /**
     * Built with the no-argument constructor while the fragment is created on the main thread, so
     * it posts to that thread's looper and each toast appears on a later pass of its message loop;
     * codes without a case are ignored.
     */
    Handler handlerLoad = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 9:
                    ToastUtil.shortShow(act, act.getString(R.string.username_empty_notice));
                    break;
                case 10:
                    ToastUtil.shortShow(act, act.getString(R.string.password_empty_notice));
                    break;
                case 11:
                    ToastUtil.shortShow(act, act.getString(R.string.password_diff_notice));
                    break;
                case 12:
                    ToastUtil.shortShow(act, act.getString(R.string.checkout_six_notice));
                    break;
                case 15:
                    ToastUtil.shortShow(act, act.getString(R.string.regist_error));
                    break;
            }
        }
    };

    public boolean isEmail(String strEmail) {

        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Registers with phone and password alone; on success the host activity is finished and a
     * success toast is shown, and an error shows the failure toast.
     */
    private void goUploadPwd(String phone, String pwd) {
        ModelUserManager.register(getActivity(), phone, pwd)
                .doOnNext(aVoid -> act.finish())
                .doOnNext(aBoolean -> ToastUtil.shortShow(act, act.getString(R.string.regist_success)))
                .doOnError(throwable -> ToastUtil.shortShow(act, act.getString(R.string.regist_error)))
                .subscribe(new SubscriberErrorCatch());

    }

    /**
     * Starts the profile activity on top; the registration activity is not finished here.
     */
    private void gotoMainOrInfo(){
        //跳转到完善个人信息
        Intent intent = new Intent(act,RegistInfoActivity.class);
        startActivity(intent);
    }
    /**
     * Opens a fixed-size progress dialog with a spinning refresh image, then fires the
     * registration. The hook and error views close the dialog when their drawing completes, and
     * only the hook path continues to RegistInfoActivity.
     */
    private void showRegisterDialog() {
        Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
            View registView = LayoutInflater.from(act).inflate(R.layout.layout_regesit_dialog, null);
            // Content is set after show() because AlertDialog installs its own layout when first
            // shown, which would replace any content set earlier.
            dialog.getWindow().setContentView(registView);
            dialog.getWindow().setLayout(DensityUtil.dip2px(act, 320f), DensityUtil.dip2px(act, 200f));

            drErrorView = (DrawErrorView) registView.findViewById(R.id.iv_error_icon);
            drHookView = (DrawHookView) registView.findViewById(R.id.iv_hook_icon);
            imageView_refresh = (ImageView) registView.findViewById(R.id.imageView_refresh);
            text_tip_title = (TextView) registView.findViewById(R.id.regesit_tip_title);
            text_tip_content = (TextView) registView.findViewById(R.id.regesit_tip_content);
            Animation loadAnimation = AnimationUtils.loadAnimation(act, R.anim.matta_0);
            loadAnimation.setInterpolator(new LinearInterpolator());
            imageView_refresh.startAnimation(loadAnimation);

            drErrorView.setOnDrawCompleteListener(() -> dialog.dismiss());
            drHookView.setOnDrawCompleteListener(() -> {
                dialog.dismiss();
                gotoMainOrInfo();
            });
        }

        // Uses username and the password stored by checkInputValue, which the click filter
        // guarantees has already run.
        ModelUserManager.registerWithPin(getActivity(), username, password, DEFAULT_PIN)
                .doOnNext(aBoolean -> registSuccess())
                .doOnError(throwable -> registError(throwable.getMessage()))
                .subscribe(new SubscriberErrorCatch());
    }

    private void registSuccess() {
        text_tip_title.setText(R.string.regist_success);
        imageView_refresh.clearAnimation();
        imageView_refresh.setVisibility(View.GONE);
        // The login record gets the username with an empty second value, and the user record is
        // saved with a fresh, empty Logindata.
        LoginInfoServer loginInfo = new LoginInfoServer(act);
        loginInfo.saveLoginInfo(username,"");
        try {
            userInfoServer = new UserInfoServer(act);
            Logindata loginData = new Logindata();
            userInfoServer.saveUserInfo(act, username, loginData);
            // Reached only if saveUserInfo does not throw; after an SQLException the stack trace
            // is printed and the success hook is still shown.
            loginInfo.setIsFirstLogin(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        this.drHookView.setVisibility(View.VISIBLE);

    }

    /**
     * Swaps the spinner and any hook for the error icon and shows the error's message under the
     * title.
     */
    private void registError(String message) {
        text_tip_title.setText(R.string.regist_error);
        text_tip_content.setVisibility(View.VISIBLE);
        imageView_refresh.clearAnimation();
        imageView_refresh.setVisibility(View.GONE);
        drHookView.setVisibility(View.GONE);
        drErrorView.setVisibility(View.VISIBLE);
        text_tip_content.setText(message);
    }
}
