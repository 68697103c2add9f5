/*
 * Base activity for the update screens; its alert helper has an empty body, so calls to it show
 * nothing.
 */
package com.meizu.smart.wristband.ota.suota;

import android.app.Activity;
import android.os.Bundle;

public abstract class SuotaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected final void showAlertDialog(String title, String msg) {
	}
}
