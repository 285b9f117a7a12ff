/*
 * Handles the result of a plugin download started by PluginInitCallback: it records the end time,
 * logs the total and download-only durations, resets the timing state and stops the progress
 * timer. It then either initializes the game and continues the login, or falls back to loading the
 * plugin through PluginCheckCallback.
 */
package joke.plugin;

import android.util.Log;

import com.torvenix.sdk.BMApi;

public class DownloadCallback implements Callback<Integer>{
   public final PluginInitCallback owner;

   public DownloadCallback(PluginInitCallback owner){
      this.owner = owner;
   }

   @Override
   public void onResult(Integer result){
      Log.i("com.torvenix.bm", "myApp.downloadApk onBack "+result);
      owner.api.pluginLoadTime =System.currentTimeMillis();
      Log.i("com.torvenix.bm","downloadAppEndTime:"+ owner.api.pluginLoadTime);
      Log.i("com.torvenix.bm","网络请求时间+下载包的总时间："+ (owner.api.pluginLoadTime - owner.api.loginStartTime)+"ms");
      Log.i("com.torvenix.bm","下载包的时间："+ (owner.api.pluginLoadTime- owner.api.lastLoginTime)+"ms");
      owner.api.loginStartTime =0L;
      BMApi.httpAndDownloadApkTime =-100;
      if(owner.api.downloadTimerTask !=null){
         owner.api.downloadTimerTask.stop();
      }
        // Result 1 goes straight to login; any other value tries a plugin load instead.
        if(result==1){
            Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
            BMApi.initCpGame(owner.context,BMApi.cpGameId,"","");
            owner.api.login280Proxy(owner.listener, owner.context);
        }else{
            // 加载插件
            PluginLoader.getInstance().loadPluginWithListener(owner.context,new PluginCheckCallback(this));
        }
   }

}
