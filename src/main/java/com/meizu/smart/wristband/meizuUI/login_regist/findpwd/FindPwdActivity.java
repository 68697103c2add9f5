/*
 * Hosts a three-step password recovery flow in the single container R.id.fragment_content: check a
 * code for a username, set a new password, then show success. Each step fragment calls back into
 * this activity's gotoStep methods to move on. Steps two and three go on the back stack, so the
 * back key and the fragments' own back buttons go back one step at a time, and finish the activity
 * only from step one.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.findpwd;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;

public class FindPwdActivity extends BaseActivity {

    
    private GetIdentifyCardFrament mGetIdentifyCardFrament;
    private ReSetPwdFrament mReSetPwdFrament;
    private ReSetPwdSucceseFragment mReSetPwdSucceseFragment;
    
    @Override
    public void setView() {
        setContentView(R.layout.activity_findpwd);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled here; repeats fall through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void back(){
        // Zero entries means step one is showing, because gotoStep1 adds its fragment without
        // addToBackStack; otherwise the pop returns to the previous step.
        if (getSupportFragmentManager().getBackStackEntryCount()==0) {
            finish();
        }else{
            getSupportFragmentManager().popBackStack();
        }
    }
    
    public void gotoStep1(){
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Added rather than replaced and kept off the back stack, so pressing back from this step
        // finishes the activity.
        mFragmentTransaction.add(R.id.fragment_content, mGetIdentifyCardFrament);
        mFragmentTransaction.commit();
    }
    
    public void gotoStep2(String user){
        mReSetPwdFrament.username=user;
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_content, mReSetPwdFrament);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }
    
    public void gotoStep3(){
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_content, mReSetPwdSucceseFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetIdentifyCardFrament=new GetIdentifyCardFrament();
        mReSetPwdFrament = new ReSetPwdFrament();
        mReSetPwdSucceseFragment = new ReSetPwdSucceseFragment();
        // The three fragments must exist before gotoStep1, because the transaction uses them. A
        // recreated screen gets its steps back from the fragment manager.
        if (savedInstanceState == null) {
            gotoStep1();
        }
    }

}
