/*
 * First step of the plugin start-up chain: it receives the init result and picks one of three
 * paths. Result 1 means the plugin is ready, so timing resets and login proceeds; 0 starts a
 * download with a per-second timer and hands off to DownloadCallback; any other value fails with a
 * toast.
 */
package joke.plugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;

import java.util.Timer;

public class PluginInitCallback implements Callback<Integer>{
   public final BMApi api;
   public final Context context;
   public final BMLoginCallbackListener listener;

   public PluginInitCallback(BMApi api,Context context,BMLoginCallbackListener listener){
      this.api = api;
      this.context = context;
      this.listener  = listener;
   }

   @Override
   public void onResult(Integer result){
      Log.i("com.torvenix.bm", "myApp.initPlugin onBack "+result);
      if(result==1){
         api.loginStartTime =0L;
         Log.i("com.torvenix.bm","cp:"+ BMApi.cpGameId);
         BMApi.initCpGame(context, BMApi.cpGameId,"","");
         api.login280Proxy(listener, context);
         return;
      }
      if(result==0){
         // 开始加载
         // This marks the download start. DownloadCallback subtracts it from its end time, e.g.
         // start 10000 ms and end 13500 ms log 3500 ms.
         api.lastLoginTime =System.currentTimeMillis();
         // The timer fires first after one second, then every second, driving the speed handler
         // until DownloadCallback stops it.
         api.downloadTimerTask =new DownloadTimerTask(api.speedHandler);
         BMApi.httpAndDownloadApkTime =0;
         DownloadTimerTask timerTask = api.downloadTimerTask;
         timerTask.timer = new Timer();
         timerTask.timer.schedule(timerTask.task, 1000L, 1000L);
         Log.i("com.torvenix.bm","downloadAppStartTime:"+api.lastLoginTime);
         // Logs the request phase length, from login start to this download start.
         Log.i("com.torvenix.bm","网络请求时间："+ (api.lastLoginTime - api.loginStartTime)+" ms");
         PluginLoader loader = PluginLoader.getInstance();
         loader.downloadPlugin(null, null,context, new DownloadCallback(this),false);
         return;
      }
      // Every value other than 0 and 1 ends here.
      api.loginStartTime =0L;
      Log.i("com.torvenix.bm", "sdk插件加载失败-直接失败");
      Toast.makeText(context, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
   }

}
