/*
 * Connects the channel SDK's login dialog to QuickSDK's user flow and holds the signed-in user for
 * the rest of the adapter. login opens the dialog. On success it passes the returned code to
 * loginSuccessed, which stores a new UserInfo and sends it to Connect.login. The answer from
 * Connect fills in the age and real-name fields, pushes them to ExtendAdapter and then reaches the
 * game's login notifier. switchAccountSuccessed takes the same path but reports to the
 * switch-account notifier, and logoutSuccessed clears the stored user. setGameRoleInfo reads the
 * uid from that stored user, so a login must finish first.
 */
package com.quicksdk.apiadapter.bamen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

import java.util.Set;

public class UserAdapter implements IUserAdapter {
	/**
	 * Current user. A login or a switch replaces it, a logout sets it to null, and getUserInfo
	 * returns it as is.
	 */
	private UserInfo userInfo = null;
	private String TAG = ActivityAdapter.TAG;
	/**
	 * Set to true by loginSuccessed and switchAccountSuccessed; logoutSuccessed leaves it
	 * unchanged.
	 */
	public boolean enterGame;

	/**
	 * There is no separate silent path: this runs the same dialog login.
	 */
	public void silenceLogin(final Activity activity) {
		login(activity);
	}

	@Override
	public void login(final Activity activity) {
		Log.d(TAG, "login");
		try {
			// Exceptions thrown while opening the dialog go to ExCollector and become a login
			// failure; the callback runs later, outside this try.
			SdkAdapter.getInstance().bmApi.bmLogin280Dialog(activity, new BMLoginCallbackListener() {

				@Override
				public void onLoginSuccess(Bundle bundle) {
					// The single code string from the bundle is passed as uid, user name and token
					// alike, so Connect.login receives it in all three fields.
					String code = bundle.getString("com.torvenix.sdk.code");
					loginSuccessed(activity, code , code, code);

				}
			});
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(TAG, "logout");
		try {
			// No channel call is made here, so the catch only covers exceptions thrown from
			// logoutSuccessed, including the game's logout notifier.
			logoutSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(final Activity activity, GameRoleInfo gameRole, boolean isDataExt) {
		Log.d(TAG, "setGameRoleInfo");
		Log.d(TAG, "getServerID "+gameRole.getServerName());

		// isDataExt is not read; every call reports the same six fields under the key names the
		// channel's reportGameUserInfo takes.
		Bundle bundle = new Bundle();
		bundle.putString("report_game_level", gameRole.getGameRoleLevel());// 角色等级
		bundle.putString("report_game_role", gameRole.getGameRoleName());// 角色名字
		bundle.putString("report_game_roleId", gameRole.getGameRoleID());// 角色 ID
		bundle.putString("report_game_serviceid", gameRole.getServerID());// 区服 ID
		bundle.putString("report_game_service", gameRole.getServerName());// 区服名称
		// Utiles.getUid reads the stored userInfo and prefers its platform uid, so this needs a
		// completed login.
		bundle.putString("report_game_userId", Utiles.getUid(activity));// 用户 ID

		Set<String> bundleSet = bundle.keySet();
		for (String k : bundleSet) {
			Log.d(TAG, "setGameRoleInfo: " + k + "\t" + bundle.get(k));
		}
		BMApi.reportGameUserInfo(bundle);
	}

	@Override
	public UserInfo getUserInfo(final Activity activity) {
		return userInfo;
	}

	public void loginSuccessed(Activity activity, final String uid, String userName, String token) {
		this.enterGame = true;
		Log.d(TAG, "login successed");
		// The object is stored before Connect answers, so until onSuccess runs, getUserInfo
		// returns it without age or real-name values.
		final UserInfo user = userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);

		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				Log.d(TAG, "arg0.getUID()=======" + info.getUID());
				Log.d(TAG, "arg0.getUserName()=======" + info.getUserName());
				Log.d(TAG, "arg0.getRealName()=======" + info.getRealName());
				Log.d(TAG, "arg0.getAge()=======" + info.getAge());
				Log.d(TAG, "arg0.getExtra()=======" + info.getExtra());
				// Example: a realName of "1" with extra "20" gives isAdult true and age 20, stored
				// as "18". An extra of "abc" fails to parse, leaves age 0 and is stored as "0".
				boolean isAdult = false;
				if (!TextUtils.isEmpty(info.getRealName()) && info.getRealName().equals("1"))
					isAdult = true;
				int age = 0;
				if (!TextUtils.isEmpty(info.getExtra())) {
					try {
						age = Integer.parseInt(info.getExtra());
					} catch (Exception e) {

					}
				}
				// The stored age is only a bucket, "18" or "0", while ExtendAdapter below receives
				// the exact parsed age.
				user.setAge(age >= 18 ? "18" : "0");
				// This writes to the user of this login, even if another login or a logout
				// replaced the field meanwhile.
				user.setRealName(info.getRealName());

				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);

				// The game notifier runs last, so its handler already sees the updated user and
				// the ExtendAdapter values.
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onSuccess(info);
				}

			}

			@Override
			public void onFailed(String message, String detail) {

				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The message gets a fixed login-failed prefix before the server's detail; a
					// null detail becomes the text "null" in both arguments.
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:" + detail, detail + "");

				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});

	}

	public void loginFailed(Throwable e) {
		/**
		 * 注意，在确认登录失败调用loginFailed
		 */
		Log.e(TAG, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// The Throwable's message is passed on as is and may be null; the detail is always
			// empty.
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void loginFailed(String content) {
		/**
		 * 注意，在确认登录失败调用loginFailed
		 */
		Log.e(TAG, "login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// A null content is sent as an empty message.
			QuickSDK.getInstance().getLoginNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	public void loginCanceled() {
		/**
		 * 注意，当用户取消登录时调用loginCanceled
		 */
		Log.d(TAG, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	/**
	 * Follows the same verification and age handling as loginSuccessed, but every outcome goes to
	 * the switch-account notifier.
	 */
	public void switchAccountSuccessed(Activity activity, final String uid, String userName, String token) {
		this.enterGame = true;
		Log.d(TAG, "switchAccount successed");

		final UserInfo user = userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				Log.d(TAG, "arg0.getUID()=======" + info.getUID());
				Log.d(TAG, "arg0.getUserName()=======" + info.getUserName());
				Log.d(TAG, "arg0.getRealName()=======" + info.getRealName());
				Log.d(TAG, "arg0.getAge()=======" + info.getAge());
				Log.d(TAG, "arg0.getExtra()=======" + info.getExtra());
				boolean isAdult = false;
				if (!TextUtils.isEmpty(info.getRealName()) && info.getRealName().equals("1"))
					isAdult = true;
				int age = 0;
				if (!TextUtils.isEmpty(info.getExtra())) {
					try {
						age = Integer.parseInt(info.getExtra());
					} catch (Exception e) {

					}
				}
				user.setAge(age >= 18 ? "18" : "0");
				user.setRealName(info.getRealName());

				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);

				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(info);
				}

			}

			@Override
			public void onFailed(String message, String detail) {

				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					// Uses the same prefix and the same "null" text for a missing detail as the
					// login path.
					QuickSDK.getInstance().getSwitchAccountNotifier().onFailed("登录失败:" + detail, detail + "");

				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
				}
			}
		});

	}

	public void switchAccountFailed(String content) {
		Log.e(TAG, "login failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			// A null content is sent as an empty message.
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	public void switchAccountCanceled() {
		Log.d(TAG, "login canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(TAG, "logout successed");
		// Until the next login, getUserInfo returns null and Utiles.getUid cannot be used.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(Throwable e) {
		Log.e(TAG, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void logoutFailed(String content) {
		Log.e(TAG, "logout failed content：" + content);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * The holder class delays creating the single instance until the first call, and JVM class
	 * initialisation runs that creation once.
	 */
	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {
		private static UserAdapter adapter = new UserAdapter();
	}
}
