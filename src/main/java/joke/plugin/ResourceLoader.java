/*
 * Lazily created singleton that inflates views and drawables from compiled XML under assets/bmsdk/
 * in the app's assets. Every getInstance call overwrites the shared static context with the
 * caller's application context, and both loaders read that field, so getInstance must be called
 * before either method.
 */
package joke.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;

public class ResourceLoader {

    public static Context context;

    public static ResourceLoader getInstance(Context mContext){
        context=mContext.getApplicationContext();
        // The context is updated on every call, outside the lock, even when the instance already
        // exists.
        if (instance == null) {
            synchronized (ResourceLoader.class){
                if (instance == null) instance = new ResourceLoader();
            }
        }
        return instance;
    }

    public static ResourceLoader instance=null;


    // 从 assets/bmsdk 下加载布局文件
    public  View inflateView(String layoutName){

        AssetManager assetManager =context.getResources().getAssets();
        XmlResourceParser parser = null;
        try {
            // A missing asset throws IOException here, which is printed, and the method returns
            // null.
            parser = assetManager.openXmlResourceParser("assets/bmsdk/"+layoutName);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(parser, null);
            return view;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed in every path, after inflation or after a failure.
            if (parser != null) parser.close();
        }
        return  null;
    }



    public Drawable loadDrawable(String drawableName) {
        AssetManager assetManager =context.getAssets();
        XmlResourceParser parser = null;
        try {
            parser = assetManager.openXmlResourceParser("assets/bmsdk/"+drawableName);
            Log.i("com.torvenix.bm", "正常运行");
            Drawable drawable = Drawable.createFromXml(context.getResources(),parser);
            Log.i("com.torvenix.bm", "正常运行1");
            return drawable;
        }  catch (Exception e) {
            Log.i("com.torvenix.bm", "运行异常："+e.getMessage());

            e.printStackTrace();
        } finally {
            if (parser != null) parser.close();
        }
        return  null;
    }
  
}
