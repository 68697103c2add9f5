/*
 * Final step: shows the password-reset success layout, and its finish button closes the whole host
 * activity rather than going back to earlier steps.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.findpwd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;

public class ReSetPwdSucceseFragment extends Fragment {

    private View rootView;
    private FindPwdActivity act;

    private void setListener() {

        // Calls finish directly instead of back(), so the two steps on the back stack are never
        // shown again.
        RxView.clicks(rootView.findViewById(R.id.btn_finish)).subscribe(v -> {
            act.finish();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = (FindPwdActivity) getActivity();
        rootView = inflater.inflate(R.layout.mz_fragment_reset_pwd_succeed, null);
        setListener();
        return rootView;
    }
}
