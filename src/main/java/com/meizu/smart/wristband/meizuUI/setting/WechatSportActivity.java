/*
 * Fetches QR code text from the server for the main bound device, renders it to a JPEG and shows
 * it. onCreate builds a per-device file path from the device MAC with its colons removed. If that
 * file already exists, it is shown at once. Otherwise a worker thread runs getQrTextFromNetwork,
 * which hands the text to createQrCode; that method renders and writes the file on a second
 * thread, then updates the views on the UI thread. strSavePath is set in onCreate and is then read
 * by those threads and by the click handlers that setListener wires up.
 */
package com.meizu.smart.wristband.meizuUI.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.meizuUI.font.BaseTextView;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.product521.NewBindActivity;
import com.meizu.smart.wristband.models.database.entity.BtDev;
import com.meizu.smart.wristband.models.newwork.NetWorkApi1;
import com.meizu.smart.wristband.models.newwork.SSLSocketFactoryEx;
import com.meizu.smart.wristband.models.newwork.response.QrCodeData;
import com.meizu.smart.wristband.servers.DBDeviceApi;
import com.meizu.smart.wristband.utils.SdCardUtil;

import dolphin.tools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class WechatSportActivity extends BaseActivity {
    private ImageView ivQrCode;
    private BaseTextView tvTip;
    private Button btSave;
    /**
     * Full path of this device's JPEG, <dir>/<MAC without colons>.jpg; it is assigned only in
     * onCreate, and only when a main device exists.
     */
    private String strSavePath;
    /**
     * Main device read from the database in onCreate; when it is null, no path is built and no
     * code is requested.
     */
    private BtDev device;
    private Context mContext;
    /**
     * Layout shown after saving; initView hides it at start.
     */
    private LinearLayout layoutQrScan;
    /**
     * Layout holding the code; initView shows it at start, and saveQRImage hides it.
     */
    private LinearLayout layoutQrShow;

    @Override public void setView() { super.setContentView(R.layout.mz_activity_wechat_sport); }

    /**
     * Called from the network worker thread; renders qrCode to strSavePath at 600x600 on yet
     * another thread. Only a successful write switches the views, enables saving and displays the
     * file, so a failed render leaves the tip visible.
     */
    private void createQrCode(final String qrCode, String mac){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSaved = createQRImage(qrCode, 600, 600, null, strSavePath);
                if(isSaved){
                    // View changes must run on the UI thread, so they are posted there. The bitmap
                    // is decoded back from disk because createQRImage returns only a success flag.
                    WechatSportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTip.setVisibility(View.GONE);
                            ivQrCode.setVisibility(View.VISIBLE);
                            btSave.setEnabled(true);
                            Bitmap bit= BitmapFactory.decodeFile(strSavePath);
                            ivQrCode.setImageBitmap(bit);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Posts the toast to the UI thread, so the network worker thread can report failures through
     * it.
     */
    private void showToast(final String toast){
        WechatSportActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WechatSportActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes url as a QR code using UTF-8 and error-correction level H. Each module becomes an
     * opaque black or white pixel in an ARGB_8888 bitmap of width by height, and the bitmap is
     * written to filePath as a JPEG at quality 100. Returns true only when compress succeeds. A
     * null or empty url, an encoder error or an I/O failure returns false.
     */
    public static boolean createQRImage(String url, int width, int height, Bitmap logoBm,String filePath){
        try {
            if (url == null || "".equals(url)){
                return false;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET,"utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.H);

            BitMatrix bitMatrix = new QRCodeWriter().encode(url,BarcodeFormat.QR_CODE, width, height,hints);
            // Row-major buffer; with width 600, module (x=5, y=2) lands at index 2*600+5 = 1205.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++){
                for (int x = 0; x < width; x++){
                    if (bitMatrix.get(x, y)){
                        // 0xff000000 is opaque black, used for set modules; 0xffffffff is opaque
                        // white, used for the rest.
                        pixels[y * width + x] = 0xff000000;
                    }else{
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels,0, width, 0,0, width, height);

            if (bitmap == null){
                return false;
            }

            // try-with-resources closes the stream whether compress returns or throws.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initView(){
        ivQrCode = (ImageView)findViewById(R.id.ivQRcode);
        tvTip = (BaseTextView) findViewById(R.id.tvTip);
        btSave = (Button) findViewById(R.id.btn_save);
        layoutQrScan = (LinearLayout)findViewById(R.id.layoutQrScan);
        layoutQrShow = (LinearLayout)findViewById(R.id.layoutQrShow);
        layoutQrShow.setVisibility(View.VISIBLE);
        layoutQrScan.setVisibility(View.GONE);
    }

    /**
     * Runs the blocking HTTP call on a new thread, because Android does not allow network access
     * on the main thread.
     */
    private void getQrText(final String mac)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                getQrTextFromNetwork(mac);

            }
        }.start();
    }

    /**
     * Opens the binding screen and finishes this one, so pressing back does not return here.
     */
    private void jumpToBind(){
        startActivity(new Intent(mContext, NewBindActivity.class));
        finish();
    }

    private void jumpToWechat(){
        try
        {
            Uri uri = Uri.parse("weixin://");
            Intent weChatIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(weChatIntent);
        } catch (Exception ex) {
            Toast.makeText(mContext, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click entry points called by the Action1 adapters subscribed in setListener; the Void
     * argument carries no data.
     */
    final void onSaveClick(Void ignore) {
        saveQRImage();
    }

    final void onBackClick(Void ignore) {
        finish();
    }

    final void onWechatClick(Void ignore) {
        jumpToWechat();
    }

    final void onTipClick(Void ignore) {
        jumpToBind();
    }

    /**
     * Writes nothing itself, because createQrCode already stored the JPEG at strSavePath. It
     * reports the path, swaps to the scan layout, and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so
     * the media store indexes the file.
     */
    private void saveQRImage()
    {
        Toast.makeText(mContext, "已保存到" + strSavePath, Toast.LENGTH_SHORT).show();
        layoutQrShow.setVisibility(View.GONE);
        layoutQrScan.setVisibility(View.VISIBLE);
        // 通知相册更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(strSavePath));
        intent.setData(uri);
        mContext.sendBroadcast(intent);
    }

    /**
     * Subscribes each view's RxView click stream to an adapter that calls back into this activity;
     * the tip text is clickable too and leads to binding.
     */
    private void setListener(){
        RxView.clicks(findViewById(R.id.btn_save)).subscribe(SaveClickAction.create(this));
        RxView.clicks(findViewById(R.id.btn_back)).subscribe(BackClickAction.create(this));
        RxView.clicks(findViewById(R.id.btn_wechat)).subscribe(WechatClickAction.create(this));
        RxView.clicks(findViewById(R.id.tvTip)).subscribe(TipClickAction.create(this));
    }

    /**
     * Sends a blocking GET to api/wxsports/watch, passing the colon-free MAC as both did and mac,
     * with operate=createqr. A 200 body is parsed as QrCodeData. When its status is true, the
     * result string goes to createQrCode. A false status shows one toast, and any exception from
     * the request or parsing shows another. Any other HTTP status returns at once.
     */
    public void getQrTextFromNetwork(String mac){
        HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
        String url = NetWorkApi1.getServerUrl(this) + "api/wxsports/watch?" + "productid=20245&did=" + mac + "&mac=" + mac + "&operate=createqr";
        LogUtil.i("getQrTextFromNetwork url = " + url);
        HttpGet httpGet = new HttpGet(url);
        try{
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int status = httpResponse.getStatusLine().getStatusCode();
            if(status != 200){

                return;
            }
            String strResult = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
            QrCodeData qrCodeData = JSON.parseObject(strResult,QrCodeData.class);
            if(qrCodeData.isStatus()){
                String qrCode = qrCodeData.getResult();
                createQrCode(qrCode, mac);
            } else {
                showToast("获取二维码失败,请确认手环MAC是否在授权范围!");
            }
        }catch (Exception e) {
            e.printStackTrace();
            showToast("获取二维码失败,请确定网络是否正确!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the click handlers can build intents, toasts and broadcasts from this activity.
        mContext = this;
        device = DBDeviceApi.getMainDevice(this);
        initView();
        setListener();

        if(device != null){
            String mac = device.getMac();
            // Strips the colons so the MAC fits both the query and the file name;
            // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and is saved as AABBCCDDEEFF.jpg.
            String plainMac = mac.replaceAll(":","");
            LogUtil.i("qrcode mac = " + plainMac);
            String strDir = SdCardUtil.getSdCardPath("meizu");
            LogUtil.i("qrcode path1 = " + strDir);
            // The folder is made so that the image can be saved in it; the default sd card folder
            // is the fall-back when it cannot be.
            new File(strDir).mkdirs();
            if (!new File(strDir).exists()){
                strDir = "/mnt/sdcard/meizu";
            }
            LogUtil.i("qrcode path2 = " + strDir);
            strSavePath = strDir + File.separator + plainMac + ".jpg";
            LogUtil.i("qrcode strSavePath = " + strSavePath);

            // Reuses an image already on disk, so the server is asked only when no file exists yet
            // for this device.
            if(!new File(strSavePath).exists()){
                getQrText(plainMac);
            } else {
                // Same view switch as the success path in createQrCode, done directly here because
                // onCreate runs on the UI thread.
                tvTip.setVisibility(View.GONE);
                ivQrCode.setVisibility(View.VISIBLE);
                btSave.setEnabled(true);
                Bitmap bit= BitmapFactory.decodeFile(strSavePath);
                ivQrCode.setImageBitmap(bit);
            }
        }
    }
}
