/*
 * Carries one progress snapshot, bytes written so far and the expected total, from the download
 * loop to the main thread; run performs no work with them.
 */
package joke.plugin;

public class ProgressRunnable implements Runnable {
    public final ResponseHandler.FileDownloader downloader;
    public final long downloadedBytes;
    public final long totalBytes;

    public ProgressRunnable(ResponseHandler.FileDownloader downloader, long downloadedBytes, long totalBytes) {
        this.downloader = downloader;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {

    }
}
