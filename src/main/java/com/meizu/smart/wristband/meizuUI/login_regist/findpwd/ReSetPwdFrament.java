/*
 * Step two of password recovery: the user types a new password twice, and Next sends it with the
 * step-one username through ModelUserManager.modifyPassword. On success the host moves to step
 * three; on error the message is toasted. Next is enabled only while both fields hold at least six
 * characters and match. On click, checkInputValue trims both values, moves focus to the field at
 * fault and blocks the upload if either value is empty or they differ.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.findpwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.meizu.smart.wristband.servers.ModelUserManager;

import dolphin.tools.util.ToastUtil;

public class ReSetPwdFrament extends Fragment {
    /**
     * Assigned by FindPwdActivity.gotoStep2 before this fragment is shown, and kept in the saved
     * state.
     */
    public String username;
    private FindPwdActivity act;
    private View rootView;
    private EditText mEditText_rePwd1;
    private EditText mEditText_rePwd2;
    private BaseButton btn_next;
    private String password;
    private String repassword;

    private void initView() {
        mEditText_rePwd1 = (EditText) rootView.findViewById(R.id.edt_rePwd1);
        mEditText_rePwd2 = (EditText) rootView.findViewById(R.id.edt_rePwd2);
        btn_next = (BaseButton) rootView.findViewById(R.id.btn_next);
    }

    private void setListener() {
        // 返回
        RxView.clicks(rootView.findViewById(R.id.ib_back)).subscribe(v -> {
            act.back();
        });


        // isInputValid runs the trimmed checks in checkInputValue, so an enabled button can still
        // be blocked: six spaces in both fields enable it but trim to empty.
        RxView.clicks(rootView.findViewById(R.id.btn_next))
                .filter(this::isInputValid)
                .doOnNext(this::goUploadRePwdClicked)
                .subscribe();

        mEditText_rePwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextEnable();

            }
        });

        mEditText_rePwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNextEnable();


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkNextEnable() {
        String password = mEditText_rePwd1.getText().toString();
        String repassword = mEditText_rePwd2.getText().toString();
        // Compares the raw, untrimmed text. For example, 123456 and 123456 enable Next, while
        // 12345 in both fields, or 123456 and 123457, disable it.
        if(password.length()>=6&&repassword.length()>=6&&password.equals(repassword)){
            btn_next.setEnabled(true);
        }else{
            btn_next.setEnabled(false);
        }
    }

    private Boolean isInputValid(Void aVoid) {
        return checkInputValue();
    }

    private void goUploadRePwdClicked(Void aVoid){
        goUploadRePwd();
    }

    private void goUploadRePwd(){
        // Sends the untrimmed text of the first field, not the trimmed value stored in password.
        ModelUserManager.modifyPassword(getActivity(), username,mEditText_rePwd1.getText().toString())
                .doOnNext(this::onPasswordUploaded)
                .doOnError(this::onPasswordUploadError)
                .subscribe(new SubscriberErrorCatch());
    }

    private void onPasswordUploaded(Boolean aBoolean){
        act.gotoStep3();
    }
    private void onPasswordUploadError(Throwable throwable){
        ToastUtil.shortShow(getActivity(),throwable.getMessage()+"");
    }

    /**
     * Moves focus on each message it receives. Code 10 focuses the first field if password is
     * empty and the second otherwise; code 11 focuses the second field. It reads the password
     * field, so it relies on checkInputValue having set it first.
     */
    Handler handlerLoad = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:// 不得为空
                    if (password.equals("")) {
                        mEditText_rePwd1.requestFocus();
                    } else {
                        mEditText_rePwd2.requestFocus();
                    }
                    break;

                case 11:// 再次输入的密码和上次不一致
                    mEditText_rePwd2.requestFocus();
                    break;

            }
        }

    };

    private boolean checkInputValue() {
        // Stored in fields so that handlerLoad can read password when it handles code 10.
        password = mEditText_rePwd1.getText().toString().trim();
        repassword = mEditText_rePwd2.getText().toString().trim();

        Message message = new Message();
        // A value that is empty after trimming blocks the upload; the first field is checked
        // before the second, and the first empty one gets focus.
        if ("".equals(password) || "".equals(repassword)) {
            message.what = 10;

            if ("".equals(password)) {
                mEditText_rePwd1.requestFocus();
            } else {
                mEditText_rePwd2.requestFocus();
            }

            return false;
        }

        // A mismatch focuses the confirmation field directly and again through the handler's code
        // 11.
        if (!password.equals(repassword)) {
            message.what = 11;
            mEditText_rePwd2.requestFocus();

            handlerLoad.sendMessage(message);
            return false;
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = (FindPwdActivity) getActivity();
        if (savedInstanceState != null) {
            // On recreation the name saved in onSaveInstanceState is restored; with no saved
            // state, the value set by gotoStep2 stays.
            username = savedInstanceState.getString("username");
        }
        rootView = inflater.inflate(R.layout.mz_fragment_reset_pwd_2, null);
        initView();
        setListener();
        return rootView;
    }
}
