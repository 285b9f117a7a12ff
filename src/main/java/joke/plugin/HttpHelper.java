/*
 * Static helpers for HTTP connections: the class initializer and useDefaultTrust both install a
 * process-wide default HTTPS socket factory built from an SSLContext with no custom key or trust
 * managers. The instance methods copy request headers onto a connection and wrap the response
 * code, length and stream into an HttpResponse.
 */
package joke.plugin;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpHelper {

    static {
        // Any failure while building the context is swallowed, leaving the previous default
        // factory in place.
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }

    /**
     * 使用系统默认的证书与主机名校验
     */
    public static void useDefaultTrust() {
        try {
            // Replaces whatever factory the static block installed; it affects every
            // HttpsURLConnection opened afterwards in the process.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }

    public final HttpResponse readResponse(HttpURLConnection urlConnection) throws IOException {
        HttpResponse result = new HttpResponse();
        result.code = urlConnection.getResponseCode();
        Log.i("com.torvenix.bm", "code:" + result.code);
        // getContentLength returns -1 when the length is unknown, and that value is stored as is.
        result.contentLength = urlConnection.getContentLength();
        // For 4xx and 5xx responses getInputStream throws IOException, so it is read only when
        // there is no error stream.
        result.errorStream = urlConnection.getErrorStream();
        if (result.errorStream == null) result.inputStream = urlConnection.getInputStream();
        return result;
    }
    public final void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // A null map sets no headers; each key overwrites any earlier value for the same header.
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                connection.setRequestProperty(key, headers.get(key));
            }
        }
    }
}
