/*
 * Gives game code its entry points into a plugin that is loaded at run time: privacy consent,
 * login, payment, role reporting and floating-view cleanup. PluginLoader loads the plugin APK.
 * After that, its classes are reached by reflection on BmPluginInIt, and its screens open as
 * DLIntent activities in the pluginPkg package. newInstance sets the static appContext and
 * cpGameId, and bmProxyLogin refreshes appContext; later calls share both, so newInstance must run
 * first. Payment and reporting go ahead only once DLPluginManager holds the plugin package;
 * otherwise a toast asks the player to log in. Login runs through bmLogin280Dialog, bmProxyLogin
 * and login280Proxy in that order, guarded by loginStartTime.
 */
package com.torvenix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.torvenix.bamenshenqi.hostandpluginnews.BMSwitchAccountCallBackListener;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsLibManange;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsManange;
import com.torvenix.bamenshenqi.hostandpluginnews.SDKCallBackListener;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmPayEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLIntent;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.permissions.XXPermissions;
import com.torvenix.utils.BmResourceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import joke.plugin.Callback;
import joke.plugin.DownloadTimerTask;
import joke.plugin.ExitClickListener;
import joke.plugin.JiaLibCallback;
import joke.plugin.LoginInitCallback;
import joke.plugin.PluginCallback;
import joke.plugin.PluginInitCallback;
import joke.plugin.PluginLoader;
import joke.plugin.PrivacyDialog;

/**
 * 对外接口类
 */
public class BMApi {

    /**
     * Singleton built by newInstance with double-checked locking; volatile makes sure a thread
     * that skips the lock sees a fully constructed instance.
     */
    public static volatile BMApi instance = null;

    /**
     * Game id taken from newInstance; it goes into every pay Bundle as "cpGameId", into the
     * plugin's init, and into crash and error reports.
     */
    public static int cpGameId;
    /**
     * Overwritten on every newInstance and bmProxyLogin call; payment, reporting, clearFloat and
     * speedHandler all read it, and payment and reporting only log when it is still null.
     */
    public static Context appContext;
    /**
     * speedHandler cancels this on the tick that reaches maxHttpAndDownloadApkTime, so it has to
     * be assigned before such a tick arrives.
     */
    public DownloadTimerTask downloadTimerTask;
    public PluginCallback pluginCallback;
    /**
     * Values for enableType in enableJoke and getEnableJoke; only ENABLE_RED_AND_WRITE is kept in
     * the permission preferences, and the others are kept under "enableJoke_" plus the number.
     */
    public static final  int ENABLE_APPLIST = 1; // 指令 -- 应用列表
    public static final  int ENABLE_MAC= 2; // 指令 -- 读取Mac
    public static final  int ENABLE_ANDROIDID= 3; // 指令 -- 读取AndroidID
    public static final  int ENABLE_RED_AND_WRITE= 4; // 指令 -- 读取/写入本地数据
    /**
     * Bundle keys checked by bmPay280Activity: GAME_ORDER_NO up to 100 characters, PRODUCT_NAME up
     * to 64, USER_ROLE_NAME up to 80, and TOTAL_AMOUNT read as a long.
     */
    public static final  String GAME_ORDER_NO="gameOrderNo"; //游戏订单号
    public static final  String PRODUCT_NAME="productName"; //商品名称
    public static final  String TOTAL_AMOUNT="totalAmount"; //支付金额
    public static final  String USER_ROLE_NAME="roleName"; //游戏角色名称
    public static final  String USER_ROLEID="roleId"; //游戏角色id
    public static final  String USER_SEVER_ID="serviceId"; //游戏服务器id
    public static final String USER_SEVER_NAME="serviceName";     //游戏服务名称
    public static final  String REMARK="remark"; //自定义参数
    public static final  String REPORT_GAME_USERID="report_game_userId"; //游戏用户ID
    public static final  String REPORT_GAME_ROLE="report_game_role"; //游戏角色名称
    public static final  String REPORT_GAME_ROLEID="report_game_roleId"; //游戏角色id
    public static final  String REPORT_GAME_SERVIER="report_game_service"; //服务器名称
    public static final  String REPORT_GAME_SERVICEID="report_game_serviceid"; //服务器id
    public static final  String REPORT_GAME_LEVEL="report_game_level"; //游戏角色等级
    public static final  String STR_USER_SEVER_ID = "str_serviceId"; //游戏服务器id
    /**
     * Saved by bmProxyLogin so that speedHandler can open the login screen after a delayed plugin
     * load.
     */
    public BMLoginCallbackListener loginListener;
    /**
     * loginStartTime is zero while no login is running; bmProxyLogin sets it to the current time
     * and login280Proxy clears it.
     */
    public long loginStartTime , pluginLoadTime;
    public long lastLoginTime;
    /**
     * Counts TICK messages in speedHandler. The plugin load fires only on the tick where the count
     * equals maxHttpAndDownloadApkTime, so with the default 2 the second tick loads and later
     * ticks do nothing; nothing in this class resets it.
     */
    public static  int httpAndDownloadApkTime = 0;
    public static int maxHttpAndDownloadApkTime = 2;
    /**
     * Cached on first use by getPermissionFlag or setPermissionFlag and reused afterwards,
     * whatever context later calls pass.
     */
    public static SharedPreferences permissionPrefs;
    /**
     * 插件包名
     */
    public static final String pluginPkg;



    static {
        // Chosen once when the class loads: a BMUser.BMID of 1 selects the second package name,
        // and any other value keeps this default. Every plugin lookup and DLIntent uses the
        // result.
        String name = "com.torvenix.bamenshenqi.pluginpaysdk";

        if (BMUser.BMID==1){
            name =  "com.torvenix.bamenshenqi.hgpluginpaysdk";
        }
        pluginPkg=name;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates BMApi, so
     * the instance must be built on a thread with a Looper, and messages are handled there.
     */
    public Handler speedHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages other than DownloadTimerTask.TICK are passed to the superclass and
            // otherwise ignored.
            if(msg.what == DownloadTimerTask.TICK){
                httpAndDownloadApkTime++;
                if(httpAndDownloadApkTime == maxHttpAndDownloadApkTime){ // 达到经验值
                    downloadTimerTask.cancel();
                    // This path loads the plugin with its own inline callback rather than
                    // PluginInitCallback.
                    PluginLoader.getInstance().loadPluginWithListener(appContext, new joke.plugin.Callback() {
                        @Override
                        public void onResult(Object object) {
                            // The loader reports an Integer state; 1 means loaded, and any other
                            // value shows a toast and leaves login unopened.
                            int state = (Integer) object;
                            if (state == 1) {
                                Log.i("com.torvenix.bm", "cp:mSpeedHandler"+cpGameId);
                                // Empty content and md5 reach the plugin's init as they are, and
                                // then the login screen opens with the listener saved by
                                // bmProxyLogin.
                                initCpGame(appContext, cpGameId, "", "");

                                login280Proxy(loginListener,appContext);
                            } else {
                                Log.i("com.torvenix.bm", "sdk插件加载失败-下次再说");
                                Toast.makeText(appContext, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Starts the loaded plugin: its init callback, BmPluginInIt.init, and the orientation of its
     * screens. Each failure is logged, and the login goes on after it.
     */
    public static void initCpGame(Context context, int gameId, String content, String md5) {
        Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin()");
        // Set before BmPluginInIt is created and initialised.
        BmNewsLibManange.setJiaLibInIt(new JiaLibCallback());
        try {
            // Looks up BmPluginInIt inside the loaded plugin package; when it is null only a log
            // line is written, and the orientation step below still runs.
            Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(context).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
            if(clazz != null){
                Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin clazz != null");
                SharedPreferences sp = context.getSharedPreferences("hostmain",Context.MODE_PRIVATE);
                // The "neturl" flag from the "hostmain" preferences, false by default, goes to
                // init; bmPay280Activity reads the same flag to pick pay_env.
                boolean neturl = sp.getBoolean("neturl", false);
                // Needs an accessible no-argument constructor; otherwise InstantiationException or
                // IllegalAccessException is caught below and init is skipped.
                Object obj = clazz.newInstance();
                try {
                    // Tries the five-argument init first, which also takes a Map with md5 and a
                    // host version name. A plugin without that form falls back to the
                    // four-argument form, and if that is missing too, the outer
                    // NoSuchMethodException handler logs it.
                    Method initMethod = clazz.getMethod("init", Context.class, int.class, String.class, Map.class, boolean.class);
                    Map<String,String> map  = new HashMap();
                    map.put("md5", md5);
                    map.put("host_version_name", "2.9.9.1");
                    initMethod.invoke(obj, context, gameId, content, map, neturl);
                }catch (NoSuchMethodException exp){
                    Log.e("com.torvenix.bm", "BmPluginInIt init NoSuchMethodException--"+exp.toString());
                    Method initMethod = clazz.getMethod("init", Context.class, int.class, String.class, boolean.class);
                    initMethod.invoke(obj, context, gameId, content, neturl);
                }

            }else {
                Log.i("com.torvenix.bm", "BmPluginInIt->initBmPlugin clazz == null");
            }

            // Requires context to be an Activity. Otherwise the
            // ClassCastException is caught below, orientation is not set,
            // and login still proceeds.
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // Width greater than height counts as landscape and passes false to setVer. For
            // example, 1920x1080 gives false, while 1080x1920 or a square 1080x1080 gives true.
            if(point.x > point.y){
                DLPluginManager.getInstance(context).setVer(false);
            }else {
                DLPluginManager.getInstance(context).setVer(true);
            }
            Log.i("com.torvenix.bm", "BmPluginInIt->success");

        } catch (NoSuchMethodException e) {
            Log.e("com.torvenix.bm", "NoSuchMethodException--"+e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("com.torvenix.bm", "IllegalAccessException--"+e.toString());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("com.torvenix.bm", "InvocationTargetException--"+e.toString());
            e.printStackTrace();
        } catch (InstantiationException e) {
            Log.e("com.torvenix.bm", "InstantiationException--"+e.toString());
            e.printStackTrace();
        } catch (Exception e){
            Log.e("com.torvenix.bm", "Exception--"+e.toString());
            e.printStackTrace();
        }
    }

    public BMApi() {
    }

    /**
     * 获取权限标志
     *
     * @param context
     * @return
     */
    public static Boolean getPermissionFlag(Context context, String key) {
        // Returns false when the key has never been written and true when reading throws, for
        // example with a null context before the preferences are cached. A failed read therefore
        // counts as the flag being set.
        try {
            if (permissionPrefs == null) {
                permissionPrefs = context.getSharedPreferences("host_sp_permission", Context.MODE_PRIVATE);
            }
            return permissionPrefs.getBoolean(key, false);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 设置权限标志
     * @param context 上下文
     * @param flag    是否同意权限
     */
    public static void setPermissionFlag(Context context,String key, boolean flag) {
        // apply() writes in the background; any exception is dropped, so a failed write leaves the
        // stored flag as it was, without notice.
        try {
            if (permissionPrefs == null) {
                permissionPrefs = context.getSharedPreferences("host_sp_permission", Context.MODE_PRIVATE);
            }
            permissionPrefs.edit().putBoolean(key, flag).apply();
        } catch (Exception e) {
        }
    }

    /**
     * 新接口，隐私条款协议
     *
     * @param context  上下文
     * @param listener 回调
     */
    public static void privacyAgreementDialog(final Context context, final BMPrivacyAgreementCallbackListener listener) {
        // The dialog appears only while "host_privacy_k" is not stored as true. It is stored only
        // on agreement, so after a refusal the dialog shows again on the next call.
        if (!getPermissionFlag(context, "host_privacy_k")) {
            Dialog dialog = new PrivacyDialog(context, new Callback() {
                @Override
                public void onResult(Object object) {
                    // The dialog must report a Boolean; the listener hears both answers, but only
                    // agreement is saved.
                    boolean isAgree = (boolean) object;
                    listener.privacyAgreement(isAgree);
                    if(isAgree){
                        setPermissionFlag(context,"host_privacy_k", true);
                    }
                }
            });
            // Shown only on an Activity that is neither finishing nor destroyed; in every other
            // case a toast appears and the listener is not called.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                    return;
                }
            }
            Toast.makeText(context,"隐私协议弹窗无法加载",Toast.LENGTH_LONG).show();
        } else {
            // Consent already stored: the listener is told yes at once, without a dialog.
            listener.privacyAgreement(true);
        }
    }

    /**
     * 账号切换初始化（伪切换）
     *
     * @param listener 切换账号回调
     */
    public static void bmAccountSwitch280(BMSwitchAccountCallBackListener listener) {
        Log.i("com.torvenix.bm", "初始化切换账号bmAccountSwitch280");
        BmNews280Manange.switchAccountInit(listener);
    }

    /**
     * 支付页面
     *
     * @param paysdk   支付参数
     * @param listener 支付回调
     */
    public static void bmPay280Activity(final Bundle paysdk, final BMPaymentCallbackListener listener) {

        // When appContext is null or the plugin package is not loaded, nothing else happens, not
        // even a listener call.
        if (appContext == null) {
            Log.i("com.torvenix.bm", "bmPay280Activity:context==null");
        } else if (DLPluginManager.getInstance(appContext).getPackage(pluginPkg)== null) {
            Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("com.torvenix.bm", "bmPay280Activity()");
            // Each failed check stops the payment with a toast and no listener call; for example,
            // a 65-character product name fails here, and so does an empty order number.
            if(TextUtils.isEmpty(paysdk.getString(PRODUCT_NAME)) || paysdk.getString(PRODUCT_NAME).length()>64){
                Toast.makeText(appContext, "商品名称为空或长度超限", Toast.LENGTH_SHORT).show();
                return;
            }else if(paysdk.getLong(TOTAL_AMOUNT)<0){
                Toast.makeText(appContext, "商品价格不能为负数", Toast.LENGTH_SHORT).show();
                return;
            }else if(TextUtils.isEmpty(paysdk.getString(GAME_ORDER_NO)) || paysdk.getString(GAME_ORDER_NO).length()>100){
                Toast.makeText(appContext, "订单号为空或长度超限", Toast.LENGTH_SHORT).show();
                return;
            }else if(TextUtils.isEmpty(paysdk.getString(USER_ROLE_NAME)) || paysdk.getString(USER_ROLE_NAME).length()>80){
                Toast.makeText(appContext, "游戏角色名称为空或长度超限", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.w("bm_order_","gameOrderNo:"+paysdk.getString(GAME_ORDER_NO)+" , productName:"+paysdk.getString(PRODUCT_NAME)+
                    " , totalAmount:"+paysdk.getLong(TOTAL_AMOUNT)+" , roleName:"+paysdk.getString(USER_ROLE_NAME));
            // Writes cpGameId and pay_env into the caller's own Bundle, so that object carries
            // both keys afterwards.
            paysdk.putInt("cpGameId", cpGameId);
            SharedPreferences sp = appContext.getSharedPreferences("hostmain", Context.MODE_PRIVATE);
            int pay_env = 1;  //生产
            boolean neturl = sp.getBoolean("neturl", false);
            // pay_env stays 1 unless the "neturl" flag is true, in which case it becomes 2.
            if (neturl){
                pay_env = 2;  //测试
            }
            paysdk.putInt("pay_env",pay_env);

            // Registered before PayActivity starts, so the plugin's result has somewhere to go;
            // only status 512 with BmPayEntity content is handled, and anything else is dropped.
            BmNewsManange.payInit(new SDKCallBackListener() {
                @Override
                public void onSccueess(Object o) {
                    BaseEntity entity = (BaseEntity)o;
                    if (entity != null) {
                        Log.i("com.torvenix.bm", "openBmLoginDialog:"+entity.getStatus());
                        if (entity.getStatus() == 512) { // 支付
                            if (entity.getContent() instanceof BmPayEntity) {
                                BmPayEntity bmPayEntity = (BmPayEntity) entity.getContent();
                                int code = bmPayEntity.getCode();
                                String orderNum = bmPayEntity.getOrderNum();
                                String message = bmPayEntity.getMsg();
                                Log.i("com.torvenix.bm", "openBmLoginDialog:"+code+":"+orderNum+":"+message);
                                if (listener != null) {
                                    // Code 0 calls onPaymentSuccess, -1 calls onPaymentError and
                                    // -400 calls onPayCancel; any other code, for example 1,
                                    // reaches no listener method.
                                    if (code ==  0) {
                                        Log.i("com.torvenix.bm", "openBmLoginDialog:onPaymentSuccess");
                                        listener.onPaymentSuccess(code, message, orderNum);
                                    } else if (code == -1) {
                                        Log.i("com.torvenix.bm", "openBmLoginDialog:onPaymentError");
                                        listener.onPaymentError(code, message, orderNum);
                                    } else if (code == -400) {
                                        Log.i("com.torvenix.bm", "openBmLoginDialog:o.getStatus()");
                                        listener.onPayCancel(orderNum);
                                    }
                                }
                            }
                        }
                    }

                }
            });
            Log.i("com.torvenix.bm", "PayActivity()");
            // The checked Bundle reaches the plugin's PayActivity as the "paysdk" extra.
            DLIntent intent = new DLIntent(pluginPkg, "com.torvenix.paysdk.PayActivity");
            intent.putExtra("paysdk", paysdk);
            DLPluginManager.getInstance(appContext).startPluginActivity(appContext, intent);

        }
    }

    /**
     * @param gameId 游戏Id
     */
    public static BMApi newInstance(Context context, int gameId, String content) {

        Log.i("com.torvenix.bm", "newInstance-listener:" + content);
        // These static fields are replaced on every call, even when the singleton already exists.
        appContext = context;
        cpGameId = gameId;

        // The crash handler is set up again on every call, with the game id of this call.
        MyCrashHandler.getInstance(gameId).init(appContext);
        // Cleared so that the next bmProxyLogin copies and loads the plugin again instead of
        // opening login straight away.
        PluginLoader.pluginLoaded = false;
        // The outer test skips the lock once the instance exists, and the inner one stops two
        // threads from both creating it.
        if (instance == null) {
            synchronized (BMApi.class) {
                if (instance == null) {
                    instance = new BMApi();
                }
            }
        }
        return instance;
    }

    public static int getCpGameId() {
        return cpGameId;
    }

    /**
     * 可进行游戏隐私信息拦截配置
     *
     * @param context    Context
     * @param enableType 配置类型
     */
    public static void enableJoke(Context context, int enableType, boolean enable) {

        // ENABLE_RED_AND_WRITE goes to "host_per_k" in the permission preferences, which
        // bmLogin280Dialog reads. Other types go to "jokeSDKFile" under "enableJoke_" plus the
        // number, for example "enableJoke_2" for ENABLE_MAC.
        if (enableType == ENABLE_RED_AND_WRITE) {             /* 读取/写入本地数据 */
            setPermissionFlag(context,"host_per_k",enable);
        } else {
            context.getSharedPreferences("jokeSDKFile", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("enableJoke_" + enableType, enable)
                    .apply();
        }

    }

    /**
     * 取得信息拦截配置
     *
     * @param context    Context
     * @param enableType 配置类型
     */
    public static boolean getEnableJoke(Context context, int enableType) {

        // The defaults differ: an unset ENABLE_RED_AND_WRITE reads false, and any other unset type
        // reads true.
        if (enableType == ENABLE_RED_AND_WRITE) {             /* 读取/写入本地数据 */
            return   getPermissionFlag(context,"host_per_k");
        } else {
            return context.getSharedPreferences("jokeSDKFile", Context.MODE_PRIVATE)
                    .getBoolean("enableJoke_" + enableType, true);
        }

    }

    /**
     * 登陆接口,初始化sdk
     *
     * @param context  Context
     * @param listener BMLoginCallbackListener 登录回调
     */
    public void bmLogin280Dialog(final Context context, final BMLoginCallbackListener listener) {
        Log.i("com.torvenix.bm", "bmLogin280Dialog");
        // Q is assumed when reading the target SDK fails.
        int targetSdkVersion = Build.VERSION_CODES.Q;
        try {
            targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            // ignored
        }
        // Apps targeting Q or newer skip the storage permission request and go straight to the
        // version check.
        if (targetSdkVersion >= Build.VERSION_CODES.Q) {
            Log.i("com.torvenix.bm", "bmLogin280Dialog 不请求权限");
            // bmProxyLogin runs from the version-check callback whatever its result, and the crash
            // report upload starts right away without waiting for it.
            PluginLoader.checkPluginVersion(context, new Callback() {
                @Override
                public void onResult(Object object) {
                    bmProxyLogin(context, listener);
                }
            });
            PluginLoader.uploadCachedCrashReport(cpGameId);
            Log.i("com.torvenix.bm", "已有权限 ");
        } else {
            // Below Q, a stored "host_per_k" of true skips the request; otherwise the storage
            // permissions are checked. For example, target 28, flag false, permission not granted
            // and an Activity context lead to the XXPermissions request.
            if (!getPermissionFlag(context, "host_per_k")) {
                if (XXPermissions.isHasPermission(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Log.i("com.torvenix.bm", "bmLogin280Dialog 已有权限");
                    PluginLoader.checkPluginVersion(context, new Callback() {
                        @Override
                        public void onResult(Object object) {
                            bmProxyLogin(context, listener);
                        }
                    });
                    PluginLoader.uploadCachedCrashReport(cpGameId);
                    Log.i("com.torvenix.bm", "已有权限");
                } else {
                    Log.i("com.torvenix.bm", "bmLogin280Dialog 申请权限");
                    // The request needs an Activity; with any other context only a toast appears,
                    // and login never starts.
                    if (context instanceof Activity) {
                        //申请多个权限
                        XXPermissions.with((Activity) context)
                                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                                .request(new PermissionRequestListener(this,context,listener));
                    } else {
                        Toast.makeText(context, "context 需要传Activity的", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.i("com.torvenix.bm", "bmLogin280Dialog 拒绝请求权限");
                PluginLoader.checkPluginVersion(context, new Callback() {
                    @Override
                    public void onResult(Object object) {
                        bmProxyLogin(context, listener);
                    }
                });
                PluginLoader.uploadCachedCrashReport(cpGameId);
                Log.i("com.torvenix.bm", "已有权限 ");
            }

        }

    }

    /**
     * 代理登录：插件已加载时直接弹登录框，否则先加载插件
     */
    void bmProxyLogin(Context context, BMLoginCallbackListener listener) {
        Log.i("com.torvenix.bm", "bmProxyLogin()");
        // A non-zero loginStartTime means a login is in progress, and repeat calls are dropped. It
        // stays set until login280Proxy clears it.
        if(loginStartTime != 0) {
            Log.i("com.torvenix.bm", "bmProxyLogin() 正在调用登录中");
            return;
        }
        // appContext and loginListener are saved before any load, so that speedHandler and the
        // load callbacks can reach them.
        appContext = context;   //全局赋值一次
        loginListener = listener;
        loginStartTime = System.currentTimeMillis();
        Log.i("com.torvenix.bm", "httpStartTime:" + loginStartTime);
        // When the plugin is already loaded, the guard is cleared at once and the login screen
        // opens.
        if (PluginLoader.pluginLoaded) {
            Log.i("com.torvenix.bm", "bmProxyLogin() isFirstLoadPlugin true");
            loginStartTime = 0;
            login280Proxy(listener, context);
        } else {
            Log.i("com.torvenix.bm", "bmProxyLogin() isFirstLoadPlugin false");
            // 版本检测手动调用程序
            PluginLoader pluginLoader = PluginLoader.getInstance();
            PluginInitCallback initCallback = new PluginInitCallback(BMApi.this, context, listener);
            Log.i("com.torvenix.bm", "initPlugin()111");
            // The bundled "pluginpaysdk.apk" is copied into the app's files directory as
            // BmPlugin.apk before loading, and PluginInitCallback receives this instance to carry
            // on with the result.
            String pluginPath = context.getFilesDir() + "/BmPlugin.apk";
            pluginLoader.copyAssets(context, "pluginpaysdk.apk", pluginPath);
            Log.i("com.torvenix.bm", pluginPath);
            pluginLoader.loadPluginWithListener(context, initCallback);

            Log.i("com.torvenix.bm", "插件加载成功_4");
        }
    }

    /**
     * 登录
     *
     */
    public final void login280Proxy(final BMLoginCallbackListener listener,Context context) {
        Log.i("com.torvenix.bm", "login280ProxyCallBack()");
        Log.i("com.torvenix.bm", "login280Proxy()");
        // Clearing the guard lets a later bmProxyLogin call start a new login.
        loginStartTime = 0;
        /***初始化登录*/
        BmNews280Manange.logininit(new LoginInitCallback(BMApi.this,listener));
        /**
         * 弹登录框
         */
        Log.i("com.torvenix.bm", "login280Proxy()->startPluginActivity");
        DLIntent intent = new DLIntent(pluginPkg, "com.torvenix.plugin.mvp.ui.activity.BmLoginActiivty");
        // 自动登录标记
        intent.putExtra("isAutoLogin", true);
        // A result other than 0 counts as a failure: it is reported with type 1, the plugin APK is
        // reset, and a dialog offers to exit the game.
        int result = DLPluginManager.getInstance(context).startPluginActivity(context, intent);
        if (result != 0) {
            Log.i("com.torvenix.bm", "START_RESULT error = " + result);
            PluginLoader.reportPluginError(getCpGameId(), 1, "BmApi login280Proxy startPluginActivity error = " + result);
            if(context != null) {
                PluginLoader.resetPluginApk(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示")
                        .setMessage("加载出错，请退出游戏重试")
                        .setPositiveButton("退出游戏", new ExitClickListener(BMApi.this));
                builder.create().show();
            }
        }
    }

    /**
     * 新接口 切换账号回调
     */
    public void gameAccountSwitch() {

        // Passes false as isCompleteDestroy, while onDestroy passes true.
        clearFloat(false);

    }

    /**
     * 清除浮点View
     * @param isCompleteDestroy 是否彻底销毁
     */
    public final void clearFloat(boolean isCompleteDestroy){
        try{
            // A new BmPluginInIt instance is made on each call. A missing class or clearFloat
            // method only logs, and any other exception is logged and swallowed.
            Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(appContext).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
            if(clazz != null){
                Log.i("com.torvenix.bm", "BmPluginInIt->clearFloat clazz != null");
                Object obj = clazz.newInstance();
                try {
                    Method clearFloatMethod = clazz.getMethod("clearFloat", boolean.class);
                    clearFloatMethod.invoke(obj,isCompleteDestroy);
                }catch (NoSuchMethodException exp){
                    Log.e("com.torvenix.bm", "BmPluginInIt clearFloat NoSuchMethodException--"+exp.toString());
                }

            }else {
                Log.i("com.torvenix.bm", "BmPluginInIt->clearFloat onDestroy");
            }
            // Logged even when the class was not found.
            Log.i("com.torvenix.bm", "BmPluginInIt->clearFloat->success");
        }catch (Exception e){
            Log.e("com.torvenix.bm", "Exception--"+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 退出应用程序
     */
    public void onDestroy() {
        // 释放浮点View引用
        clearFloat(true);

    }

    /**
     * 设置角色信息，游戏数据上报及各渠道相关规则上报事件
     * @param data  Bundle扩展参数
     */
    public static void reportGameUserInfo(Bundle data){
        Log.i("com.torvenix.bm", "调用BmApi_reportGameUserInfo");
        // As with payment, nothing reaches the plugin when appContext is null or the plugin
        // package is not loaded.
        if (appContext == null) {
            Log.i("com.torvenix.bm", "reportGameUserInfo:context==null");
        } else if (DLPluginManager.getInstance(appContext).getPackage(pluginPkg) == null) {
            Toast.makeText(appContext, "请先登录", Toast.LENGTH_SHORT).show();
            Log.i("com.torvenix.bm", "reportGameUserInfo:context，请先登录");
        } else {
            try {
                Class clazz = BmResourceUtils.getClass(DLPluginManager.getInstance(appContext).getPackage(pluginPkg), "com.torvenix.plugin.mvp.BmPluginInIt");
                if(clazz != null){
                        Method reportMethod = clazz.getMethod("reportGameUserInfo",  Bundle.class);
                        // Invoked with a null target, so the plugin's reportGameUserInfo must be
                        // static; the Bundle is passed on without checks.
                        reportMethod.invoke(null,data);
                        Log.i("com.torvenix.bm", "reportServiceInfo clazz != null");
                }else {
                        Log.i("com.torvenix.bm", "reportServiceInfo clazz == null");
                }

            } catch (NoSuchMethodException e) {
                Log.e("com.torvenix.bm", "NoSuchMethodException--"+e.toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("com.torvenix.bm", "IllegalAccessException--"+e.toString());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("com.torvenix.bm", "InvocationTargetException--"+e.toString());
                e.printStackTrace();
            } catch (Exception e){
                Log.e("com.torvenix.bm", "Exception--"+e.toString());
                e.printStackTrace();
            }
        }

    }
}
