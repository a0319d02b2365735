package com.talvovex.common;

import java.util.HashMap;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvovex.KidConnectsAnimals.R;

/**
 * Game sounds on a SoundPool: 1..26 are the numbers (raw num1..num26), 27..52 the letters
 * (raw char1..char26) and 53 the finish sound. They play on the music stream, whose volume the
 * game screen hands to the volume keys.
 */
public class SoundManager {
	private static SoundManager instance;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;
	private static Context mContext;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	public static void initSounds(Context theContext) {
		mContext = theContext;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
	}

	public static void loadSounds() {
		Resources res = mContext.getResources();
		String packageName = mContext.getPackageName();
		for (int i = 1; i <= 26; i++) {
			soundPoolMap.put(i, soundPool.load(mContext, res.getIdentifier("num" + i, "raw", packageName), 1));
			soundPoolMap.put(i + 26, soundPool.load(mContext, res.getIdentifier("char" + i, "raw", packageName), 1));
		}
		soundPoolMap.put(53, soundPool.load(mContext, R.raw.finish, 1));
	}

	public static void playSound(int index) {
		soundPool.play(soundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
	}

	public static void cleanup() {
		soundPool.release();
		soundPool = null;
		soundPoolMap.clear();
		mContext = null;
	}
}
