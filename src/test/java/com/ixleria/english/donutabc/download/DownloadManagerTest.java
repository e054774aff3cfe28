/*
 * Runs DownloadManager against a local HTTP server that serves a zip built before each test. A
 * request without Range gets a 200 with the whole pack, written in two halves with an optional
 * pause between them. A request with Range gets a 206 from its start offset and is recorded. One
 * test downloads a unit pack and checks the states, the stored lengths and that registering again
 * finds it complete. The other stops the download halfway and expects the resume to ask for
 * exactly the rest.
 */
package com.ixleria.english.donutabc.download;

import static org.junit.Assert.assertEquals;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;
    private byte[] pack;
    private String url;
    /** Range headers the server was asked for. */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** Holds the first full answer after its first half until released. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set on the test thread, then read and cleared on a server thread, so it is volatile for both
     * threads to see the change.
     */
    private volatile boolean holdFirst;

    /** Local states of the download, as each callback saw them. */
    private final List<Integer> states = new ArrayList<Integer>();
    /**
     * Set from addNewDownload; the recorder callbacks read its local state each time they fire.
     */
    private DownloadDBModel model;

    @Before
    public void serveAUnitPackage() throws Exception {
        // 200 KiB of seeded random bytes barely compress, so the pack stays large and the same on
        // every run, and its halves are big enough to stop between.
        byte[] picture = new byte[200 * 1024];
        new Random(1).nextBytes(picture);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("res/pub_element/L1U2/word.png"));
        zip.write(picture);
        zip.closeEntry();
        zip.close();
        pack = bytes.toByteArray();

        // Port 0 lets the system pick a free port, which is read back when the url is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                OutputStream out = ex.getResponseBody();
                try {
                    if (range == null) {
                        // The announced length is the whole pack while only half is written first,
                        // so a paused client holds a partial file of exactly pack.length / 2
                        // bytes.
                        ex.sendResponseHeaders(200, pack.length);
                        out.write(pack, 0, pack.length / 2);
                        out.flush();
                        // Clearing the flag first means only the first full request pauses; the
                        // wait ends after at most 20 seconds or when the latch is released.
                        if (holdFirst) {
                            holdFirst = false;
                            release.await(20, TimeUnit.SECONDS);
                        }
                        out.write(pack, pack.length / 2, pack.length - pack.length / 2);
                    } else {
                        ranges.add(range);
                        // Deleting every non-digit turns an open range such as "bytes=500-" into
                        // 500; only ranges of that form parse correctly.
                        int from = Integer.parseInt(range.replaceAll("\\D", ""));
                        ex.getResponseHeaders().add("Content-Range",
                                "bytes " + from + "-" + (pack.length - 1) + "/" + pack.length);
                        ex.sendResponseHeaders(206, pack.length - from);
                        out.write(pack, from, pack.length - from);
                    }
                } catch (Exception e) {
                    // the client hung up (a stopped download)
                } finally {
                    // Closing in finally ends the exchange even when the client hung up mid-write.
                    ex.close();
                }
            }
        });
        // A cached pool gives each request its own thread, so a handler paused on the latch does
        // not block the resumed request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/unit/src_level_1_unit_2.donut";
    }

    @After
    public void stopServer() {
        // Counting down frees any handler still paused before the server stops, so no thread stays
        // waiting.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void aUnitPackageDownloadsIntoTheUnitFolder() throws Exception {
        DownloadManager manager = AppService.getDownloadManager();
        String target = PathUtils.getUnitResPath() + "src_level_1_unit_2.donut";
        // As UnitItemAcitvity40.todoDown does: register the unit, then download it.
        assertEquals(-1, manager.isCanDownThisDownloadInfo(url, 1, "1_2", "src_level_1_unit_2.donut",
                target, pack.length).getLocalstate());
        model = manager.addNewDownload(url, "src_level_1_unit_2.donut", target, 1, "1_2", recorder(), null);
        // The downloaded row must reach state 5 in storage before any file or record checks below
        // run.
        waitForState(manager, 5);

        // A .donut pack is complete at state 5: the engine and zip4j read it in place.
        assertEquals("[1, 2, 5]", states.toString());
        DownloadDBModel stored = manager.getDownloadDBControl().getDownloadDBModelByClazzAndType(1, "1_2");
        assertEquals(pack.length, stored.getFileLength());
        assertEquals(pack.length, stored.getDownloadProgress());
        assertEquals(1, manager.getDownloadedDbModelByClazz(1).size());
        // A finished download must no longer be in the manager's active list.
        assertEquals(0, manager.getDownloadInfoListCount());
        assertEquals(pack.length, new File(target).length());
        // Opening the unit again finds it complete: no second download.
        assertEquals(5, manager.isCanDownThisDownloadInfo(url, 1, "1_2", "src_level_1_unit_2.donut",
                target, pack.length).getLocalstate());
    }

    @Test
    public void aStoppedDownloadResumesWhereItStopped() throws Exception {
        holdFirst = true;
        final DownloadManager manager = AppService.getDownloadManager();
        final String target = PathUtils.getUnitResPath() + "src_level_1_unit_2.donut";
        model = manager.addNewDownload(url, "src_level_1_unit_2.donut", target, 1, "1_2", recorder(), null);
        // Polling for exactly half the pack means the server is paused on the latch with the
        // connection still open.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(target).length() == pack.length / 2;
            }
        }, 10000);

        manager.stopDownload(model);
        waitForState(manager, 4);
        // After stopping, the partial file must stay at its half length so the resume can continue
        // from there.
        assertEquals(pack.length / 2, new File(target).length());
        assertEquals(0, manager.getDownloadInfoListCount());

        manager.resumeDownload(model, recorder(), null);
        waitForState(manager, 5);
        // The first request had no Range header, so exactly one recorded range starting at the
        // half shows the resume continued rather than restarted.
        assertEquals("[bytes=" + pack.length / 2 + "-]", ranges.toString());
        assertEquals(pack.length, new File(target).length());
    }

    /** Waits until the stored row of the unit has the local state. */
    private static void waitForState(final DownloadManager manager, final int state) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Before the unit is registered the lookup returns null, which counts as not yet
                // in the state.
                DownloadDBModel row = manager.getDownloadDBControl().getDownloadDBModelByClazzAndType(1, "1_2");
                return row != null && row.getLocalstate() == state;
            }
        }, 10000);
    }

    /**
     * Each callback stores model's current local state, so states lists the stages the download
     * went through as the callbacks saw them.
     */
    private RequestCallBack<File> recorder() {
        return new RequestCallBack<File>() {
            private void record() {
                int state = model.getLocalstate();
                // The last entry is unboxed for the comparison, so equal states are skipped, for
                // example 2, 2, 5 is stored as 2, 5.
                if (states.isEmpty() || states.get(states.size() - 1) != state) {
                    states.add(state);
                }
            }

            public void onStart() {
                record();
            }

            public void onLoading(long total, long current, boolean isUploading) {
                record();
            }

            public void onCancelled() {
                record();
            }

            public void onSuccess(ResponseInfo<File> responseInfo) {
                record();
            }

            public void onFailure(HttpException error, String msg) {
                record();
            }

            public void onZipStart() {
                record();
            }

            public void onZipLoading(String name) {
                record();
            }

            public void onZipSuccessed() {
                record();
            }
        };
    }
}
