/*
 * Shows a camera barcode scanner and asks for the camera permission if it is missing. It decodes a
 * single code, passes its text to QRCodeUtil.callJsSuccessHandlerResutl, and then closes. The
 * camera preview follows the activity: it starts in onResume and stops in onPause.
 */
package com.landavio.demo.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.PermissionUtils;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landavio.R;
import com.landavio.demo.Utils.QRCodeUtil;
import com.skl.permissionlib.PermissionUtil;

/**
 * 扫描二维码，扫到后把内容交给QRCodeUtil回调H5并关闭
 */
public class QRCodeActivity extends Activity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        barcodeView = findViewById(R.id.barcode_view);
        barcodeView.setStatusText("将二维码放入框内，即可自动扫描");
        // The permission request is started, but decodeSingle below is set up without waiting for
        // the user's answer.
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            PermissionUtil.builder(this).addPerName("扫码需要您授权使用相机").addPermissions(new String[]{Manifest.permission.CAMERA}).execute();
        }
        //只扫一次
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera preview; onPause releases it while the screen is hidden.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Because of decodeSingle, this runs for one scan only, and the text is handed on before
        // the activity finishes.
        QRCodeUtil.callJsSuccessHandlerResutl(result.getText());
        finish();
    }
}
