/*
 * Loads the game's short sounds into one shared SoundPool and plays them by index. The pool and
 * its load ids are static, so initSounds must run before playSound has any effect, and later calls
 * to initSounds reuse the first pool.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the game's short sounds by index: 1 bomb explodes, 2 start, 3 button, 4 hand shown,
 * 5 round bell, 6 bomb used, 7 item box opens, 8 no hand, 9 match won, 10 match lost.
 */
public class SoundManager {
	/**
	 * Index 0 is a placeholder: loading starts at 1, so mSoundIds[0] is never filled by a load.
	 */
	private static final int[] Sounds = { 0, R.raw.blast, R.raw.start_bell_low, R.raw.boing, R.raw.punch,
		R.raw.bell_low, R.raw.punch2, R.raw.box_open, R.raw.error_bell, R.raw.cheer_low, R.raw.failed };

	private static SoundManager mInstance = null;
	private static SoundPool mSoundPool = null;
	private static int[] mSoundIds = new int[Sounds.length];

	public static synchronized SoundManager getInstance() {
		if (mInstance == null)
			mInstance = new SoundManager();
		return mInstance;
	}

	/** Loads every sound once; later calls keep the loaded pool. */
	public void initSounds(Context context) {
		if (mSoundPool != null)
			return;
		// At most four sounds play at once.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 1; i < Sounds.length; i++) {
			mSoundIds[i] = mSoundPool.load(context, Sounds[i], 1);
		}
	}

	/** Plays sound index at rate (1.0 normal); does nothing before initSounds. */
	public static void playSound(int index, float rate) {
		if (mSoundPool != null)
			mSoundPool.play(mSoundIds[index], 1.0f, 1.0f, 1, 0, rate);
	}
}
