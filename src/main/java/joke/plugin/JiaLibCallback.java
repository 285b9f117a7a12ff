package joke.plugin;

import android.util.Log;

import com.torvenix.bamenshenqi.hostandpluginnews.SDKCallBackListener;

/**
 * Told by the plugin when its init is done.
 */
public class JiaLibCallback implements SDKCallBackListener {
    @Override
    public void onSccueess(Object o) {
        Log.i("com.torvenix.bm", "BmPluginInIt init done: " + o);
    }
}
