/*
 * All recording state is static: one recorder, one player and one recording path are shared, so
 * starting a recording or a playback always tears down the previous one first. Callers check the
 * permission, call beginRecord and then stopRecord for each page, play the saved files, and
 * finally call storyShareUpLoadResource to zip and upload the whole book on a worker thread. Every
 * outcome becomes a message id posted to a main-looper handler, which forwards it to whichever
 * callback was set last. getInstance only carries the screen used for the permission request.
 */
package com.ixleria.english.donutabc.reading;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Recorder and player behind "make a story book": each page is recorded with MediaRecorder to
 * PathUtils.getStoryTempPath() + sendMSG_getAudioPathName(page, order), played with MediaPlayer,
 * and a book's recordings are uploaded as one zip AVFile on the user's PictureBookReading row.
 * Results reach the MakeStoryBookCallback on the main thread through the handler.
 */
public class ReadingRecordManager {

    /**
     * The handler calls each method on the main thread, once per posted message. playSoundEnded
     * follows every player release, and the saveAndShare pair answers an upload.
     */
    public interface MakeStoryBookCallback {
        void recordFinishedSuccessedCallBack();

        void recordFinishedFailedCallBack();

        void saveAndShareSuccess();

        void saveAndShareFiled();

        void playSoundEnded();
    }

    /**
     * The code the permission request is made with, so the screen can tell its result apart from
     * other requests.
     */
    public static final int REQUEST_RECORD_AUDIO_CODE = 5;
    /**
     * Message ids, which the handler maps one to one onto callback methods.
     */
    private static final int RECORD_SUCCESS = 1, RECORD_FAILED = 2, AUDIO_FINISHED = 3,
            UPLOAD_SUCCESS = 4, UPLOAD_FAILED = 5;
    /** The rate BBSRecordManager records its raw PCM at. */
    private static final int PCM_SAMPLE_RATE = 8000;

    private static ReadingRecordManager recordManager;
    private static MakeStoryBookCallback storyBookCallback;
    /**
     * Non-null only while a recording is being captured; stopRecord uses it as its "recording in
     * progress" test.
     */
    private static MediaRecorder mediaRecorder;
    /**
     * Non-null only while a prepared file is loaded for playback; stopAudio releases and clears
     * it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Path of the latest take, kept so that stopRecord checks, and if needed deletes, the same
     * file that beginRecord wrote.
     */
    private static String recordingPath;
    /**
     * An instance field on the singleton, read by sendMSG_checkRecord through getInstance().
     */
    private Activity activity;

    /**
     * Bound to the main looper, so the upload thread and the recorder code can post results that
     * reach the callback on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message posted after the callback was cleared is dropped here.
            if (storyBookCallback == null) {
                return;
            }
            switch (msg.what) {
                case RECORD_SUCCESS:
                    storyBookCallback.recordFinishedSuccessedCallBack();
                    break;
                case RECORD_FAILED:
                    storyBookCallback.recordFinishedFailedCallBack();
                    break;
                case AUDIO_FINISHED:
                    storyBookCallback.playSoundEnded();
                    break;
                case UPLOAD_SUCCESS:
                    storyBookCallback.saveAndShareSuccess();
                    break;
                case UPLOAD_FAILED:
                    storyBookCallback.saveAndShareFiled();
                    break;
                default:
                    break;
            }
        }
    };

    private ReadingRecordManager() {
    }

    /**
     * Creates the one instance lazily; the method is synchronized so two first calls can't each
     * create their own.
     */
    public static synchronized ReadingRecordManager getInstance() {
        if (recordManager == null) {
            recordManager = new ReadingRecordManager();
        }
        return recordManager;
    }

    /** The screen that asks for the microphone permission. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static void setStoryBookCallBack(MakeStoryBookCallback callback) {
        storyBookCallback = callback;
    }

    /**
     * Only checks the app's own RECORD_AUDIO grant through the App context; it never asks the
     * user.
     */
    public static boolean sendMSG_isOpenMicrophone() {
        return App.getInstance().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the screen's user for the microphone. */
    public static void sendMSG_checkRecord() {
        Activity activity = getInstance().activity;
        // No request is made without a screen to host the dialog, or once the permission is
        // granted.
        if (activity != null && !sendMSG_isOpenMicrophone()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_CODE);
        }
    }

    /** The file name of a page's recording in the story temp folder, e.g. "book3_p2.m4a". */
    public static String sendMSG_getAudioPathName(int page, int order) {
        return "book" + order + "_p" + page + ".m4a";
    }

    /**
     * Stops playback and any earlier recorder, then records a fresh file for the page. A failed
     * start posts RECORD_FAILED; a successful one posts nothing until stopRecord.
     */
    public static void sendMSG_beginRecord(int page, int order) {
        sendMSG_stopAudio();
        releaseRecorder();
        recordingPath = PathUtils.getStoryTempPath() + sendMSG_getAudioPathName(page, order);
        // The old take for this page is removed before the recorder writes, so a failed start
        // leaves no stale file behind.
        new File(recordingPath).delete();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start. Any other order throws IllegalStateException, which lands in the
            // catch.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordingPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Debug.e("ReadingRecordManager", "record start failed: " + e);
            // Releases the half-set-up recorder so mediaRecorder is null again and a later
            // stopRecord does nothing.
            releaseRecorder();
            new File(recordingPath).delete();
            handler.sendEmptyMessage(RECORD_FAILED);
        }
    }

    /** Ends the recording in progress; nothing happens when none is. */
    public static void sendMSG_stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured (e.g. stopped at once)
            ok = false;
        }
        releaseRecorder();
        File file = new File(recordingPath);
        // A zero-length file also counts as a failed take and is deleted, so only recordings with
        // content remain on disk.
        if (ok && file.length() > 0) {
            handler.sendEmptyMessage(RECORD_SUCCESS);
        } else {
            file.delete();
            handler.sendEmptyMessage(RECORD_FAILED);
        }
    }

    /**
     * release() frees the microphone; setting the field to null marks that no recording is in
     * progress.
     */
    private static void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops any current playback, which posts AUDIO_FINISHED for it, before the new file is
     * loaded.
     */
    public static void sendMSG_playAudio(String path) {
        sendMSG_stopAudio();
        MediaPlayer player = new MediaPlayer();
        try {
            FileInputStream fis = new FileInputStream(path);
            player.setDataSource(fis.getFD());
            fis.close();
            player.prepare();
        } catch (Exception e) {
            // A missing or unplayable file is only logged: no callback fires and mediaPlayer stays
            // null.
            Debug.e("ReadingRecordManager", "play failed: " + path + " " + e);
            player.release();
            return;
        }
        // When playback reaches its end, stopAudio releases the player and posts AUDIO_FINISHED.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendMSG_stopAudio();
            }
        });
        // Stored only after a successful prepare, so mediaPlayer never holds an unprepared player.
        mediaPlayer = player;
        player.start();
    }

    public static void sendMSG_stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Posted on every release: a natural end, an explicit stop, or a replacement by a new
            // playback or recording.
            handler.sendEmptyMessage(AUDIO_FINISHED);
        }
    }

    /**
     * Zips the recorded pages named in recordNumStr ("1,0,3": page numbers, "0" = not recorded)
     * as p1.m4a, p3.m4a ..., uploads the zip and saves it with recordNumStr on the user's
     * PictureBookReading row for the book (the given one, or a new one).
     */
    public static void sendMSG_storyShareUpLoadResource(final int order, final String recordNumStr,
                                                        final String userId, final AVPictureBookReading reading) {
        new Thread() {
            @Override
            public void run() {
                // The zip is built in the temp folder and deleted in finally, whether the upload
                // succeeded or not.
                File zip = new File(PathUtils.getStoryTempPath() + "book" + order + "_record.zip");
                try {
                    // A list with no existing recordings, e.g. "0,0", fails here instead of
                    // uploading an empty zip.
                    if (zipRecords(order, recordNumStr, zip) == 0) {
                        throw new IOException("no recording found for book " + order);
                    }
                    AVFile audioZip = AVFile.withFile("book" + order + "_record.zip", zip);
                    audioZip.save();
                    // Reusing the given row updates the user's existing record for the book
                    // instead of adding a second one.
                    AVPictureBookReading row = reading != null ? reading : new AVPictureBookReading();
                    row.put(AVPictureBookReading.USERID, userId);
                    row.put(AVPictureBookReading.BOOK_ORDER, String.valueOf(order));
                    row.put(AVPictureBookReading.AUDIO_INDEX, recordNumStr);
                    row.put(AVPictureBookReading.AUDIO_ZIP, audioZip);
                    // The AVFile is saved before the row, so the row points at an uploaded file.
                    // An exception from either save posts UPLOAD_FAILED.
                    row.save();
                    handler.sendEmptyMessage(UPLOAD_SUCCESS);
                } catch (Exception e) {
                    Debug.e("ReadingRecordManager", "upload failed: " + e);
                    handler.sendEmptyMessage(UPLOAD_FAILED);
                } finally {
                    zip.delete();
                }
            }
        }.start();
    }

    /**
     * Returns how many pages went into the zip. E.g. "1,0,3" with book3_p1.m4a and book3_p3.m4a
     * present gives entries p1.m4a and p3.m4a and a count of 2. A non-number in the list throws
     * NumberFormatException, which the upload thread turns into UPLOAD_FAILED.
     */
    private static int zipRecords(int order, String recordNumStr, File zip) throws IOException {
        int count = 0;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (String num : recordNumStr.split(",")) {
                int page = Integer.parseInt(num.trim());
                File file = new File(PathUtils.getStoryTempPath() + sendMSG_getAudioPathName(page, order));
                // Page 0 marks an unrecorded page; a listed page whose file is missing is skipped
                // as well.
                if (page == 0 || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry("p" + page + ".m4a"));
                copy(new FileInputStream(file), out);
                out.closeEntry();
                count++;
            }
        } finally {
            out.close();
        }
        return count;
    }

    /**
     * Closes the input but not the output, because the zip stream and the WAV writer keep writing
     * to out after the copy.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
    }

    /**
     * No MP3 encoder is available to this build, so the target gets a WAV stream: a WAV input is
     * copied as it is, raw input is taken as BBSRecordManager's 16-bit mono PCM and given a WAV
     * header. Players (MediaPlayer, browsers) recognise the content, not the file name.
     */
    public static void convertWAV2MP3(String wavPath, String mp3Path) {
        // Reads the first four bytes to decide whether the input already starts with a RIFF
        // header.
        File in = new File(wavPath);
        try {
            byte[] head = new byte[4];
            FileInputStream probe = new FileInputStream(in);
            int n = probe.read(head);
            probe.close();
            FileOutputStream out = new FileOutputStream(mp3Path);
            try {
                // Fewer than four bytes, or anything other than "RIFF", is treated as headerless
                // PCM. E.g. a 16000-byte raw file gets a header declaring 16000 data bytes, which
                // is one second at 8000 Hz, 16-bit mono.
                if (!(n == 4 && new String(head, "US-ASCII").equals("RIFF"))) {
                    out.write(wavHeader(in.length(), PCM_SAMPLE_RATE));
                }
                copy(new FileInputStream(in), out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal.
            Debug.e("ReadingRecordManager", "convert failed: " + e);
        }
    }

    /** 44-byte little-endian header of a 16-bit mono PCM WAV with dataLen bytes of samples. */
    private static byte[] wavHeader(long dataLen, int rate) {
        // The RIFF size is dataLen + 36 (the header minus its first 8 bytes). Next comes a 16-byte
        // fmt chunk with format 1 (PCM) and 1 channel, byte rate rate·2 and block align 2 for
        // 16-bit mono, and then the data chunk length.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (dataLen + 36)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataLen);
        return b.array();
    }
}
