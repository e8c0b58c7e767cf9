// Stand-in for the unserved payment service (com.pingplusplus): the payment screen, which answers unpaid ("fail", or "cancel" without a charge) at once.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "charge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        Intent result = new Intent();
        if (TextUtils.isEmpty(charge) || charge.equals("null")) {
            result.putExtra("pay_result", "cancel");
            result.putExtra("error_msg", "没有支付凭据");
        } else {
            result.putExtra("pay_result", "fail");
            result.putExtra("error_msg", "支付服务不可用");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
