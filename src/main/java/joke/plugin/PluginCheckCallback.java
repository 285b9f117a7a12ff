/*
 * Handles the result of loading a plugin after a download: result 1 initializes the game with null
 * extra arguments and resumes login through the BMApi reached via its owners; any other value logs
 * and shows a short failure toast.
 */
package joke.plugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;

public class PluginCheckCallback implements Callback<Integer>{
   public final DownloadCallback owner;
   
   public PluginCheckCallback(DownloadCallback owner){
      this.owner=owner;
   }

   @Override
   public void onResult(Integer result){
      if(result==1){
         Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
         Context context=owner.owner.context;
         BMApi.initCpGame(context,BMApi.cpGameId,null,null);
         owner.owner.api.login280Proxy(owner.owner.listener, owner.owner.context);
         return;
      }
      Log.i("com.torvenix.bm","sdk插件加载失败-下次再说");
      Toast.makeText(owner.owner.context, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
   }

}
