/*
 * Builds, but does not start, a thread that makes one HTTP call with HttpURLConnection and routes
 * the outcome to a ResponseHandler. When the static origin is non-null, it replaces the scheme,
 * host and port of every request and keeps the path and query. On a 2xx answer without an
 * exception, handler.parse runs on the request thread and handler.onSuccess gets its result on
 * ResponseHandler.mainHandler. An error status or an IOException goes to handler.deliver on the
 * request thread.
 */
package joke.plugin;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request on its own thread, which the caller starts; params go form-encoded in the body.
 * A 2xx answer is parsed and handed to onSuccess on the main thread, anything else to deliver.
 */
public class HttpRequest {
    /**
     * Where set (system property bm.http.origin, e.g. http://127.0.0.1:8080), requests go to this
     * origin instead of the one in their url.
     */
    public static String origin = System.getProperty("bm.http.origin");

    /**
     * Null when there is no url to call.
     */
    public final Thread thread;

    public HttpRequest(final String method, final String url, final HashMap<String, String> params,
                       final HashMap<String, String> headers, final ResponseHandler handler) {
        // A null or empty url leaves thread null and no handler method is called, so a caller has
        // to check thread before starting it.
        if (TextUtils.isEmpty(url)) {
            thread = null;
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper helper = new HttpHelper();
                // The response starts out empty, so the failure path still has an object to attach
                // the exception to and pass on.
                HttpResponse response = new HttpResponse();
                try {
                    URL target = new URL(url);
                    if (origin != null) {
                        // getFile keeps the path and query: a url with path /a and query x=1 is
                        // sent to origin followed by /a?x=1.
                        target = new URL(origin + target.getFile());
                    }
                    HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                    connection.setRequestMethod(method);
                    // 15 s to connect and 30 s to read; a timeout is an IOException, so it ends up
                    // in deliver.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    helper.applyHeaders(connection, headers);
                    // With params null no body and no content type are sent, and the request
                    // carries only method and headers.
                    if (params != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            // The body stream is closed before the response is read.
                            out.write(formEncode(params).getBytes("UTF-8"));
                        }
                    }
                    response = helper.readResponse(connection);
                } catch (IOException e) {
                    Log.i("com.torvenix.bm", "request failed: " + url + " " + e);
                    // The exception is kept on the response, which makes the check below send it
                    // to deliver whatever code it holds.
                    response.exception = e;
                }
                // code / 100 == 2 accepts exactly 200 to 299: 204 gives 2 and passes, 304 gives 3
                // and goes to deliver.
                if (response.exception == null && response.code / 100 == 2) {
                    // parse runs on this background thread, and only its finished result is posted
                    // to the main thread.
                    final Object result = handler.parse(response);
                    ResponseHandler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(result);
                        }
                    });
                } else {
                    // deliver is called directly on the background thread, not posted.
                    handler.deliver(response);
                }
            }
        });
    }

    /**
     * Joins key=value pairs with & in the map's iteration order and URL-encodes both sides as
     * UTF-8, so a value "a b" under key name gives name=a+b; String.valueOf turns a null value
     * into the text null.
     */
    static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return body.toString();
    }
}
