/*
 * Mutable holder for one HTTP call's status, content length, streams and failure.
 */
package joke.plugin;

import java.io.InputStream;

public class HttpResponse {
    public int code;
    public long contentLength;
    public InputStream inputStream;
    public InputStream errorStream;
    public Exception exception;
}
