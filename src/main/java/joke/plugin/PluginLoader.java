/*
 * Loads a plugin APK into the host through DLPluginManager, choosing among a copy bundled in
 * assets, a downloaded copy checked by MD5, and a copy cached on external storage. The working
 * copy is BmPlugin.apk in the app's files directory. Downloads land in hostTemp.apk, and the
 * bundled asset is unpacked either there or into bmtemp.apk so its version can be compared.
 * checkPluginVersion reconciles these copies by versionCode, and the load paths end in loadPlugin,
 * which retries once from a fresh asset copy when loading fails. The static pluginLoaded flag
 * links the two, and failures are posted to a report endpoint on background threads.
 */
package joke.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torvenix.android.support.v4.content.ContextCompat;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.CarshReportEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMUser;
import com.torvenix.utils.SignUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

//sdk插件加载
public class PluginLoader {
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance cannot hand
     * another thread a partly built object.
     */
    public static volatile PluginLoader instance;
    /**
     * Both permissions must be granted, as tested by checkPermissions, before checkPluginVersion
     * reads or writes the external-storage plugin cache.
     */
    public static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Shared by downloadPlugin and dismissLoadingDialog. Non-null means a download dialog was
     * created and not yet dismissed, so downloadPlugin holds at most one at a time.
     */
    public AlertDialog loadingDialog;
    /**
     * Static across instances: written by loadPlugin and read by checkPluginVersion, which skips
     * all file reconciliation and reports true once it is set. loadPlugin sets it to true after
     * its retry whatever the retry's outcome, so after any failed first load checkPluginVersion
     * short-circuits.
     */
    public static boolean pluginLoaded;

    /**
     * The unsynchronized check avoids locking once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static PluginLoader getInstance() {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载本地插件，插件不存在时先从assets拷贝
     */
    public void loadPluginWithListener(final Context context, final Callback<Integer> backListener) {
        // Loads from the files directory without trying a download. The asset is unpacked only
        // when BmPlugin.apk is missing, so an existing copy, possibly replaced earlier by
        // checkPluginVersion, wins over the bundled one.
        Log.i("com.torvenix.bm", "loadingPlugin(context, backListener)");
        String apkName = context.getFilesDir() + "/" + LOADPLUGINAPK;
        File file = new File(apkName);

        if (file.exists()) {
            Log.i("com.torvenix.bm", "插件加载9");
        } else {
            Log.i("com.torvenix.bm", "插件加载10");
            // copyAssets swallows its own errors, so if the copy fails loadPlugin still runs on
            // the absent file; the failed load then takes loadPlugin's retry path.
            copyAssets(context, ASSETSLOADPLUGINAPK, apkName);
        }

        loadPlugin(context, file, backListener);
    }

    /**
     * 下载插件
     */
    public void downloadPlugin(String downloadUrl, final String md5, final Context context, final Callback<Integer> backListener, final boolean showDialog) {
        // The dialog appears only when requested. With showDialog false, the callbacks below go
        // quiet once BMApi.httpAndDownloadApkTime reaches BMApi.maxHttpAndDownloadApkTime.
        if (showDialog) {
            String dialogTitle = "正在下载中...，请耐心等待1-3分钟时间...";
            if (TextUtils.isEmpty(dialogTitle)) {
                dialogTitle = "载入中，请稍候...";
            }
            // A dialog already held from an earlier call is kept rather than replaced, so
            // overlapping downloads share one dialog, which the first finishing callback
            // dismisses.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.createDialog(context, dialogTitle);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        }

        // Outcomes other than the silent returns end in loadPlugin: either on the downloaded file,
        // or through fallbackLoadPlugin on BmPlugin.apk.
        ResponseHandler.FileDownloader fileDownloader = new ResponseHandler.FileDownloader(context.getFilesDir().getAbsolutePath(), HOSTLOADPLUGINAPK) {
            @Override
            public void onSuccess(Object response) {
                // The cast comes before the null check. Casting null is legal in Java, so a null
                // response leaves pluginFile null and is handled below.
                File pluginFile = (File) response;
                if (showDialog) {
                    dismissLoadingDialog();
                }
                Log.i("com.torvenix.bm", "下载成功：" + BMApi.httpAndDownloadApkTime + "&&" + showDialog);
                // A background download (showDialog false) stops here without calling backListener
                // once the attempt counter is at or past its maximum, e.g. counter 3 with maximum
                // 3; the caller then receives no result.
                if (!showDialog && BMApi.httpAndDownloadApkTime >= BMApi.maxHttpAndDownloadApkTime) {
                    return;
                }
                if (response == null) {
                    Log.i("com.torvenix.bm", "下载失败...response == null");
                    fallbackLoadPlugin(PluginLoader.this, context, backListener);
                    return;
                }
                // The download is loaded only when an expected MD5 was supplied and matches,
                // ignoring case. A mismatch, a hashing exception or an empty md5 all discard it
                // through fallbackLoadPlugin, which deletes hostTemp.apk and loads the local copy.
                if (!TextUtils.isEmpty(md5)) {
                    try {
                        String fileMd5 = SignUtil.getFileMD5ToString(pluginFile);
                        if (md5.equalsIgnoreCase(fileMd5)) {
                            Log.i("com.torvenix.bm", "效验md5相同 : " + md5 + ", " + fileMd5);
                            loadPlugin(context, pluginFile, backListener);
                        } else {
                            Log.i("com.torvenix.bm", "效验md5不相同 : " + md5 + ", " + fileMd5);
                            fallbackLoadPlugin(PluginLoader.this, context, backListener);
                        }
                    } catch (Exception e) {
                        Log.i("com.torvenix.bm", "解析md5失败" + e);
                        fallbackLoadPlugin(PluginLoader.this, context, backListener);
                    }
                } else {
                    Log.i("com.torvenix.bm", "下载成功(md5 is empty)..." + pluginFile.length());
                    fallbackLoadPlugin(PluginLoader.this, context, backListener);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                if (showDialog) {
                    dismissLoadingDialog();
                }
                Log.i("com.torvenix.bm", "下载失败：" + BMApi.httpAndDownloadApkTime + "&&" + showDialog);
                Log.i("com.torvenix.bm", "下载失败onFailure：" + errorCode + "&&" + errorMsg);

                // Same cutoff as onSuccess: a background download that fails after the maximum
                // number of attempts returns without a callback.
                if (!showDialog && BMApi.httpAndDownloadApkTime >= BMApi.maxHttpAndDownloadApkTime) {
                    return;
                }
                //下载失败后，再次加载本地的BmPlugin.apk插件
                fallbackLoadPlugin(PluginLoader.this, context, backListener);
            }
        };
        HttpHelper.useDefaultTrust();
        // The request is started only when HttpRequest produced a worker thread.
        Thread downloadThread = new HttpRequest("GET", downloadUrl, null, null, fileDownloader).thread;
        if (downloadThread != null) {
            downloadThread.start();
        }
    }

    /**
     * Works with no dialog held. The field is cleared either way, so the next downloadPlugin with
     * showDialog builds a fresh dialog.
     */
    public void dismissLoadingDialog() {
        Log.i("com.torvenix.bm", "dismissLoadingDialog()");

        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.i("com.torvenix.bm", "progress.dismiss()");
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 下载失败时再次加载插件
     */
    public static void fallbackLoadPlugin(PluginLoader pluginLoader, final Context context, final Callback<Integer> backListener) {
        // Recovery path for failed and rejected downloads. The temporary download is deleted so
        // checkPluginVersion cannot later promote it over BmPlugin.apk. BmPlugin.apk is then
        // restored from assets if missing, and loaded.
        Log.i("com.torvenix.bm", "downloadFailLoadPlugin() deletePluginFile HOSTLOADPLUGINAPK");
        deletePluginFile(new File(context.getFilesDir() + "/" + HOSTLOADPLUGINAPK));
        Log.i("com.torvenix.bm", "downloadFailLoadPlugin() prepare LOADPLUGINAPK");
        String pluginName = context.getFilesDir() + "/" + LOADPLUGINAPK;
        File apkFile = new File(pluginName);
        if (!apkFile.exists()) {
            pluginLoader.copyAssets(context, ASSETSLOADPLUGINAPK, pluginName);
        }
        pluginLoader.loadPlugin(context, apkFile, backListener);
    }

    /**
     * 拷贝 apk 文件到 data/data目录
     */
    public final void copyAssets(Context context, String oldPath, String newPath) {
        // Recursive copy. AssetManager.list returns a directory's children and an empty array for
        // a plain file, so a non-empty listing is mirrored as a directory under newPath and
        // anything else is opened as one file. For the plugin asset this writes pluginpaysdk.apk
        // straight to BmPlugin.apk.
        try {
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {// 如果是文件
                writeToFile(context.getAssets().open(oldPath), new File(newPath));
                Log.i("com.torvenix.bm", "copyAssets_成功");
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset whose empty listing makes open throw, is
            // reported with error code 1 and swallowed. Callers can tell only by the target file
            // being absent.
            reportPluginError(BMApi.getCpGameId(), 1, "插件assets复制失败_" + e.toString());
            Log.i("com.torvenix.bm", "copyAssets_失败:" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * File names inside getFilesDir(): hostTemp.apk receives downloads, BmPlugin.apk is the copy
     * normally loaded, pluginpaysdk.apk is the asset name, and bmtemp.apk is scratch space where
     * the asset is unpacked to read its versionCode.
     */
    private static final String HOSTLOADPLUGINAPK = "hostTemp.apk";
    // 加载插件
    private static final String LOADPLUGINAPK = "BmPlugin.apk";
    // 从assets拷贝的插件
    private static final String ASSETSLOADPLUGINAPK = "pluginpaysdk.apk";
    // 保底插件
    private static final String TEMPLOADPLUGINAPK = "bmtemp.apk";

    /**
     * 校验版本
     */
    public static void checkPluginVersion(Context context, Callback<Boolean> onBackListener) {
        // Reconciles the plugin copies by versionCode, then reports through onBackListener.
        // Whenever the callback is called it receives true, whether files were copied, nothing
        // changed or an exception was caught, so it signals completion rather than success. The
        // result string only collects log text.
        Log.i("com.torvenix.bm", "isCheckVersion()");
        String result = "";
        if (pluginLoaded) {
            Log.i("com.torvenix.bm", "HostMyApp.isFristLoadPlugin = true");
            if (onBackListener != null) {
                Log.i("com.torvenix.bm", "onBackListener.onBack(true)");
                onBackListener.onResult(pluginLoaded);
            }
        } else {
            // BmPlugin.apk present: first pick the newest of the installed, bundled and downloaded
            // copies for the files directory, then sync that choice with external storage.
            String loadPlugName = context.getFilesDir() + "/" + LOADPLUGINAPK;
            File loadPlugFile = new File(loadPlugName);
            if (loadPlugFile.exists()) {//data/data中插件存在
                Log.i("com.torvenix.bm", loadPlugName + " :: LOADPLUGINAPK exists");
                try {
                    PackageInfo pkgInfo;
                    PackageManager pm = context.getPackageManager();
                    Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo 获取开始 :: " + loadPlugFile.getAbsolutePath());
                    // getPackageArchiveInfo parses an APK file without installing it and returns
                    // null when the file cannot be parsed. GET_ACTIVITIES is requested, but only
                    // versionCode is read here.
                    pkgInfo = pm.getPackageArchiveInfo(loadPlugFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo 获取完成 :: " + loadPlugFile.getAbsolutePath());
                    File tempLoadpluginFile = new File(context.getFilesDir() + "/" + TEMPLOADPLUGINAPK);
                    File hostLoadPluginFile = new File(context.getFilesDir() + "/" + HOSTLOADPLUGINAPK);
                    PackageInfo tempPkgInfo;
                    Log.i("com.torvenix.bm", "准备获取assets中的插件,getAssets().open(ASSETSLOADPLUGINAPK)");
                    //前置sdk暂时将assets中的插件，临时存放在data/data时临时插件的路径
                    Log.i("com.torvenix.bm", "开始读写assets中的插件至临时文件 :: " + context.getFilesDir() + "/" + TEMPLOADPLUGINAPK);
                    // getPackageArchiveInfo needs a file path, so the asset is unpacked to
                    // bmtemp.apk first. This rewrites that file on every call that reaches here.
                    writeToFile(context.getAssets().open(ASSETSLOADPLUGINAPK), tempLoadpluginFile);

                    Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo 获取开始 :: " + tempLoadpluginFile.getAbsolutePath());
                    tempPkgInfo = pm.getPackageArchiveInfo(tempLoadpluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo 获取完成 :: " + tempLoadpluginFile.getAbsolutePath());
                    if (null != pkgInfo) {
                        Log.i("com.torvenix.bm", "LOADPLUGINAPK pkgInfo != null");
                        int versionCode = pkgInfo.versionCode;
                        int tempVersionCode = tempPkgInfo.versionCode;
                        Log.i("com.torvenix.bm", "assets:" + tempVersionCode + ":::versionCode:" + versionCode);
                        // A strictly newer bundled copy replaces the installed one, e.g. asset 12
                        // over installed 10, and bmtemp.apk is then deleted. On a tie or an older
                        // asset, the download is considered instead.
                        if (tempVersionCode > versionCode) {//assets > 程序内置插件
                            Log.i("com.torvenix.bm", "assets > versionCode");
                            boolean success = copyFile(tempLoadpluginFile.getAbsolutePath(), loadPlugFile.getAbsolutePath());
                            tempLoadpluginFile.delete();
                            result += "copy:" + success;
                        } else {
                            Log.i("com.torvenix.bm", "assets <= versionCode");
                            if (hostLoadPluginFile.exists()) {
                                Log.i("com.torvenix.bm", "hostFile.exists()");
                                PackageInfo hostPkgInfo;
                                Log.i("com.torvenix.bm", "HOSTLOADPLUGINAPK pkgInfo 获取开始 :: " + hostLoadPluginFile.getAbsolutePath());
                                hostPkgInfo = pm.getPackageArchiveInfo(hostLoadPluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                Log.i("com.torvenix.bm", "HOSTLOADPLUGINAPK pkgInfo 获取结束 :: " + hostLoadPluginFile.getAbsolutePath());
                                // An unparseable download counts as -1, which loses to any
                                // installed versionCode of 0 or more, so it is left in place and
                                // not copied. A winning download, e.g. host 11 over installed 10,
                                // is copied and then deleted.
                                int hostVersionCode = hostPkgInfo == null ? -1 : hostPkgInfo.versionCode;
                                if (hostVersionCode > versionCode) {
                                    Log.i("com.torvenix.bm", "hostVersionCode = " + hostVersionCode + " > versionCode = " + versionCode);
                                    boolean success = copyFile(hostLoadPluginFile.getAbsolutePath(), loadPlugFile.getAbsolutePath());
                                    hostLoadPluginFile.delete();
                                    result += "Hostcopy:" + success;
                                } else {
                                    result += "hostVersionCode = " + hostVersionCode + " <= versionCode = " + versionCode;
                                }
                            } else {
                                result += "hostFile not exists()";
                            }
                        }
                    } else {
                        result += "LOADPLUGINAPK pkgInfo == null";
                    }
                    Log.i("com.torvenix.bm", result);

                    result = "";
                    // The external-storage sync runs only with both storage permissions. Without
                    // them, the files-directory result above stands and external storage is not
                    // touched.
                    if (checkPermissions(context, storagePermissions)) {//有读写文件权限
                        Log.i("com.torvenix.bm", "hasHostPermissions11 读写文件权限 非首次安装");

                        Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo 获取开始 :: " + loadPlugFile.getAbsolutePath());
                        // Read again because the copies above may have replaced BmPlugin.apk since
                        // pkgInfo was taken.
                        PackageInfo newPkgInfo = pm.getPackageArchiveInfo(loadPlugFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo 获取结束 :: " + loadPlugFile.getAbsolutePath());
                        if (newPkgInfo != null) {
                            Log.i("com.torvenix.bm", "LOADPLUGINAPK new pkgInfo != null");
                            int newLoadplugCode = newPkgInfo.versionCode;
                            String relativePath = getSdCardPluginPath();
                            String filePlugin = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
                            File sdFilePlugin = new File(filePlugin);
                            if (sdFilePlugin.exists()) {//sd卡有插件缓存
                                Log.i("com.torvenix.bm", "sdFilePlugin exists");
                                Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo 获取开始 :: " + relativePath);
                                PackageInfo sdPkgInfo = pm.getPackageArchiveInfo(filePlugin, PackageManager.GET_ACTIVITIES);
                                Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo 获取结束 :: " + relativePath);
                                if (sdPkgInfo != null) {
                                    Log.i("com.torvenix.bm", "getSdCardPlugin pkgInfo != null");
                                    int sdFileVersionCode = sdPkgInfo.versionCode;
                                    // Local newer than the cache, e.g. local 12 and cache 10: the
                                    // cache is overwritten. Cache newer: it is copied in only if
                                    // sameSigner matches it against the local file. The && skips
                                    // copyFile when signers differ, so a cache at 13 with a
                                    // different key is ignored and logs false. Equal codes:
                                    // nothing moves.
                                    if (newLoadplugCode > sdFileVersionCode) {
                                        Log.i("com.torvenix.bm", "newLoadplugCode > sdFileVersionCode");
                                        boolean success = copyFile(loadPlugFile.getAbsolutePath(), filePlugin);
                                        result += "缓存->本地1:" + success;
                                    } else if (sdFileVersionCode > newLoadplugCode) {
                                        Log.i("com.torvenix.bm", "newLoadplugCode < sdFileVersionCode");
                                        boolean success = sameSigner(pm, filePlugin, loadPlugFile.getAbsolutePath()) && copyFile(filePlugin, loadPlugFile.getAbsolutePath());
                                        result += "本地->缓存1:" + success;
                                    } else {
                                        result += "目标文件 == sd卡目录文件";
                                    }
                                } else {
                                    result += "getSdCardPlugin pkgInfo == null";
                                }
                            } else {
                                Log.i("com.torvenix.bm", "sdFilePlugin not exists");
                                // No cache yet: the directory matching getSdCardPluginPath's
                                // prefix is created so that copyFile can open its target there.
                                final String fileMkdir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bmsdk" + File.separator + ".bmsdk";
                                File fileDir = new File(fileMkdir);
                                if (!fileDir.exists()) {
                                    fileDir.mkdirs();
                                }
                                boolean success = copyFile(loadPlugFile.getAbsolutePath(), filePlugin);
                                result += "sdcopy:" + success;
                            }
                        } else {
                            result += "LOADPLUGINAPK new pkgInfo == null";
                        }
                        Log.i("com.torvenix.bm", result);
                    }
                } catch (Exception e) {
                    // Any exception in this branch, including a failed asset unpack, ends
                    // reconciliation with only a log entry; onBackListener is still called below.
                    result = loadPlugName + " :: LOADPLUGINAPK exists Exception" + e.getMessage();
                    Log.i("com.torvenix.bm", result);
                }
            } else {//data/data中插件不存在
                // First run, with no BmPlugin.apk. Without storage permissions nothing happens.
                // With them, an existing external cache is compared with the bundled asset, and
                // BmPlugin.apk is created here only when the cache wins.
                Log.i("com.torvenix.bm", loadPlugName + " :: LOADPLUGINAPK not exists");
                if (checkPermissions(context, storagePermissions)) {//有读写文件权限
                    Log.i("com.torvenix.bm", "hasHostPermissions22 读写文件权限 首次安装");

                    PackageInfo sdFilePluginPkgInfo = null;
                    String relativePath = getSdCardPluginPath();
                    String filePlugin = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
                    File sdFilePlugin = new File(filePlugin);
                    boolean sdPluginExists = sdFilePlugin.exists();
                    Log.i("com.torvenix.bm", "sdcard filePluginPerms exists");
                    if (sdPluginExists) {//sd卡有插件缓存
                        try {
                            PackageManager pm = context.getPackageManager();

                            Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo 获取开始 :: " + sdFilePlugin.getAbsolutePath());
                            sdFilePluginPkgInfo = pm.getPackageArchiveInfo(sdFilePlugin.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo 获取结束 :: " + sdFilePlugin.getAbsolutePath());
                            File tempLoadpluginFile = new File(context.getFilesDir() + "/" + TEMPLOADPLUGINAPK);
                            Log.i("com.torvenix.bm", "准备获取assets中的插件,getAssets().open(ASSETSLOADPLUGINAPK)222");
                            //前置sdk暂时将assets中的插件，临时存放在data/data时临时插件的路径
                            Log.i("com.torvenix.bm", "开始读写assets中的插件至临时文件222 :: " + context.getFilesDir() + "/" + TEMPLOADPLUGINAPK);
                            writeToFile(context.getAssets().open(ASSETSLOADPLUGINAPK), tempLoadpluginFile);

                            Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo222 获取开始222 :: " + tempLoadpluginFile.getAbsolutePath());
                            PackageInfo tempPkgInfo = pm.getPackageArchiveInfo(tempLoadpluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo222 获取结束222 :: " + tempLoadpluginFile.getAbsolutePath());
                            if (sdFilePluginPkgInfo != null && tempPkgInfo != null) {
                                Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo != null && TEMPLOADPLUGINAPK pkgInfo222 != null");
                                int versionCode = sdFilePluginPkgInfo.versionCode;
                                int tempVersionCode = tempPkgInfo.versionCode;
                                boolean success;
                                // Cache newer than the asset: it is copied into the files
                                // directory only if it is signed like the bundled asset. Asset
                                // newer, e.g. asset 12 against cache 10: the cache is overwritten
                                // with it. bmtemp.apk is left on disk in this branch.
                                if (versionCode > tempVersionCode) {
                                    Log.i("com.torvenix.bm", "versionCode > assets");
                                    success = sameSigner(pm, sdFilePlugin.getAbsolutePath(), tempLoadpluginFile.getAbsolutePath()) && copyFile(sdFilePlugin.getAbsolutePath(), context.getFilesDir() + "/" + LOADPLUGINAPK);
                                    result += "sd卡->data/data:" + success;
                                } else if (versionCode < tempVersionCode) {
                                    Log.i("com.torvenix.bm", "versionCode < assets");
                                    success = copyFile(tempLoadpluginFile.getAbsolutePath(), sdFilePlugin.getAbsolutePath());
                                    result += "assets->sd卡:" + success;
                                } else {
                                    result += "versionCode == assets";
                                }
                                Log.i("com.torvenix.bm", result);
                            } else {
                                // If either archive cannot be parsed no file moves; the two checks
                                // log which side failed.
                                if (sdFilePluginPkgInfo == null) {
                                    Log.i("com.torvenix.bm", "sdcard filePluginPerms pkgInfo == null");
                                }
                                if (tempPkgInfo == null) {
                                    Log.i("com.torvenix.bm", "TEMPLOADPLUGINAPK pkgInfo222 == null");
                                }
                            }
                        } catch (Exception e) {
                            result = "sdcard filePluginPerms exists Exception" + e;
                            Log.i("com.torvenix.bm", result);
                        }
                    }
                } else {
                    result = "not hasHostPermissions 没有读写文件权限";
                    Log.i("com.torvenix.bm", result);
                }
            }

            // Reached after either branch of the reconciliation, so a non-null listener is called
            // once per call.
            if (onBackListener != null) {
                Log.i("com.torvenix.bm", "onBackListener.onBack(true)222");
                onBackListener.onResult(true);
            }
        }
    }

    /**
     * Sends a crash report saved earlier by MyCrashHandler for gameID, using the stored entity's
     * fields rather than live device values. A null entity, or one with gameId 0, sends nothing.
     */
    public static void uploadCachedCrashReport(int gameID) {
        try {
            MyCrashHandler handler = MyCrashHandler.getInstance(gameID);
            final CarshReportEntity entity = handler.deSerialization();
            if (entity != null && entity.getGameId() != 0) {
                    Map<String, String> params = new HashMap<>();
                    String source = "game";
                    // Tagged as an SDK error when the log mentions the SDK's package prefix or the
                    // error code is 1 or 2; reportPluginError uses the same rule.
                    if (entity.getLogInfo().contains("com.torvenix") || entity.getErrorCode() == 1 || entity.getErrorCode() == 2) {
                        source = "sdk";
                    }
                    params.put("source", source);
                    params.put("deviceModel", entity.getDeviceModel());
                    params.put("deviceSystem", entity.getDeviceSystem());
                    params.put("terminalType", entity.getTerminalType() + "");
                    params.put("userId", entity.getUserId() + "");
                    params.put("gameId", entity.getGameId() + "");
                    params.put("version", entity.getVersion());
                    params.put("versionCode", entity.getVersionCode());
                    params.put("edition", entity.getEdition() + "");
                    params.put("errorCode", entity.getErrorCode() + "");
                    params.put("logInfo", entity.getLogInfo());
                    // When BMUser.BMID is 1, these three fields take fixed values instead of the
                    // entity's, the same values reportPluginError uses for that case.
                    params.put("platformId", BMUser.BMID == 1 ? "4" : entity.getPlatformId() + "");
                    params.put("productId", BMUser.BMID == 1 ? "15" : entity.getProductId() + "");
                    params.put("statisticsNo", BMUser.BMID == 1 ? "400" : entity.getStatisticsNo());
                    params.put("terminal", entity.getTerminal());

                    ResponseHandler.StringParser responseHandler = new ResponseHandler.StringParser() {

                        @Override
                        public void onSuccess(Object response) {
                            Log.i("com.torvenix.bm", "异常日志上传成功");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.i("com.torvenix.bm", "code:" + errorCode + ":::" + errorMsg);
                        }

                    };
                    // Sent on the HttpRequest's own thread, and both outcomes are only logged. The
                    // stored report is not cleared in this method.
                    Thread thread = new HttpRequest("POST", "https://api.report.example/api/temporary/v1/exception/report", (HashMap) params, null, responseHandler).thread;
                    if (thread != null) {
                        thread.start();
                    }
            }
        } catch (IOException e) {
            // Either checked exception from reading the stored report is printed, and nothing is
            // sent.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads file through DLPluginManager and reports 1 on success or -1 on failure. A failed first
     * attempt, by a null result or an exception, triggers one retry: all four known plugin files
     * are deleted, the loaded APK is removed from the manager, and the asset is unpacked to
     * BmPlugin.apk again and loaded. The dialog is dismissed first because download paths end
     * here.
     */
    public final void loadPlugin(final Context context, File file, final Callback<Integer> backListener) {
        dismissLoadingDialog();
        Log.i("com.torvenix.bm", "loadingPlugin(context, apk, backListener)");
        boolean loadState = false;
        try {
            // Failures while marking the file read-only are ignored; the load goes ahead either
            // way.
            file.setReadOnly();
        } catch (Exception e) {
        }
        try {
            Object dlPkg = DLPluginManager.getInstance(context).loadApk(file.getAbsolutePath());
            if (null != dlPkg) {
                loadState = true;
                pluginLoaded = true;
                Log.i("com.torvenix.bm", "插件加载成功_5");
                Log.i("com.torvenix.bm", "用户插件加载成功^_^");
            } else {
                // pluginLoaded is cleared only on a null result; an exception leaves it unchanged.
                // The retry below sets it to true in both cases.
                pluginLoaded = false;
                Log.i("com.torvenix.bm", "用户插件加载失败^_^ loadPlugin_pkg == nul");
                reportPluginError(BMApi.getCpGameId(), 1, "插件加载失败_loadPlugin_pkg == null");
            }
        } catch (Exception e) {
            reportPluginError(BMApi.getCpGameId(), 1, "插件加载失败_exception = " + e.getMessage() + "::" + e.toString());
            Log.i("com.torvenix.bm", "插件加载失败_6：" + e.getMessage() + ":::" + e.toString());
        }
        if (!loadState) {
            resetPluginApk(context); //重试前删除本地和sd卡中的插件文件
            Log.i("com.torvenix.bm", "tryLoadPluginAgain() 用户插件加载失败_重试");
            Object dlPkg = null;
            Exception exception = null;
            try {
                DLPluginManager.getInstance(context).removeLoadApk();
                String apkName = context.getFilesDir() + "/" + LOADPLUGINAPK;
                // The retry starts from the bundled asset whatever file failed, so a verified
                // download that fails to load is replaced by the asset copy.
                copyAssets(context, ASSETSLOADPLUGINAPK, apkName);
                File apkFile = new File(apkName);
                dlPkg = DLPluginManager.getInstance(context).loadApk(apkFile.getAbsolutePath());

            } catch (Exception e) {
                exception = e;
            }

            // loadState becomes true only on a non-null result. On an exception or null it stays
            // false, and the callback receives -1.
            if (dlPkg != null) {
                loadState = true;
                Log.i("com.torvenix.bm", "用户插件加载失败_重试成功");
            } else if (exception != null) {
                Log.i("com.torvenix.bm", "用户插件加载失败_重试失败 exp = " + exception.toString());
            } else {
                Log.i("com.torvenix.bm", "用户插件加载失败_重试失败 dlPkg = null");
            }
            if (loadState) {
                Log.i("com.torvenix.bm", "tryLoadPluginAgain return true");
            }
            //即使重试失败，也将插件标记为已加载
            pluginLoaded = true;
        }
        // With a null backListener, the outcome is visible only through pluginLoaded and the log.
        if (backListener != null) {
            Log.i("com.torvenix.bm", "backListener onBack " + loadState);
            backListener.onResult(loadState ? 1 : -1);
        }
    }


    /**
     * Deletes the three files-directory copies and the external cache chosen by
     * getSdCardPluginPath. Each deletion stands alone because deletePluginFile catches its own
     * errors; the outer catch covers building the external path.
     */
    public static void resetPluginApk(Context context) {
        Log.i("com.torvenix.bm", "resetPluginApk()");
        try {
            deletePluginFile(new File(context.getFilesDir() + "/" + LOADPLUGINAPK)); //删除data/data中的污染apk
            deletePluginFile(new File(context.getFilesDir() + "/" + TEMPLOADPLUGINAPK)); //删除data/data中的 bmtemp.apk
            deletePluginFile(new File(context.getFilesDir() + "/" + HOSTLOADPLUGINAPK)); //删除data/data中的 hostTemp.apk
            String relativePath = getSdCardPluginPath();
            String filePlugin = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
            deletePluginFile(new File(filePlugin));
        } catch (Exception e) {
            Log.i("com.torvenix.bm", "插件加载失败_resetPlugin = " + e.getMessage() + "::" + e.toString());
            reportPluginError(BMApi.getCpGameId(), 1, "插件加载失败_resetPlugin =  " + e.toString());
        }
    }

    /**
     * A null or missing file is logged and skipped, and a false result from delete is only logged.
     * An exception is reported with code 1 and not rethrown.
     */
    public static void deletePluginFile(File file) {
        try {
            if (file != null) {
                Log.i("com.torvenix.bm", "deletePluginFile file = " + file.getAbsolutePath());
                if (file.exists()) {
                    boolean result = file.delete();
                    Log.i("com.torvenix.bm", "deletePluginFile file result = " + result);
                } else {
                    Log.i("com.torvenix.bm", "deletePluginFile file not exists");
                }
            } else {
                Log.i("com.torvenix.bm", "deletePluginFile file == null");
            }
        } catch (Exception e) {
            Log.i("com.torvenix.bm", "插件加载失败_deletePlugin = " + e.getMessage() + "::" + e.toString());
            reportPluginError(BMApi.getCpGameId(), 1, "插件加载失败_deletePlugin =  " + e.toString());
        }
    }


    /**
     * Posts an error report built from the current device's Build brand, model and release, plus
     * fixed SDK values and userId -1. Every caller in this file passes errorCode 1, so those
     * reports are tagged source sdk.
     */
    public static void reportPluginError(int gameId, int errorCode, String logInfo) {
        Map<String, String> params = new HashMap<>();
        String source = "game";
        if (logInfo.contains("com.torvenix") || errorCode == 1 || errorCode == 2) {
            source = "sdk";
        }
        params.put("source", source);
        params.put("deviceModel", Build.BRAND + "_" + Build.MODEL);
        params.put("deviceSystem", Build.VERSION.RELEASE);
        params.put("terminalType", "1");
        params.put("userId", "-1");
        params.put("gameId", gameId + "");
        params.put("version", "2.9.0");
        params.put("versionCode", String.valueOf(290000));
        params.put("edition", "0");
        params.put("errorCode", String.valueOf(errorCode));
        params.put("logInfo", logInfo);
        // Same BMID switch as uploadCachedCrashReport: BMID 1 selects one fixed set of values, and
        // any other value selects the other set.
        params.put("platformId", BMUser.BMID == 1 ? "4" : "1");
        params.put("productId", BMUser.BMID == 1 ? "15" : "4");
        params.put("statisticsNo", BMUser.BMID == 1 ? "400" : "35");
        params.put("terminal", "android");

        ResponseHandler.StringParser handler = new ResponseHandler.StringParser() {

            @Override
            public void onSuccess(Object response) {
                Log.i("com.torvenix.bm", "parent异常日志上传成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                Log.i("com.torvenix.bm", "parent->code:" + errorCode + ":::" + errorMsg);
            }

        };

        // The caller is not told whether the report reached the server; both outcomes are only
        // logged.
        Thread thread = new HttpRequest("POST", "https://api.report.example/api/temporary/v1/exception/report", (HashMap) params, null, handler).thread;
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * 检查权限
     */
    public static boolean checkPermissions(Context context, String... permission) {
        // True only when every listed permission is granted. The loop returns false at the first
        // missing one, and an empty list returns true.
        for (String per : permission) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 拷贝文件，目标文件已存在时先删除
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        // Returns true only after the whole source has been written. A source that is missing, not
        // a regular file or unreadable gives false with no change. If deleting an existing target
        // fails, it is made writable and overwritten anyway, since FileOutputStream truncates. Any
        // exception, e.g. a missing parent directory, returns false, possibly leaving a partial
        // target.
        boolean success = false;
        try {
            File oldFile = new File(sourcePath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            } else {
                File newFile = new File(targetPath);
                if (newFile.exists()) {//如果插件文件存在
                    boolean result = newFile.delete();//删除之
                    Log.e("--Method--", "copyFile:  newFile delete:" + result);
                    if (!result) {//如果没有删除成功
                        Log.e("--Method--", "copyFile:  newFile cannot write.");
                        boolean result2 = newFile.setWritable(true);
                        Log.e("--Method--", "copyFile:  newFile write:" + result2);
                    }
                }


                // writeToFile takes ownership of this FileInputStream and closes it.
                writeToFile(new FileInputStream(oldFile), newFile);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 将输入流逐块写入目标文件，写完后关闭两端
     */
    public static void writeToFile(InputStream source, File target) throws IOException {
        // Exceptions are not caught here: the streams are closed and the exception reaches the
        // caller. Opening the target creates or truncates it, so a failure leaves a partial file;
        // its parent directory must already exist.
        try (InputStream is = source; FileOutputStream fos = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            int count;
            // read returns how many bytes it filled, at most 1024, or -1 at end of stream. Only
            // that many bytes are written, so the last short chunk, e.g. 300 bytes of a 2348-byte
            // file, is not padded.
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        }
    }

    /**
     * sd卡中的插件可被其他应用替换，只有与可信插件签名相同时才可拷入data/data
     */
    public static boolean sameSigner(PackageManager pm, String apkPath, String trustedApkPath) {
        // Both archives are parsed with GET_SIGNATURES. The result is false if either cannot be
        // parsed or the candidate has no signatures. Otherwise Arrays.equals requires the same
        // number of signatures, equal pair by pair in the same order, so a trusted file with null
        // signatures also gives false.
        PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        PackageInfo trusted = pm.getPackageArchiveInfo(trustedApkPath, PackageManager.GET_SIGNATURES);
        return apk != null && trusted != null && apk.signatures != null && apk.signatures.length > 0
                && Arrays.equals(apk.signatures, trusted.signatures);
    }

    /**
     * The path is relative to the external storage root, under the bmsdk/.bmsdk directory that
     * checkPluginVersion creates. The file name depends on whether BMUser.BMID is 1.
     */
    public static String getSdCardPluginPath() {
        return BMUser.BMID == 1 ? "/bmsdk/.bmsdk/Hg295BmPlugin.apk" : "/bmsdk/.bmsdk/Bm295Plugin.apk";
    }
}
