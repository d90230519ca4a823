package com.brilavio.djdjberbezakastakaliasis.offline;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioCacheService's jobs, each started by an intent with its action or through its binder, run
 * through the real downloader, loader, saver and updater against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheJobsTest {
    /**
     * Prefix shared by every action and extra name used here.
     */
    private static final String P = "com.brilavio.djdjberbezakastakaliasis.offline";
    private static final String FILENAME = P + ".extra.FILENAME";
    /**
     * 40000 bytes is more than FileDownloader's 16384-byte buffer, so a copy needs at least three
     * reads, and progress and cancel checks run more than once.
     */
    private static final byte[] BODY = new byte[40000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    /** AudioCache broadcasts as "ACTION key", the key being FROM_URI, FILENAME or FILE, then any ERROR_MESSAGE. */
    private final List<String> received = new ArrayList<>();
    /**
     * Reduces each broadcast to one comparable string. For example DOWNLOADED with FROM_URI u
     * gives "DOWNLOADED u", and an error adds " " plus its message.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra(P + ".extra.FROM_URI");
            // FROM_URI wins; otherwise FILENAME if the extra is present, and FILE only when
            // neither is.
            key = key != null ? key : intent.hasExtra(FILENAME) ? intent.getStringExtra(FILENAME) : intent.getStringExtra(P + ".extra.FILE");
            String message = intent.getStringExtra(P + ".extra.ERROR_MESSAGE");
            received.add(intent.getAction().replace(P + ".AudioCache.broadcast.", "") + " " + key + (message != null ? " " + message : ""));
        }
    };
    /**
     * Counts every HTTP request, so a test can prove that a cached file was not fetched again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Opened once the first half of the slow body has been flushed.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * Frees the slow handler to write its second half; tearDown also counts it down, so a handler
     * still waiting does not hold up the server stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    static {
        // A fixed seed gives the same bytes every run; downloads are compared byte for byte.
        new Random(7).nextBytes(BODY);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            boolean slow = path.equals("/slow.mp3");
            // Paths not ending in .mp3 get "text/html; charset=utf-8", which the downloader
            // compares as text/html, its unacceptable type.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8");
            // Only a request with the downloader's Accept header gets the file.
            int code = path.startsWith("/missing") ? 404 : "audio/*".equals(exchange.getRequestHeaders().getFirst("Accept")) ? 200 : 406;
            // Length -1 sends headers with no body. The slow response declares 80000 bytes, so the
            // client keeps waiting for the second half.
            exchange.sendResponseHeaders(code, code != 200 ? -1 : slow ? 2 * BODY.length : BODY.length);
            try (OutputStream body = exchange.getResponseBody()) {
                if (code == 200) {
                    body.write(BODY);
                    if (slow) {
                        // Pushes the first half to the client before blocking, so the downloader
                        // is already mid-copy when requested opens.
                        body.flush();
                        requested.countDown();
                        release.await(10, SECONDS);
                        body.write(BODY);
                    }
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // Only these six actions are recorded; any other AudioCache broadcast never reaches
        // received.
        for (String name : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"}) {
            filter.addAction(P + ".AudioCache.broadcast." + name);
        }
        // With the default category in the filter, broadcasts that carry it still match, since
        // every category of an intent must be in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Release comes first so a blocked slow handler can finish before the host and the server
        // go down.
        release.countDown();
        host.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent cacheIntent(String action) {
        return new Intent(P + ".AudioCache.action." + action, null, app, AudioCacheService.class);
    }

    private Intent downloadIntent(String url) {
        return cacheIntent("DOWNLOAD").putExtra(P + ".extra.FROM_URI", url);
    }

    /**
     * The cast is unchecked because the binder's type argument is erased at runtime.
     */
    @SuppressWarnings("unchecked")
    private AudioCacheService bind(AudioCacheService service) {
        return ((ServiceBinder<AudioCacheService>) service.onBind(cacheIntent("START"))).getService();
    }

    private AudioCacheService cache() throws Exception {
        return bind(host.start(cacheIntent("START")));
    }

    /**
     * Returns the bound service only after the download job has run.
     */
    private AudioCacheService download(String url) throws Exception {
        AudioCacheService service = host.start(downloadIntent(url));
        host.run();
        return bind(service);
    }

    @Test
    public void downloadStoresTheFileThenASecondRequestIsAlreadyInCache() throws Exception {
        String url = url("/a.mp3");
        PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("play"), PendingIntent.FLAG_IMMUTABLE);
        // AUTOPLAY with a PendingIntent: after the download, the pending broadcast "play" is
        // expected to have been sent.
        AudioCacheService service = host.start(downloadIntent(url).putExtra(P + ".extra.AUTOPLAY", true).putExtra(P + ".extra.AUTOPLAY_INTENT", play));
        host.run();
        assertTrue(service.isCached(url));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getCacheItem(url).status);
        assertArrayEquals(BODY, Files.readAllBytes(Paths.get(service.getFilePath(url))));
        assertEquals("play", shadowOf(app).getBroadcastIntents().get(0).getAction());

        host.start(downloadIntent(url));
        host.run();
        assertEquals(Arrays.asList("DOWNLOADED " + url, "ALREADY_IN_CACHE " + url), received);
        // One request for two downloads: the second was answered from the cache.
        assertEquals(1, requests.get());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelStopsADownloadAlreadyRunning() throws Exception {
        String url = url("/slow.mp3");
        AudioCacheService service = bind(host.start(downloadIntent(url)));
        host.deliver();
        assertTrue(requested.await(10, SECONDS));
        // The cancel is issued while the server still holds the second half of the body. Release
        // follows it, so the copy is cut off mid-body and its partial file is deleted.
        service.cancelDownload(url);
        host.deliver();
        release.countDown();
        host.run();
        assertEquals(CacheItem.CacheStatus.CANCELLED, service.getCacheItem(url).status);
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String url = url("/a.mp3");
        AudioCacheService service = download(url);
        String path = service.getFilePath(url);
        host.start(cacheIntent("DELETE").putExtra(P + ".extra.FROM_URI", url));
        host.run();
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        assertTrue(received.contains("DELETED " + url));
    }

    @Test
    public void savedCacheLoadsIntoAFreshService() throws Exception {
        AudioCacheService service = cache();
        service.setAvailable("http://x/1.mp3", true);
        service.setStatus("http://x/1.mp3", CacheItem.CacheStatus.DOWNLOADED);
        host.start(cacheIntent("SAVE_CACHE").putExtra(FILENAME, "saved"));
        host.run();
        assertNotNull(shadowOf(host.get(AudioCacheSaver.class)).getLastForegroundNotification());
        host.destroy();
        // A new process starts with no maps registered.
        AudioCacheService.registerCache("saved", null);

        AudioCacheService fresh = bind(host.start(cacheIntent("LOAD_CACHE").putExtra(FILENAME, "saved")));
        host.run();
        fresh.setCurrentCache("saved");
        assertTrue(fresh != service && fresh.isCached("http://x/1.mp3"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, fresh.getCacheItem("http://x/1.mp3").status);
        // Only SAVED is expected; the LOAD_CACHE request produces no broadcast this receiver
        // records.
        assertEquals(Arrays.asList("SAVED saved"), received);
    }

    @Test
    public void requestLoadMergesAnotherSavedFile() throws Exception {
        AudioCacheMap other = new AudioCacheMap(8, null);
        other.setDownloaded("http://x/other.mp3", true);
        other.write(app, "other");
        AudioCacheService service = cache();
        service.setCurrentCache("merged");
        service.setAvailable("http://x/own.mp3", true);
        service.requestLoad("other");
        host.run();
        assertTrue(service.isCached("http://x/other.mp3") && service.isCached("http://x/own.mp3"));
        assertTrue(received.contains("LOADED other"));
        // After the merge, the other file is gone and the name "other" is no longer registered.
        assertFalse(app.getFileStreamPath("other").exists());
        assertNull(AudioCacheService.getCache("other"));
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedThere() throws Exception {
        String url = url("/a.mp3");
        AudioCacheService service = cache();
        service.setCurrentCache("first");
        host.run();
        // The download is queued while "first" is current, and the switch to "second" happens
        // before it runs; the result must land in first's map and file, not in the current one.
        host.start(downloadIntent(url));
        service.setCurrentCache("second");
        host.run();
        assertTrue(AudioCacheService.getCache("first").isDownloaded(url));
        assertTrue(AudioCacheMap.read(app, "first").isDownloaded(url));
        assertFalse(service.hasItem(url));
        assertTrue(received.contains("DOWNLOADED " + url));
    }

    @Test
    public void aFullMapEvictsItsOldestEntryAndDeletesItsFile() throws Exception {
        String url = url("/a.mp3");
        AudioCacheService service = download(url);
        String path = service.getFilePath(url);
        assertEquals(service.getCacheDirectory() + service.getFileName(url), path);
        // Adding getDefaultCacheSize new entries after the downloaded one pushes it out as the
        // oldest. Its file is deleted and DELETED is broadcast, while the first added entry stays.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize(); i++) {
            service.setStatus(url + i, CacheItem.CacheStatus.QUEUED);
        }
        host.run();
        assertFalse(service.hasItem(url));
        assertTrue(service.hasItem(url + 0));
        assertFalse(new File(path).exists());
        assertTrue(received.contains("DELETED " + url));
    }

    @Test
    public void unacceptableContentTypeAndHttpErrorEndInError() throws Exception {
        String page = url("/page");
        String missing = url("/missing.mp3");
        AudioCacheService service = download(page);
        host.start(downloadIntent(missing));
        host.run();
        for (String url : new String[]{page, missing}) {
            assertEquals(CacheItem.CacheStatus.ERROR, service.getCacheItem(url).status);
            assertFalse(new File(service.getFilePath(url)).exists());
        }
        // The messages come from the downloader's exceptions: the raw Content-Type for /page, and
        // status with reason phrase for the 404.
        assertEquals(Arrays.asList("ERROR " + page + " Unacceptable content type text/html; charset=utf-8", "ERROR " + missing + " HTTP 404 Not Found"), received);
    }

    @Test
    public void loadingAMissingCacheFileBroadcastsError() throws Exception {
        host.start(cacheIntent("LOAD_CACHE").putExtra(FILENAME, "absent"));
        host.run();
        assertEquals(Arrays.asList("ERROR "), received);
    }

    @Test
    public void aStaleSavedDoesNotCountAsASave() throws Exception {
        AudioCacheService service = cache();
        service.setStatus("http://x/1.mp3", CacheItem.CacheStatus.QUEUED);
        // A save this service never started reports SAVED.
        AudioCacheService.registerCache("stale", new AudioCacheMap(8, null));
        // Runs the saver directly for a map the service did not ask to save. That SAVED must not
        // count as the service's save, so the ONLY_IF_CHANGED request below still writes "kept"
        // with the queued URL, and only "SAVED kept" is recorded.
        host.start(new Intent(app, AudioCacheSaver.class).putExtra(FILENAME, "stale"));
        host.run();
        host.start(cacheIntent("SAVE_CACHE").putExtra(FILENAME, "kept").putExtra(P + ".extra.ONLY_IF_CHANGED", true));
        host.run();
        assertEquals(Arrays.asList("SAVED kept"), received);
        assertTrue(AudioCacheMap.read(app, "kept").contains("http://x/1.mp3"));
    }
}
