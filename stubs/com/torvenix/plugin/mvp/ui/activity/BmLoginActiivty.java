/*
 * The BM plugin stand-in (the sign-in and billing service is not rebuilt; built into
 * assets/pluginpaysdk.apk): its login screen, an account field and a button. The account typed is
 * the user's code; while a user is signed in, the screen switches to the account instead.
 */
package com.torvenix.plugin.mvp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.dynamicload.internal.DLPlugin;
import com.torvenix.plugin.mvp.BmPluginInIt;

public class BmLoginActiivty implements DLPlugin {
    private boolean switching;

    @Override
    public void onCreate(final Activity proxy, Bundle extras) {
        switching = BmPluginInIt.user != null;
        final EditText account = new EditText(proxy);
        account.setHint("账号");
        Button button = new Button(proxy);
        button.setText(switching ? "切换账号" : "登录");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = account.getText().toString().trim();
                if (switching && code.isEmpty()) {
                    BmNews280Manange.switchAccountListener.onSwitchAccountFailed("账号为空");
                } else if (code.isEmpty()) {
                    Toast.makeText(proxy, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (switching) {
                    BmPluginInIt.user = code;
                    BmNews280Manange.switchAccountListener.onSwitchAccountSuccess(code);
                } else {
                    BmPluginInIt.user = code;
                    BmNews280Manange.loginListener.onSccueess(code);
                }
                proxy.finish();
            }
        });
        LinearLayout layout = new LinearLayout(proxy);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(button);
        proxy.setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        if (switching) {
            BmNews280Manange.switchAccountListener.onSwitchAccountCancel();
        }
    }
}
