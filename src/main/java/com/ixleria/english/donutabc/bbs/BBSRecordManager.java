/*
 * Records microphone audio to a raw PCM temp file on a background thread, then wraps it as a WAV
 * file and hands it on for an MP3 copy, plays that MP3 back, and uploads images and the MP3
 * through AVFile. One shared instance comes from getInstance, and the handler built by its
 * constructor turns recording, playback and upload events into calls on the registered
 * BBSRecordCallback. startRecord must come first, since it sets the paths that stopRecord,
 * playSound, getRecordAudioDuration and uploadRecord read. Uploads chain: all images are saved,
 * then the recording if asked, and only then is success reported.
 */
package com.ixleria.english.donutabc.bbs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.reading.ReadingRecordManager;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BBSRecordManager {
	
	public static Context context;
	/**
	 * Created in the constructor, so it is bound to the looper of whichever thread first calls
	 * getInstance; every callback below is delivered on that thread.
	 */
	public static MYhander myhandler;
	
	/**
	 * Receives every event the handler dispatches; it must be set before any recording, playback
	 * or upload finishes, since handleMessage calls it without a null check.
	 */
	public BBSRecordCallback recordCallback = null;
	
    private static BBSRecordManager recordManager = null;
	
	private BBSRecordManager() {
		context = App.getInstance();
		myhandler = new MYhander();
	}
	
	/**
	 * Creates the instance lazily; the lock is taken only while it is still null, and the second
	 * check keeps two threads that both saw null from building two instances.
	 */
	public static BBSRecordManager getInstance() {
		if (recordManager == null){
			
			synchronized (BBSRecordManager.class) {
				
				if (recordManager == null){
					
					recordManager = new BBSRecordManager();
				}
			}
			
		}
		
		return recordManager;
	}
	
	
	/**
	 * Sets the callback on the shared instance and does nothing if getInstance has not yet been
	 * called.
	 */
	public void setRecordCallBack(BBSRecordCallback callBack) {
		if (recordManager != null){
			recordManager.recordCallback = callBack;
		}
	}
	
	public interface BBSRecordCallback {
		
		void playSoundEnded();
		void recordSuccessedCallBack();
		void recordFailedCallBack();
		void saveFileSuccess();
		void saveFileFailed();
	}
	
	/**
	 * Filled by saveImgAndRecord with one URL per successfully saved image, in the order the saves
	 * complete rather than list order.
	 */
	List<String> imgUrl;
	/**
	 * Set by uploadRecord once the MP3 is saved.
	 */
	String recordUrl;

	
	public boolean checkIsOpenMicrophone() {
		return getInstance().isOpenMicrophone();
	}
	
	/**
	 * Reports only whether RECORD_AUDIO is granted to this package; it does not open the
	 * microphone.
	 */
	public boolean isOpenMicrophone() {
		
        /** 检查权限 */
        PackageManager pm = App.getInstance().getPackageManager();
        return pm.checkPermission("android.permission.RECORD_AUDIO", App.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED;
		
	}
	
	
	/**
	 * WAV copy of the recording and the MP3 path; both are set by resetAudioPath, so they are null
	 * until startRecord runs.
	 */
	private String audioPath;
	private String audioTemporarySavePath;
	
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
    /**
     * 8000 Hz with 16-bit samples gives 16000 bytes per second of mono audio, the byte rate
     * written into the WAV header.
     */
    private static int frequency = 8000;   
    private static int channelConfiguration = 1;   
    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_BPP = 16;
	
	/**
	 * Becomes true once a loud enough buffer is seen after the first three reads; until then
	 * buffers are read but not written.
	 */
	private boolean isRecord_voice=false;
	
	private boolean isRecording = false;  // 正在录音判断
	
	private Thread recordingThread = null;
	
	/**
	 * Size from getMinBufferSize; used as the read size, the write size and the copy buffer in
	 * copyWaveFile.
	 */
	private int recBufSize = 0;  
	private AudioRecord audioRecord = null;
	
	// 录音开始的时间
	private long time_startRecord=0l;
	
	/**
	 *  开始录音
	 */
	public void startRecord() {
		// 重置录音文件路径
		resetAudioPath();
		Debug.v("RecordManager", "RecordManager start");
		// If creating or starting the AudioRecord throws, RECORD_FAILED is posted after 500 ms and
		// no thread starts.
		try {
			isRecord_voice  = false;
			createAudioRecord();
			audioRecord.startRecording();
			// Set before the thread starts so its while loop runs at all.
			isRecording = true;
			// Reference point for the 60-second limit once voice is detected.
			time_startRecord = System.currentTimeMillis();
			recordingThread = new Thread(new Runnable() {

				public void run() {
					writeAudioDataToFile();
				}
			}, "AudioRecorder Thread");
			recordingThread.start();
			
		} catch (Exception e1) {
			myhandler.sendEmptyMessageDelayed(MYhander.RECORD_FAILED, 500);
		} 
	}

	/**
	 *  将数据流编码成RAW文件
	 */
	private void writeAudioDataToFile() {
		// Runs on the recording thread until isRecording turns false, reading one buffer at a time
		// into the raw temp file; if the file cannot be opened nothing is read.
		byte data[] = new byte[recBufSize];
		String filename = getTempFilename();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int read = 0;
		int count = 0;
		// 标记是否有音量
		isRecord_voice = false;
		long voice_time = System.currentTimeMillis();
		if (os != null) {
			
			while (isRecording) {
				
				read = audioRecord.read(data, 0, recBufSize);
				// count stops at 5, so count > 3 first holds on the fourth read and the first
				// three buffers never mark voice.
				if (count < 5)
				count++;
				
				// Average magnitude of the buffer's 16-bit little-endian samples, starting from 1
				// so the log below never sees zero.
				float sum = 1.0f;
				
				for (int i = 0; i < recBufSize; i += 2) {
		            sum += 1.0f * Math.abs(data[i] | (data[i + 1] << 8)) / recBufSize;
		        }
				
				// Distance in dB below full scale, so louder buffers give smaller values. Example:
				// sum 328 gives (328/32767)² ≈ 0.0001, 10·log10 of that is -40, so volume is 40,
				// under the 41 threshold.
				float volume = (float) Math.abs(10 * Math.log10(sum * sum / 32767f / 32767f));
				long voice_now = System.currentTimeMillis();
                 // A loud buffer also refreshes voice_time, the start of the current silence.
                 if (volume < 41) {
                    if (count > 3) {
                        isRecord_voice = true;
                    }
                    voice_time = voice_now;
                }
	            // Once voice is detected the flag stays true, so every later buffer is written,
	            // quiet or not.
	            if (isRecord_voice) {                
	                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
	                	try {
							os.write(data);
						} catch (IOException e) {
							e.printStackTrace();
						}
	                }
	                // Stops 60 s after startRecord, however quiet the recording has been since.
	                if (voice_now - time_startRecord > 60000 ) {
	                    stopRecord();// 超过指定最大录制时间自动保存
	                }
	            } else {
	                // Before any voice, stops after 60 s without a loud buffer.
	                if (voice_now - voice_time > 60000) {
	                    stopRecord();// 超过60秒没有声音自动保存
	                }
	            }
			}

			// Reached after stopRecord clears isRecording, whether it was called here or from
			// outside.
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Acts only while an AudioRecord exists, so a second call does nothing. It wraps the raw temp
	 * file as a WAV at audioPath, passes the temp file and the MP3 path to
	 * ReadingRecordManager.convertWAV2MP3, deletes the temp file after both have used it, and
	 * posts RECORD_FINISH after 500 ms.
	 */
	public void stopRecord() {
		if (null != audioRecord) {
			// Cleared first so the recording thread leaves its loop.
			isRecording = false;
			audioRecord.release();
			audioRecord = null;
			recordingThread = null;
			copyWaveFile(getTempFilename(), audioPath);
			ReadingRecordManager.convertWAV2MP3(getTempFilename(), audioTemporarySavePath);
			deleteTempFile();
			myhandler.sendEmptyMessageDelayed(MYhander.RECORD_FINISH, 500);
		}

	}
	
	/**
	 * Writes a 44-byte header sized from the raw file, then copies the raw bytes after it in
	 * recBufSize chunks.
	 */
	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
		// audio.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = frequency;
		int channels = 1;
		// 16 bits × 8000 Hz × 1 channel / 8 = 16000 bytes per second.
		long byteRate = RECORDER_BPP * frequency * channels / 8;
		byte[] data = new byte[recBufSize];

		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			totalAudioLen = in.getChannel().size();

			totalDataLen = totalAudioLen + 36;
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			int len;
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Multi-byte fields are little-endian, lowest byte first. Example: totalAudioLen 32000
	 * (0x7D00) gives 0x00, 0x7D, 0x00, 0x00 at bytes 40 to 43. Only 32-bit sizes fit.
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate,
			int channels, long byteRate) throws IOException {

		byte[] header = new byte[44];

		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt ' 子块
		header[12] = 'f';// 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16;// 'fmt '块大小
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 1 marks uncompressed PCM.
		header[20] = 1;// 格式标签
		header[21] = 0;
		header[22] = (byte) channels;// 通道数
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);// 采样率
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);// 字节率
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		header[32] = (byte) (2);// 块对齐 2 16位单声道
		header[33] = 0;
		header[34] = 16;// 采样精度
		header[35] = 0;
		// 'data' 子块
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}
	
	/**
	 * 创建录音对象
	 */
	public void createAudioRecord(){
		// The minimum buffer for this rate and encoding; the same size is handed to AudioRecord
		// and used for each read.
		recBufSize = android.media.AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, EncodingBitRate);
		audioRecord = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration,
				EncodingBitRate, recBufSize);
	}
	


	// 重置录音文件路径并创建所在目录
	public void resetAudioPath() {
		
       // The paths are fixed, so each recording overwrites the previous files; missing parent
       // directories are created.
       audioPath = PathUtils.getBBSTempPath()+"recordTemp/record.donut";
        
       audioTemporarySavePath = PathUtils.getBBSTempPath()+"MP3Temp/record.mp3";
		makeParentFile(audioPath);
		makeParentFile(audioTemporarySavePath);
	}

	/**
	 *  获取临时文件路径
	 */
	private String getTempFilename() {

		// One fixed name, so every recording reuses the same raw file.
		String	filepath = PathUtils.getTempPath() + AUDIO_RECORDER_TEMP_FILE;
			
		return filepath;
	}
	
	/**
	 *  删除原始文件
	 */
	private void deleteTempFile() {
		
		File file = new File(getTempFilename());
		file.delete();
	}
	
	public void makeParentFile(String filepath){
		File file = new File(filepath);
		// Only the parent directories are created, not the file itself.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}
	
	/**
	 * 删除录音文件
	 */
	public void deleteRecordFile(){
		// Deletes both the WAV and MP3 copies at the paths from the last resetAudioPath.
		File file = new File(audioPath);
		file.delete();
		File file1 = new File(audioTemporarySavePath);
		file1.delete();
	}
	
	public void deleteImageFile(String fileName){
		// Images are looked up by name in the imageTemp folder, the same folder saveImgAndRecord
		// uploads from.
		String filePath = PathUtils.getBBSTempPath()+"imageTemp/" + fileName;
		File file = new File(filePath);
		file.delete();
	} 
	
	public void deleteImgAndRecordFile(File root){
		
		// Deletes everything beneath root but not root itself; each directory is emptied by
		// recursion before its own delete. For a plain file listFiles returns null, so the
		// recursive call does nothing and the file is then deleted.
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files){
				if (f.isDirectory()){
					deleteImgAndRecordFile(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				}else if (f.exists()){
					deleteImgAndRecordFile(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public void deletePhotoImg(List<String> filenameList) {
		
		for (int i = 0; i < filenameList.size(); i++) {
			// Names are resolved against the photo folder; missing files are skipped.
			File file = new File(PathUtils.getPhotoPath(), filenameList.get(i));
			
			if(file.exists()){
				file.delete();
			}
			
		}
		
	}

	// 播放声音
    public MediaPlayer mediaPlayer;
	/**
	 * Plays the MP3 made by stopRecord. Any earlier player is released first so only one plays at
	 * a time.
	 */
	public void playSound() {
		String path = audioTemporarySavePath;
        if (mediaPlayer != null) {
        	Debug.v("MediaPlayer:", "release sound");
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        Debug.v("MediaPlayer:", "play sound:" + path);
        try {
            // An absolute path is opened as a file; anything else is treated as an asset name.
            if (path.startsWith("/")) {
                FileInputStream fis = new FileInputStream(path);
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
            } else {
                AssetFileDescriptor assetFileDescritor = context.getAssets().openFd(path);
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor
                        .getStartOffset(), assetFileDescritor.getLength());
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        	// On failure the player is dropped and no completion listener is set, so
        	// playSoundEnded is not called.
        	mediaPlayer = null;
        	Debug.e("MediaPlayer", "error: " + e.getMessage());
        }

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.5f, 0.5f);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                	// Posts AUDIO_FINISHED before releasing, so the callback fires on the
                	// handler's thread.
                	myhandler.sendMessage(myhandler.obtainMessage(MYhander.AUDIO_FINISHED));
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        }
    }

    public void stopSound() {
        if (mediaPlayer != null) {
        	Debug.v("MediaPlayer:", "stop sound");
        	// Posts the same AUDIO_FINISHED as natural completion, so callers see one ended event
        	// either way.
        	myhandler.sendMessage(myhandler.obtainMessage(MYhander.AUDIO_FINISHED));
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
	
	
	public int getRecordAudioDuration() {
		
        String fullpath = audioTemporarySavePath;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		retriever.setDataSource(fullpath);
		
		// The metadata duration is in milliseconds and integer division truncates, e.g. 4500 ms
		// gives 4.
		return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
	}

	
	/**
	 * Uploads each image in the background. Every success appends its URL and posts SAVEIMGING
	 * with the list size, and the handler moves on once the URL count reaches that size, uploading
	 * the recording or reporting success. With no images and hasRecord the recording is uploaded
	 * at once; with neither, no callback fires.
	 */
	public void saveImgAndRecord(List<String> fileNameList, final boolean hasRecord) {
		
		if ( fileNameList.size() > 0 ) {
			
			// A fresh list per call, so URLs from an earlier call are dropped.
			imgUrl = new ArrayList<String>();
			final int listSize = fileNameList.size(); 
			 
   
            for (int i = 0; i < fileNameList.size(); i ++) {
            	
            	String fileName = fileNameList.get(i);
            	
            	String filePath = PathUtils.getBBSTempPath() + "imageTemp/";
            	
            	fileName = filePath + fileName;
            	
            	Debug.d(fileName);
            	try {
        			// The upload name is the plain file name plus .jpg; the local file is that
        			// name under imageTemp.
        			final AVFile image = AVFile.withAbsoluteLocalPath(fileNameList.get(i) + ".jpg", fileName);
        			image.saveInBackground(new SaveCallback(){

						@Override
						public void done(AVException arg0) {
							Debug.d("file", image.getUrl() );
							String url = image.getUrl();

							// A failed save adds no URL, so the SAVEIMGING count never reaches
							// listSize and the caller hears of the failure instead.
							if (arg0 != null) {
								myhandler.sendEmptyMessage(MYhander.SAVE_FAILED);
								return;
							}
							imgUrl.add(imgUrl.size(),url);
							Message msg = new Message();
							msg.what = MYhander.SAVEIMGING;
							msg.arg1 = listSize;
							msg.obj = hasRecord;
							myhandler.sendMessage(msg);
						}
            		});
        			
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		
            }
			
		}else if (hasRecord) {
			uploadRecord();
		}
		
	}
	
	/**
	 * Uploads the MP3 at audioTemporarySavePath; on success it stores the URL and posts
	 * SAVERECORDEND, on failure SAVE_FAILED.
	 */
	private void uploadRecord() {
		try {
			final AVFile sound = AVFile.withAbsoluteLocalPath("record.mp3", audioTemporarySavePath);
			
			sound.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException arg0) {
					if (arg0 != null) {
						myhandler.sendEmptyMessage(MYhander.SAVE_FAILED);
						return;
					}
					String url = sound.getUrl();
					
					recordUrl = url;
					
					Debug.d("url" +  url);
					myhandler.sendMessage(myhandler.obtainMessage(MYhander.SAVERECORDEND));
				}
				
			});
		} catch (FileNotFoundException e) {
			
		}
	}
	
	public List<String> getImgUrl() {
		
		return imgUrl;
		
	}
	
	public String getRecordUrl() {
		return recordUrl;
	}
	
	/**
	 * Turns posted codes into callback calls on its looper thread. Only six codes have cases
	 * below; the rest reach default and are ignored.
	 */
	class MYhander extends Handler {

        public static final byte PLAY_AUDIO = 1;
        public static final byte RECORD_START = 2;
        public static final byte RECORD_FINISH = 3;
        public static final byte AUDIO_FINISHED = 4;
        public static final byte RECORD_FAILED = 5;
        public static final byte UPLOAD_ZIP_SUCCESS = 6;
        public static final byte UPLOAD_ZIP_FAILED = 7;
        public static final byte CHECK_RECORD = 8;
        public static final byte RECORD_UN_PERMISSION = 9;
        public static final byte SAVEIMGING = 10;
        public static final byte SAVERECORDEND = 11;
        public static final byte SAVE_FAILED = 12;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case RECORD_FINISH:
                    recordCallback.recordSuccessedCallBack();
                    break;
                
                case AUDIO_FINISHED:
                	recordCallback.playSoundEnded();
                	break;
                case RECORD_FAILED:
                	recordCallback.recordFailedCallBack();
                	break;
                	
                case SAVEIMGING:{
                	int args = msg.arg1;
                	// Acts only when the last image has been saved, which means the next step
                	// runs exactly once.
                	if (imgUrl.size() == args ) {	
                		// msg.obj carries the hasRecord flag from saveImgAndRecord, boxed as a
                		// Boolean.
                		boolean hasRecord = (Boolean)msg.obj;	
                		if (hasRecord) {
                			uploadRecord();
						}else{
							recordCallback.saveFileSuccess();
						}
                		Debug.d(hasRecord + "hasRecord");
                	}
                
                	break;  
                }
                case SAVERECORDEND:{
                	Debug.d("SAVERECORDEND");
                	recordCallback.saveFileSuccess();
                	break;
                }
                case SAVE_FAILED:
                	recordCallback.saveFileFailed();
                	break;
                
                default:
                    break;
            }
        }
    }
	
}
