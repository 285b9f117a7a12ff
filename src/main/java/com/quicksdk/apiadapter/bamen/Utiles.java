/*
 * Static helpers for the adapter: parsing strings into numbers with a fallback, choosing the
 * current user's id, converting yuan to fen and formatting money with two decimals, formatting
 * seconds as a date, and filling empty GameRoleInfo fields with a default. No helper keeps state.
 * getUid reads the user stored by UserAdapter, so it depends on a finished login. The parsing and
 * date helpers catch failures, log them and return a fallback instead of throwing.
 */
package com.quicksdk.apiadapter.bamen;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utiles {

    private final static String TAG = ActivityAdapter.TAG;

    /**
     * Any parse failure, including null, "12.5" or text, returns defaultLong. For example, ("42",
     * 0) gives 42 and ("x", 7) gives 7.
     */
    public static long stringToLong(String longStr, long defaultLong) {
        long result = defaultLong;
        try {
            result = Long.valueOf(longStr);
        } catch (Exception e) {
            Log.d(TAG, "stringToLong: " + e.toString());
        }
        return result;
    }

    /**
     * Follows the same rule for int; a value beyond int range such as "3000000000" also falls back
     * to defaultInt.
     */
    public static int stringToInt(String intStr, int defaultInt) {
        int result = defaultInt;
        try {
            result = Integer.valueOf(intStr);
        } catch (Exception e) {
            Log.d(TAG, "stringToLong: " + e.toString());
        }
        return result;
    }

    /**
     * Returns the platform uid when it is non-empty, otherwise the uid. For example, platformUid
     * "" with uid "u1" gives "u1". It needs a stored user, so call it only after a login.
     */
    public static String getUid(Activity activity) {
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
        String platformUid = userInfo.getPlatformUid();
        String uid = userInfo.getUID();
        Log.d(TAG, "getUid: platformUid == " + platformUid);
        Log.d(TAG, "getUid: uid == " + uid);
        return TextUtils.isEmpty(platformUid) ? uid : platformUid;
    }

    public static String dealMoneyToFen(double amount) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so 12.5 stays exactly 12.5;
        // times 100 that is 1250.0, formatted as "1250.00".
        BigDecimal ma = BigDecimal.valueOf(amount);//预支付金额 元 --> 分
        ma = ma.multiply(new BigDecimal(100));
        // DecimalFormat rounds HALF_EVEN by default and always prints two decimals, so 0.00125
        // yuan becomes 0.125 and then "0.12".
        String money = new DecimalFormat("0.00").format(ma);
        Log.d(TAG, "pay: orderInfo.getAmount() == " + amount);
        Log.d(TAG, "pay: money == " + money);
        return money;
    }

    public static int dealMoneyToFenWithInteger(double amount) {
        BigDecimal ma = BigDecimal.valueOf(amount);//预支付金额 元 --> 分
        ma = ma.multiply(new BigDecimal(100));
        // HALF_UP rounds a half fen upward: 0.015 yuan becomes 1.500 and then 2. intValue keeps
        // only the low 32 bits if the fen total exceeds int range.
        int money = ma.setScale(0, RoundingMode.HALF_UP).intValue();
        Log.d(TAG, "pay: orderInfo.getAmount() == " + amount);
        Log.d(TAG, "pay: money == " + money);
        return money;
    }

    /**
     * Formats yuan to two decimals without scaling: 3.1 gives "3.10", and HALF_EVEN rounding turns
     * 1.005 into "1.00".
     */
    public static String dealMoney(double amount) {
        BigDecimal ma = BigDecimal.valueOf(amount);
        String money = new DecimalFormat("0.00").format(ma);
        Log.d(TAG, "pay: orderInfo.getAmount() == " + amount);
        Log.d(TAG, "pay: money == " + money);
        return money;
    }

    public static String dateUtils(String time) {
        try {
            // The input is Unix seconds, multiplied by 1000 for Date's milliseconds. Null or
            // non-numeric text throws here and the method returns an empty string.
            long timeLong = Long.parseLong(time);
            Date date = new Date(timeLong * 1000L);    // * 1000 是秒转毫秒
            // The pattern uses the 24-hour HH and the device's default locale and time zone, so
            // "0" prints the epoch in local time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = format.format(date);   //日期格式转换
            Log.d(TAG, "dateUtils: time == " + time);
            return time;
        } catch (Exception e) {
            Log.e(TAG, "dateUtils: " + e.toString());
        }
        return "";
    }

    /**
     * Changes and returns the same object. Each field that is null or empty is set to defaultStr,
     * except the friend list, which is set to "{}". Non-empty fields keep their values, and s only
     * names the field for the log.
     */
    public static GameRoleInfo checkRoleInfo(GameRoleInfo info, String defaultStr) {
        Log.d(TAG, "checkRoleInfo: ");
        String s = "";
        if (TextUtils.isEmpty(info.getServerID())) {
            s = "getServerID";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getServerID());
            info.setServerID(defaultStr);
        }
        if (TextUtils.isEmpty(info.getServerName())) {
            s = "getServerName";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getServerName());
            info.setServerName(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameRoleName())) {
            s = "getGameRoleName";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameRoleName());
            info.setGameRoleName(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameRoleID())) {
            s = "getGameRoleID";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameRoleID());
            info.setGameRoleID(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameBalance())) {
            s = "getGameBalance";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameBalance());
            info.setGameBalance(defaultStr);
        }
        if (TextUtils.isEmpty(info.getVipLevel())) {
            s = "getVipLevel";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getVipLevel());
            info.setVipLevel(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameRoleLevel())) {
            s = "getGameRoleLevel";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameRoleLevel());
            info.setGameUserLevel(defaultStr);
        }
        if (TextUtils.isEmpty(info.getPartyName())) {
            s = "getPartyName";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getPartyName());
            info.setPartyName(defaultStr);
        }
        if (TextUtils.isEmpty(info.getRoleCreateTime())) {
            s = "getRoleCreateTime";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getRoleCreateTime());
            info.setRoleCreateTime(defaultStr);
        }
        if (TextUtils.isEmpty(info.getPartyId())) {
            s = "getPartyId";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getPartyId());
            info.setPartyId(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameRoleGender())) {
            s = "getGameRoleGender";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameRoleGender());
            info.setGameRoleGender(defaultStr);
        }
        if (TextUtils.isEmpty(info.getGameRolePower())) {
            s = "getGameRolePower";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getGameRolePower());
            info.setGameRolePower(defaultStr);
        }
        if (TextUtils.isEmpty(info.getPartyRoleId())) {
            s = "getPartyRoleId";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getPartyRoleId());
            info.setPartyRoleId(defaultStr);
        }
        if (TextUtils.isEmpty(info.getPartyRoleName())) {
            s = "getPartyRoleName";
            Log.e(TAG, "checkRoleInfo: RoleCreateTime is " + info.getPartyRoleName());
            info.setPartyRoleName(defaultStr);
        }
        if (TextUtils.isEmpty(info.getProfession())) {
            s = "getProfession";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getProfession());
            info.setProfession(defaultStr);
        }
        if (TextUtils.isEmpty(info.getProfessionId())) {
            s = "getProfessionId";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getProfessionId());
            info.setProfessionId(defaultStr);
        }
        if (TextUtils.isEmpty(info.getFriendlist())) {
            s = "getFriendlist";
            Log.e(TAG, "checkRoleInfo: " + s + " is " + info.getFriendlist());
            info.setFriendlist("{}");// 角色好友 这里不为空 为花括号
        }
        return info;
    }
}
