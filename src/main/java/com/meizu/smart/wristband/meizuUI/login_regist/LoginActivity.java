/*
 * Checks the typed phone and password locally, then logs in through ModelUserManager. On success
 * it reads the stored login user, starts the settings and history downloads, and replaces itself
 * with the next screen. Errors from the login are shown both in the error text and as a toast,
 * then stop at SubscriberErrorCatch. The register and forgot-password links open their screens and
 * leave this one in place.
 */
package com.meizu.smart.wristband.meizuUI.login_regist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SubscriberErrorCatch;
import com.meizu.smart.wristband.meizuUI.login_regist.findpwd.FindPwdActivity;
import com.meizu.smart.wristband.meizuUI.login_regist.regist.RegistActivity;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.models.database.entity.User;
import com.meizu.smart.wristband.models.newwork.request.Login;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.servers.ModelDataManager;
import com.meizu.smart.wristband.servers.ModelUserManager;
import com.meizu.smart.wristband.utils.TimeUtil1;

import dolphin.tools.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * The launcher: logs in with phone and password, brings back the account's settings and its last
 * year's history, then opens the main screen (the profile wizard first while the profile is
 * empty); or leads to registering and to finding a forgotten password.
 */
public class LoginActivity extends BaseActivity {

    private EditText phone;
    private EditText password;
    private TextView error;

    @Override
    public void setView() {
        setContentView(R.layout.mz_activity_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = (EditText) findViewById(R.id.edt_username);
        password = (EditText) findViewById(R.id.edt_password);
        error = (TextView) findViewById(R.id.tv_error);
        RxView.clicks(findViewById(R.id.btn_login)).subscribe(aVoid -> login());
        RxView.clicks(findViewById(R.id.tv_regist))
                .subscribe(aVoid -> startActivity(new Intent(this, RegistActivity.class)));
        RxView.clicks(findViewById(R.id.tv_forget_pwd))
                .subscribe(aVoid -> startActivity(new Intent(this, FindPwdActivity.class)));
    }

    private void login() {
        // The checks stop at the first failure, so an invalid phone is reported even when the
        // password is also empty.
        if (!CommonData.isPhoneLegal(phone.getText().toString())) {
            ToastUtil.shortShow(this, getString(R.string.toast_phone_invalid));
            return;
        }
        // Only emptiness is checked; a password of spaces passes.
        if (password.getText().length() == 0) {
            ToastUtil.shortShow(this, getString(R.string.password_empty_notice));
            return;
        }
        Login login = new Login();
        login.setUsername(phone.getText().toString());
        login.setPasswd(password.getText().toString());
        ModelUserManager.loginForData(this, login)
                .doOnNext(ok -> {
                    // The user comes from the local database, not from the login result, and must
                    // be non-null because isEmpty is called on it below.
                    User user = DBUserApi.getLoginUser(this);
                    ModelDataManager.downloadSetting(this, user);
                    // The history covers the past year: getDateForOffset moves now back by one
                    // Calendar.YEAR, and the range ends at now.
                    ModelDataManager.downloadAllHistory(this, user, TimeUtil1.getDateForOffset(new Date(), Calendar.YEAR, -1), new Date());
                    boolean profileEmpty = user.isEmpty();
                    // finish removes the login screen, so back does not return to it.
                    startActivity(new Intent(this, profileEmpty ? RegistInfoActivity.class : MainActivity.class));
                    finish();
                })
                .doOnError(throwable -> {
                    // Runs before SubscriberErrorCatch logs the same error.
                    error.setText(throwable.getMessage());
                    ToastUtil.shortShow(this, throwable.getMessage());
                })
                .subscribe(new SubscriberErrorCatch<>());
    }
}
