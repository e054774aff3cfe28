// Stand-in for the maker's modified xUtils 2 HttpHandler (not served by any registry): one request
// or download run on HttpUtils' pool with java.net.URLConnection (http, https, file). Downloads
// resume with a Range header; a downloaded .zip archive is then unpacked into the folder that holds
// it, reported through the onZip* hooks (.donut packs are read in place: engine search paths, zip4j).
// Every callback runs on the main thread, after the state it reports has been set.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }

    /** GET bodies by URL: {expiry time, text}. */
    private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();
    private static final long PROGRESS_INTERVAL = 300;

    private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3, CANCELLED = 4,
            ZIP_START = 5, ZIP_LOADING = 6, ZIP_SUCCESS = 7, ZIP_FAILURE = 8;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int timeout;
    private final long cacheExpiry;
    private final RequestCallBack<T> callback;

    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    /** Cancelled before the transfer ended: no further events but onCancelled. */
    private volatile boolean aborted;
    /** The transfer ended (success or failure posted). */
    private boolean done;
    private volatile URLConnection connection;

    /** A text request (target null) or a download to target. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
            boolean autoResume, boolean autoRename, int timeout, long cacheExpiry,
            RequestCallBack<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.timeout = timeout;
        this.cacheExpiry = cacheExpiry;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops a transfer that has not ended (then onCancelled); a partial file stays for resuming. */
    public void cancel() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (done) {
                return;
            }
            aborted = true;
        }
        final URLConnection c = connection;
        if (c instanceof HttpURLConnection) {
            new Thread() {
                @Override
                public void run() {
                    ((HttpURLConnection) c).disconnect();
                }
            }.start();
        }
        post(CANCELLED, 0, 0, null);
    }

    @Override
    public void run() {
        if (aborted) {
            return;
        }
        post(START, 0, 0, null);
        Object result;
        int status;
        try {
            if (target != null) {
                Object[] r = download();
                if (r == null) {
                    return;
                }
                result = r[0];
                status = (Integer) r[1];
            } else {
                Object[] r = request();
                result = r[0];
                status = (Integer) r[1];
            }
        } catch (Exception e) {
            synchronized (this) {
                if (aborted) {
                    return;
                }
                done = true;
            }
            HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(FAILURE, 0, 0, he);
            return;
        }
        synchronized (this) {
            if (aborted) {
                return;
            }
            done = true;
        }
        post(SUCCESS, 0, 0, new ResponseInfo<Object>(result, status));
        if (result instanceof File && isArchive((File) result)) {
            unzip((File) result);
        }
    }

    /** A .zip file, or a zip without any extension. */
    private static boolean isArchive(File f) {
        String name = f.getName().toLowerCase();
        if (name.endsWith(".zip")) {
            return true;
        }
        if (name.contains(".")) {
            return false;
        }
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(f);
            try {
                return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    // ---- text requests

    private Object[] request() throws Exception {
        String form = params == null ? "" : params.toFormString();
        boolean get = method != HttpRequest.HttpMethod.POST;
        // Form parameters of a GET travel in the query string.
        String u = get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
        if (get && cacheExpiry > 0) {
            synchronized (GET_CACHE) {
                Object[] hit = GET_CACHE.get(u);
                if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
                    return new Object[]{hit[1], 200};
                }
            }
        }
        URLConnection c = open(u);
        int status = 200;
        if (c instanceof HttpURLConnection) {
            HttpURLConnection h = (HttpURLConnection) c;
            h.setRequestMethod(method.name());
            if (!get) {
                byte[] body = form.getBytes("UTF-8");
                h.setDoOutput(true);
                h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                h.setFixedLengthStreamingMode(body.length);
                OutputStream out = h.getOutputStream();
                out.write(body);
                out.close();
            }
            status = h.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, h.getResponseMessage());
            }
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String text = bytes.toString(charset(c.getContentType()));
        if (get && cacheExpiry > 0) {
            synchronized (GET_CACHE) {
                GET_CACHE.put(u, new Object[]{System.currentTimeMillis() + cacheExpiry, text});
            }
        }
        return new Object[]{text, status};
    }

    private static String charset(String contentType) {
        Matcher m = contentType == null ? null
                : Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        return m != null && m.find() ? m.group(1) : "UTF-8";
    }

    private URLConnection open(String u) throws IOException {
        URLConnection c = new URL(u).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        connection = c;
        return c;
    }

    // ---- downloads

    /** {file, status}, or null when cancelled. */
    private Object[] download() throws Exception {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        long have = autoResume && file.isFile() ? file.length() : 0;
        URLConnection c = open(url);
        int status = 200;
        long total;
        InputStream in = null;
        if (c instanceof HttpURLConnection) {
            HttpURLConnection h = (HttpURLConnection) c;
            if (have > 0) {
                h.setRequestProperty("Range", "bytes=" + have + "-");
            }
            status = h.getResponseCode();
            if (status == 416 && have > 0) {
                // Nothing left past the local length: the file is already complete.
                h.disconnect();
                total = have;
            } else {
                if (status >= 300) {
                    throw new HttpException(status, h.getResponseMessage());
                }
                if (status != 206) {
                    have = 0;
                }
                long len = h.getContentLengthLong();
                total = len < 0 ? -1 : have + len;
                in = h.getInputStream();
            }
        } else {
            long len = c.getContentLengthLong();
            in = c.getInputStream();
            if (have > 0 && len >= 0 && have <= len) {
                for (long left = have; left > 0; ) {
                    long n = in.skip(left);
                    if (n <= 0) {
                        throw new IOException("cannot skip to " + have);
                    }
                    left -= n;
                }
            } else {
                have = 0;
            }
            total = len;
        }
        long current = have;
        if (in != null) {
            OutputStream out = new FileOutputStream(file, have > 0);
            try {
                post(LOADING, total, current, null);
                long last = System.currentTimeMillis();
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (aborted) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    if (System.currentTimeMillis() - last >= PROGRESS_INTERVAL) {
                        last = System.currentTimeMillis();
                        post(LOADING, total, current, null);
                    }
                }
            } catch (IOException e) {
                if (aborted) {
                    return null;
                }
                throw e;
            } finally {
                out.close();
                in.close();
            }
        }
        if (aborted) {
            return null;
        }
        post(LOADING, total < 0 ? current : total, current, null);
        if (autoRename) {
            file = rename(file, c.getHeaderField("Content-Disposition"));
        }
        return new Object[]{file, status};
    }

    /** Renames the file to the server's file name, when given and free. */
    private static File rename(File file, String disposition) {
        Matcher m = disposition == null ? null
                : Pattern.compile("filename=\"?([^;\"]+)", Pattern.CASE_INSENSITIVE).matcher(disposition);
        if (m != null && m.find()) {
            File named = new File(file.getParentFile(), new File(m.group(1).trim()).getName());
            if (!named.exists() && file.renameTo(named)) {
                return named;
            }
        }
        return file;
    }

    /** Unpacks the archive into its own folder, reporting through the onZip* hooks. */
    private void unzip(File archive) {
        post(ZIP_START, 0, 0, null);
        ZipFile zip = null;
        try {
            zip = new ZipFile(archive);
            File dir = archive.getAbsoluteFile().getParentFile();
            String base = dir.getCanonicalPath() + File.separator;
            long last = 0;
            byte[] buf = new byte[16384];
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = en.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (System.currentTimeMillis() - last >= PROGRESS_INTERVAL) {
                    last = System.currentTimeMillis();
                    post(ZIP_LOADING, 0, 0, entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            post(ZIP_SUCCESS, 0, 0, null);
        } catch (Exception e) {
            post(ZIP_FAILURE, 0, 0, e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- main-thread events

    private void post(final int event, final long total, final long current, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (event == CANCELLED) {
                    state = State.CANCELLED;
                } else if (event <= LOADING && aborted) {
                    return;
                } else if (event == START) {
                    state = State.STARTED;
                } else if (event == LOADING) {
                    state = State.LOADING;
                } else if (event == SUCCESS) {
                    state = State.SUCCESS;
                } else if (event == FAILURE) {
                    state = State.FAILURE;
                }
                if (callback == null) {
                    return;
                }
                switch (event) {
                    case START:
                        callback.onStart();
                        break;
                    case LOADING:
                        // isUploading is always false in this stub, which reports no upload
                        // progress; xUtils passes true while it sends a request body.
                        callback.onLoading(total, current, false);
                        break;
                    case SUCCESS:
                        callback.onSuccess((ResponseInfo<T>) arg);
                        break;
                    case FAILURE:
                        callback.onFailure((HttpException) arg, ((HttpException) arg).getMessage());
                        break;
                    case CANCELLED:
                        callback.onCancelled();
                        break;
                    case ZIP_START:
                        callback.onZipStart();
                        break;
                    case ZIP_LOADING:
                        callback.onZipLoading((String) arg);
                        break;
                    case ZIP_SUCCESS:
                        callback.onZipSuccessed();
                        break;
                    default:
                        callback.onZipFailer((Exception) arg);
                        break;
                }
            }
        });
    }
}
