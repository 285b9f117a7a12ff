/*
 * Stand-in for the QuickSDK server's login check (the server is not rebuilt): it accepts a user
 * with a uid and a token and answers with that user, completed with the real-name record that the
 * server holds for the uid (realName "1" for a verified adult, extra the age).
 */
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import java.util.HashMap;
import java.util.Map;

public class Connect {
    private static final Connect instance = new Connect();
    private final Map<String, String[]> realNameRecords = new HashMap<>();

    public static Connect getInstance() {
        return instance;
    }

    public void putRealNameRecord(String uid, String realName, String age) {
        realNameRecords.put(uid, new String[]{realName, age});
    }

    public void login(Activity activity, UserInfo user, LoginNotifier notifier) {
        if (TextUtils.isEmpty(user.getUID()) || TextUtils.isEmpty(user.getToken())) {
            notifier.onFailed("check failed", "uid or token is empty");
            return;
        }
        UserInfo answer = new UserInfo();
        answer.setUID(user.getUID());
        answer.setUserName(user.getUserName());
        answer.setToken(user.getToken());
        String[] record = realNameRecords.get(user.getUID());
        if (record != null) {
            answer.setRealName(record[0]);
            answer.setExtra(record[1]);
        }
        notifier.onSuccess(answer);
    }
}
