/*
 * Plays short sound resources through one shared SoundPool, keyed by raw resource ID.
 * mPathSoundIDMap caches the sound ID loaded for each resource, and mPathStreamIDsMap records
 * every stream started for it so that stop, resume and volume calls reach them all. playEffect
 * plays a cached sound directly. For an unloaded sound it starts the load and queues the request,
 * and OnLoadCompletedListener plays it once the pool reports the load done. end releases the pool
 * and rebuilds all state through initData.
 */
package com.ixleria.english.donutabc.util;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ixleria.english.donutabc.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class SoundUtil {

	private static final String TAG = "SoundUtil";
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 5;
	private static final int INVALID_SOUND_ID = -1;
	private static final int INVALID_STREAM_ID = -1;

	private static SoundUtil _intance;
	/**
	 * Maps a resource ID to every stream ID that doPlayEffect started for it; entries are removed
	 * only by unloadEffect, stopSound, stopAllEffects or end.
	 */
	private ConcurrentHashMap<Integer, ArrayList<Integer>> mPathStreamIDsMap = new ConcurrentHashMap<Integer, ArrayList<Integer>>();


	private SoundPool mSoundPool;
	/**
	 * Maps a resource ID to its loaded sound ID; only successful loads are stored, so a failed
	 * load is tried again on the next request.
	 */
	private HashMap<Integer, Integer> mPathSoundIDMap = new HashMap<Integer, Integer>();
	/**
	 * Holds play requests that are waiting for their sound to load; playEffect fills it and the
	 * load listener drains it.
	 */
	private ArrayList<SoundInfoForLoadedCompleted> mEffecToPlayWhenLoadedArray = new ArrayList<SoundInfoForLoadedCompleted>();
	/**
	 * Holds the stream ID of the last sound the load listener played, or -1 after a failed load.
	 */
	private int mStreamIdSyn;


	private float mLeftVolume;
	private float mRightVolume;
	private Semaphore mSemaphore;

	public static SoundUtil getInstance() {
		if (_intance == null) {
			_intance = new SoundUtil();
		}

		return _intance;
	}

	private SoundUtil() {
		initData();
	}

	private void initData() {
		// At most 5 streams play at once; the last argument is the sample-rate converter quality.
		this.mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, 1);
		this.mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
		this.mLeftVolume = 0.5F;
		this.mRightVolume = 0.5F;
		this.mSemaphore = new Semaphore(0, true);
		Debug.printline("initData");
	}

	/**
	 * Returns the cached sound ID, or loads the resource now; returns -1 when loading fails.
	 */
	public int preloadEffect(int pPath) {
		Debug.printline("preloadEffect1 pPath:"+pPath);
		Integer soundID = this.mPathSoundIDMap.get(new Integer(pPath));
		if (soundID == null) {
			soundID = Integer.valueOf(createSoundIDFromAsset(pPath));
			if (soundID.intValue() != -1) {
				this.mPathSoundIDMap.put(new Integer(pPath), soundID);
			}
		}
		Debug.printline("preloadEffect2");
		return soundID.intValue();
	}

	/**
	 * Takes the resource ID as decimal text, so "42" selects key 42, and ignores text that is not
	 * an integer. It stops every tracked stream before unloading, so the next play loads the sound
	 * again.
	 */
	public void unloadEffect(String pPath) {
		Integer path;
		try {
			path = Integer.valueOf(pPath);
		} catch (NumberFormatException e) {
			return;
		}
		ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(path);
		if (streamIDs != null) {
			for (Integer pStreamID : streamIDs) {
				this.mSoundPool.stop(pStreamID.intValue());
			}
		}
		this.mPathStreamIDsMap.remove(path);

		Integer soundID = this.mPathSoundIDMap.get(path);
		if (soundID != null) {
			this.mSoundPool.unload(soundID.intValue());
			this.mPathSoundIDMap.remove(path);
		}
	}

	public int playSound(int pPath) {
		return playEffect(pPath, false);
	}

	/**
	 * Returns -1 when the sound cannot be loaded. For a sound that is not yet cached, the stream
	 * only starts later in the load listener, so this returns mStreamIdSyn as the last completed
	 * load left it, or 0 if no load has completed.
	 */
	public int playEffect(int pPath, boolean pLoop) {
		int streamID = -1;
		Debug.printline("playEffect");
		Integer soundID = this.mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			Debug.printline("soundID" + soundID);
			streamID = doPlayEffect(pPath, soundID.intValue(), pLoop);
		} else {
			Debug.printline("soundID null pPath " + pPath);
			soundID = preloadEffect(pPath);
			if (soundID == -1) {
				return streamID;
			}
			// Queues the request under the pool lock; the listener later finds the request by its
			// soundID.
			synchronized (this.mSoundPool) {
				this.mEffecToPlayWhenLoadedArray.add(new SoundInfoForLoadedCompleted(Integer.valueOf(pPath),
						soundID.intValue(), pLoop));
				try {
					Debug.printline(" synchronized(this.mSoundPool)");
					streamID = this.mStreamIdSyn;
				} catch (Exception e) {
					return streamID;
				}
				Debug.printline(" synchronized(this.mSoundPool)");
			}
		}
		Debug.printline("streamID:" + streamID);
		return streamID;
	}

	/**
	 * 停止 声音
	 * @param resID
	 */
	public void stopSound(int resID) {
		// Stops and forgets every tracked stream of this resource; the loaded sound stays cached
		// for replay.
		ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(resID);
		if (streamIDs != null) {
			for (Integer streanID : streamIDs) {
				stopEffect(streanID);
			}
			this.mPathStreamIDsMap.remove(Integer.valueOf(resID));

		}

	}

	public void stopEffect(int pStreamID) {
		this.mSoundPool.stop(pStreamID);
	}

	public void pauseEffect(int pStreamID) {
		this.mSoundPool.pause(pStreamID);
	}

	public void resumeEffect(int pStreamID) {
		this.mSoundPool.resume(pStreamID);
	}

	public void pauseAllEffects() {
		// autoPause pauses every active stream in the pool, but resumeAllEffects resumes only the
		// streams recorded in mPathStreamIDsMap.
		this.mSoundPool.autoPause();
	}

	public void resumeAllEffects() {
		if (this.mPathStreamIDsMap.isEmpty()) {
			return;
		}
		Iterator<Entry<Integer, ArrayList<Integer>>> iter = this.mPathStreamIDsMap.entrySet().iterator();

		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			for (Integer integer : (ArrayList<Integer>) entry.getValue()) {
				int pStreamID = integer.intValue();
				this.mSoundPool.resume(pStreamID);
			}
		}
	}

	public void stopAllEffects() {
		if (this.mPathStreamIDsMap.isEmpty()) {
			return;
		}
		Iterator<?> iter = this.mPathStreamIDsMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry) iter.next();
			for (Integer integer : entry.getValue()) {
				int pStreamID = integer.intValue();
				this.mSoundPool.stop(pStreamID);
			}
		}
		// Clears only the stream records; cached sound IDs are kept.
		this.mPathStreamIDsMap.clear();
	}

	public float getEffectsVolume() {
		// setEffectsVolume always sets both channels to the same value, so the average equals that
		// value, which is 0.5 by default.
		return (this.mLeftVolume + this.mRightVolume) / 2.0F;
	}

	/**
	 * Clamps the value to the range 0 to 1, so 1.4 becomes 1.0, then applies it to every tracked
	 * stream; later plays pick it up in doPlayEffect.
	 */
	public void setEffectsVolume(float pVolume) {
		if (pVolume < 0.0F) {
			pVolume = 0.0F;
		}
		if (pVolume > 1.0F) {
			pVolume = 1.0F;
		}
		this.mLeftVolume = (this.mRightVolume = pVolume);

		if (this.mPathStreamIDsMap.isEmpty()) {
			return;
		}
		Iterator<Entry<Integer, ArrayList<Integer>>> iter = this.mPathStreamIDsMap.entrySet().iterator();

		while (iter.hasNext()) {
			Entry<Integer, ArrayList<Integer>> entry = (Entry<Integer, ArrayList<Integer>>) iter.next();
			for (Integer integer : entry.getValue()) {
				int pStreamID = integer.intValue();
				this.mSoundPool.setVolume(pStreamID, this.mLeftVolume, this.mRightVolume);
			}
		}
	}

	/**
	 * Sound IDs from the released pool are no longer valid, so every map and the queue are cleared
	 * before initData builds a new pool and listener.
	 */
	public void end() {
		this.mSoundPool.release();
		this.mPathStreamIDsMap.clear();
		this.mPathSoundIDMap.clear();
		this.mEffecToPlayWhenLoadedArray.clear();
		this.mLeftVolume = 0.5F;
		this.mRightVolume = 0.5F;
		initData();
	}

	/**
	 * Both an exception and a returned 0 are reported as -1, the value that callers test for
	 * failure.
	 */
	public int createSoundIDFromAsset(int resID) {
		int soundID = -1;
		Debug.printline("createSoundIDFromAsset1 resID:"+resID);
		try {
			soundID = this.mSoundPool.load(App.ctx, resID,  1);
			Debug.printline("this.mSoundPool.load + soundID:"+soundID);
		} catch (Exception e) {
			Debug.e(TAG, "error: " + e.getMessage());
		}
		if (soundID == 0) {
			soundID = -1;
		}
		Debug.printline("createSoundIDFromAsset");
		return soundID;
	}

	private int doPlayEffect(int pPath, int soundId, boolean pLoop) {
		Debug.printline("doPlayEffect");
		// A loop count of -1 repeats until the stream is stopped, and 0 plays once.
		int streamID = this.mSoundPool.play(soundId, this.mLeftVolume, this.mRightVolume, SOUND_PRIORITY, pLoop ? -1
				: 0, SOUND_RATE);

		ArrayList<Integer> streamIDs = (ArrayList<Integer>) this.mPathStreamIDsMap.get(pPath);
		if (streamIDs == null) {
			streamIDs = new ArrayList<Integer>();
			this.mPathStreamIDsMap.put(pPath, streamIDs);
		}
		streamIDs.add(streamID);

		return streamID;
	}

	/**
	 * Describes a queued play request: its resource ID, the sound ID the pool will report on load,
	 * and the loop flag.
	 */
	public class SoundInfoForLoadedCompleted {
		public Integer path;
		public int soundID;
		public boolean isLoop;

		public SoundInfoForLoadedCompleted(Integer path, int soundId, boolean isLoop) {
			this.path = path;
			this.soundID = soundId;
			this.isLoop = isLoop;
		}
	}

	public class OnLoadCompletedListener implements
			android.media.SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			Debug.printline("sampleId1:"+sampleId);
			// Status 0 means success. The first queued request whose soundID equals sampleId is
			// played and removed, and nothing happens if none matches. On any other status the
			// request stays queued and mStreamIdSyn becomes -1.
			if (status == 0) {
				Debug.printline("sampleId2"+sampleId);
				Iterator iterator = mEffecToPlayWhenLoadedArray.iterator();
				SoundInfoForLoadedCompleted info;
				do {
					if (!iterator.hasNext())
						return;
					info = (SoundInfoForLoadedCompleted) iterator.next();
				} while (sampleId != info.soundID);
				mStreamIdSyn = doPlayEffect(info.path, info.soundID, info.isLoop);
				Debug.printline("mStreamIdSyn:"+mStreamIdSyn);
				mEffecToPlayWhenLoadedArray.remove(info);
			} else {
				mStreamIdSyn = -1;
			}

		}

	}
}
