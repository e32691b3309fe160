/*
 * Stand-in for the payment screen, whose payment service is not rebuilt: it shows the order it is
 * handed (name, number, amount) and answers unpaid (the screen says so and the result is
 * RESULT_CANCELED). Nothing is paid and nothing reaches a payment server.
 */
package com.quavavan.train.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavan.train.InterfaceKey;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(line("订单：" + intent.getStringExtra(InterfaceKey.EXTRA_ORDER_NAME)));
        layout.addView(line("订单号：" + intent.getStringExtra(InterfaceKey.EXTRA_ORDER_NO)));
        layout.addView(line("金额：" + intent.getStringExtra(InterfaceKey.EXTRA_ORDER_PAY)));
        layout.addView(line("未支付"));
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    private TextView line(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setPadding(20, 10, 20, 10);
        return tv;
    }
}
