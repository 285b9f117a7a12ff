/*
 * The BM plugin stand-in (the sign-in and billing service is not rebuilt; built into
 * assets/pluginpaysdk.apk): its pay screen. As a billing stand-in it answers unpaid (code -1) and
 * -400 when its user cancels; only a test's own call to setPaid makes it answer paid (code 0).
 */
package com.torvenix.paysdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsManange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmPayEntity;
import com.torvenix.dynamicload.internal.DLPlugin;

public class PayActivity implements DLPlugin {
    private static boolean paid;
    private Activity proxy;
    private String orderNo;

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    public void onCreate(Activity proxy, Bundle extras) {
        this.proxy = proxy;
        Bundle paysdk = extras.getBundle("paysdk");
        orderNo = paysdk.getString("gameOrderNo");
        TextView order = new TextView(proxy);
        order.setText(paysdk.getString("productName") + "  " + paysdk.getLong("totalAmount"));
        Button pay = new Button(proxy);
        pay.setText("支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(paid ? 0 : -1, paid ? "支付成功" : "支付失败");
            }
        });
        Button cancel = new Button(proxy);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(-400, "取消支付");
            }
        });
        LinearLayout layout = new LinearLayout(proxy);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(order);
        layout.addView(pay);
        layout.addView(cancel);
        proxy.setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer(-400, "取消支付");
    }

    private void answer(int code, String msg) {
        BmNewsManange.payListener.onSccueess(new BaseEntity(512, new BmPayEntity(code, orderNo, msg)));
        proxy.finish();
    }
}
