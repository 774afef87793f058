package app.sound;

import android.media.SoundPool;

public class SoundSample {
	public int soundId;
	public SoundPool soundPool;
	public int color;
	/**
	 * True while some pointer rests on this sample's color, so the note starts only once per
	 * touch.
	 */
	public boolean playing;
	// stream of the note that was started last, -1 if none
	public static int lastStreamId = -1;
	
	public SoundSample(SoundPool pool, int sound, int color) {
		this.soundPool = pool;
		this.soundId = sound;
		this.color = color;
		this.playing = false;
	}
}
