/*
 * Base for turning an HttpResponse into a typed result and reporting back on the main thread.
 * Subclasses implement parse, onSuccess and onError; StringParser reads the body as UTF-8 text and
 * FileDownloader streams it to a file while posting progress. deliver reads whichever body stream
 * is present and posts onError with the response code to the main looper through a handler shared
 * by all instances.
 */
package joke.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract  class ResponseHandler<T> {

    public static  abstract class StringParser extends ResponseHandler{

        @Override
        public Object parse(HttpResponse response) {
            try {
               // readStream returns null rather than throwing on a read failure, so a failed read
               // reaches the caller as a null result.
               return readStream(response.inputStream);
            } catch (Exception e) {

                throw new RuntimeException("failure");
            }
        }
    }

    public abstract  static  class FileDownloader extends ResponseHandler{
        public final String targetDir;
        public final String fileName;

        public FileDownloader(String targetDir, String fileName) {
            this.targetDir = targetDir;
            this.fileName = fileName;
        }
        @Override
        public Object  parse(HttpResponse response) {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                inputStream = response.inputStream;
                long totalSize = response.contentLength;
                File dir = new File(targetDir);
                // The mkdirs result is not checked; if the directory cannot be made, opening the
                // FileOutputStream fails and the catch path runs.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File destFile = new File(dir, fileName);
                fos = new FileOutputStream(destFile);
                byte[] buffer = new byte[8192];
                int bytesRead;
                long downloaded = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                    downloaded += bytesRead;
                    // One runnable is posted per chunk of up to 8192 bytes, e.g. a 1 MB file
                    // yields about 128 posts; totalSize is -1 when the server sent no length.
                    mainHandler.post(new ProgressRunnable(this,downloaded, totalSize));
                }
                fos.flush();
                Log.i("com.torvenix.bm", "文件读写成功");
                return destFile;
            } catch (Exception e) {
                Log.i("com.torvenix.bm", "文件读写失败:"+e.getMessage());
                e.printStackTrace();
                // Removes the partly written file so no truncated download is left behind; the
                // method then returns null.
                new File(targetDir, fileName).delete();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
            return null;
        }

    }

    public abstract T parse(HttpResponse response);
    public abstract void onSuccess(T result);
    public abstract void onError(int code, String message);
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String readStream(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "utf-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line=null;

            // readLine strips line endings and each line gets \n appended, so CRLF bodies come
            // back with LF and a body without a final newline gains one.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            // The stream is closed only on success; on an exception it is left open and null is
            // returned.
            inputStream.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void deliver(final HttpResponse response) {
        final String errorMsg;
        InputStream in = response.inputStream;
        // Falls back to the error stream, which readResponse fills for error statuses.
        if (in == null) {
            in = response.errorStream;
        }
        if (in == null) {
            // With no stream at all, the message comes from the stored exception or is empty.
            errorMsg = response.exception != null ? response.exception.getMessage() : "";
        } else {
            errorMsg = readStream(in);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(response.code, errorMsg);
            }
        });
    }
}
