/*
 * Stand-in for the QuickSDK framework's user adapter interface (outside code, not rebuilt).
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo gameRole, boolean isDataExt);

    UserInfo getUserInfo(Activity activity);
}
