/*
 * Adds nothing to BleServerB52; its constructor passes the context and product name straight
 * through.
 */
package com.meizu.smart.wristband.servers;

import android.content.Context;

/**
 * The B10 band speaks the same protocol as the B52.
 */
public class BleServerB10 extends BleServerB52 {

    public BleServerB10(Context context, String productname) {
        super(context, productname);
    }
}
