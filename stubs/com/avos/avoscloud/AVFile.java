// Stand-in for LeanCloud's AVFile (not served by any registry): saving copies the bytes into the local
// store's files folder and records the file in the "_File" class; the URL is a file:// URL of the
// stored copy, which a plain URLConnection can read.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
    private String objectId;
    private String name;
    private String url;
    private int size;
    private byte[] data;
    private File source;
    private final Map<String, Object> metaData = new HashMap<String, Object>();

    public AVFile() {
    }

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.size = data == null ? 0 : data.length;
    }

    /** A file that already lives at url (nothing is copied). */
    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) this.metaData.putAll(metaData);
        Number n = AVObject.toNumber(this.metaData.get("size"));
        this.size = n == null ? 0 : n.intValue();
    }

    AVFile(String objectId, String name, String url, int size) {
        this.objectId = objectId;
        this.name = name;
        this.url = url;
        this.size = size;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        return withFile(name, new File(absoluteLocalPath));
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        AVFile f = new AVFile();
        f.name = name;
        f.source = file;
        f.size = (int) file.length();
        return f;
    }

    /** The file recorded under objectId in "_File" (only the id when it is gone). */
    static AVFile fromStore(String objectId) {
        if (objectId == null) return null;
        AVFile f = new AVFile();
        f.objectId = objectId;
        JSONObject row = AVStore.get("_File", objectId);
        if (row != null) {
            f.name = row.optString("name", null);
            f.url = row.optString("url", null);
            f.size = row.optInt("size");
            JSONObject meta = row.optJSONObject("metaData");
            if (meta != null) for (String k : AVStore.keys(meta)) f.metaData.put(k, meta.opt(k));
        }
        return f;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width, height and scaleToFit are ignored and the plain URL comes back, while LeanCloud adds
     * image-processing parameters to the URL so the server scales the picture.
     */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    public int getSize() {
        return size;
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    public synchronized void save() throws AVException {
        if (objectId != null) return;
        String id = AVStore.newId();
        try {
            if (data != null || source != null) {
                byte[] bytes = data != null ? data : AVStore.readBytes(source);
                File folder = new File(AVStore.filesDir(), id);
                folder.mkdirs();
                String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
                File stored = new File(folder, safe.length() == 0 ? "file" : safe);
                AVStore.writeBytes(stored, bytes);
                url = "file://" + stored.getAbsolutePath();
                size = bytes.length;
                metaData.put("size", size);
            }
            JSONObject row = new JSONObject();
            row.put("objectId", id);
            row.put("name", name);
            row.put("url", url);
            row.put("size", size);
            row.put("metaData", AVStore.encode(metaData));
            JSONObject now = AVStore.encodeDate(new Date());
            row.put("createdAt", now);
            row.put("updatedAt", now);
            AVStore.put("_File", row);
            objectId = id;
            data = null;
            source = null;
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "cannot store file: " + e.getMessage());
        } catch (JSONException e) {
            throw new AVException(AVException.INVALID_JSON, e.getMessage());
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        new AVTask<Void>() {
            @Override
            Void run() throws AVException {
                save();
                return null;
            }

            @Override
            void deliver(Void result, AVException e) {
                if (callback != null) callback.done(e);
            }
        }.start();
    }

    /** The bytes: kept ones before saving, else read from the URL. */
    public synchronized byte[] getData() throws AVException {
        try {
            if (data != null) return data;
            if (source != null) return AVStore.readBytes(source);
            if (url == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "File has no data.");
            InputStream in = new URL(url).openConnection().getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new AVException(AVException.CONNECTION_FAILED, "cannot read file: " + e.getMessage());
        }
    }

    public void getDataInBackground(final GetDataCallback callback) {
        new AVTask<byte[]>() {
            @Override
            byte[] run() throws AVException {
                return getData();
            }

            @Override
            void deliver(byte[] result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public void delete() throws AVException {
        if (objectId == null) throw new AVException(AVException.MISSING_OBJECT_ID, "Missing objectId.");
        if (url != null && url.startsWith("file://") && url.startsWith("file://" + AVStore.filesDir().getAbsolutePath())) {
            File f = new File(url.substring("file://".length()));
            f.delete();
            f.getParentFile().delete();
        }
        AVStore.remove("_File", objectId);
    }
}
