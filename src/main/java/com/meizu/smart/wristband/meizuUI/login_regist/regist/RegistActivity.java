/*
 * Hosts the two-step registration flow in one container: the phone-and-code fragment is added
 * first, and the password fragment replaces it once the code is accepted, receiving the verified
 * number as its username. Back, whether from a fragment's back arrow or the hardware key, finishes
 * the whole activity.
 */
package com.meizu.smart.wristband.meizuUI.login_regist.regist;

import android.os.Bundle;
import android.view.KeyEvent;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;

public class RegistActivity extends BaseActivity {
    
    private PhoneRegistFragment mPhoneRegistFragment;
    private SetPwdFrament mSetPwdFragment;
    
    /**
     * Shared by both fragments and onKeyDown, so leaving from either step closes the registration
     * screen rather than returning to step one.
     */
    public void back(){
        finish();
    }

    public void gotoStepTerms(){

    }

    public void gotoStepPrivacy(){

    }
    /**
     * 跳转到注册
     */
    public void gotoStep1(){
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_content,mPhoneRegistFragment);
        transaction.commit();
    }
    //跳转到设置密码
    public void  gotoStep2(String username){
        // Set before the transaction so the password fragment already holds the number when its
        // view is created.
        mSetPwdFragment.username = username;
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content,mSetPwdFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }
    /**
     * 跳转到密码注册
     */
    public void gotoPwdRegist(){
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content,mSetPwdFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_phone_regist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both fragments must exist before gotoStep1 or gotoStep2 runs. A recreated screen gets
        // its steps back from the fragment manager.
        mSetPwdFragment =  new SetPwdFrament();
        mPhoneRegistFragment = new PhoneRegistFragment();
        if (savedInstanceState == null) {
            gotoStep1();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled, and returning true consumes it; repeats
        // from a held key fall through to the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
