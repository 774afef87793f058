/*
 * Plays note samples when fingers touch colored regions, using the pixel color of a map image
 * under each touch to pick the sample. onCreate loads 28 samples into one SoundPool, copies the
 * map into a bitmap after layout and listens for touches on the visible image. onTouch keeps a
 * table of pointer positions current, then checks each sample for any pointer on its color.
 * Starting a new note stops the stream started before it. Touch coordinates from the image view
 * are used directly as map bitmap pixels, so both views need matching geometry.
 */
package com.drabeza.justviolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.Toast;

import app.sound.SoundSample;

public class MainActivity extends Activity implements OnTouchListener {

	public SoundPool soundPool;
	public SoundSample[] samples;
	/**
	 * Keyed by pointer id; holds only pointers that are currently down.
	 */
	public SparseArray<PointF> touchPoints;
	public boolean touchingSample;
	/**
	 * Null until the posted runnable runs; touches before then hit the catch below and match no
	 * sample.
	 */
	public Bitmap mapBitmap;
	public int actionIndex;
	public int pointerId;
	public int lastAction;
	public int pixelColor;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // At most 8 streams play at once on the music stream.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        
        // each note is triggered by touching its color on the map image
        samples = new SoundSample[28];
        // Each color is opaque ARGB and must equal the map pixel exactly; a pixel matching no
        // entry plays nothing.
        samples[0] = new SoundSample(soundPool, soundPool.load(this, R.raw.d7, 1), 0xffe30c0c);
        samples[1] = new SoundSample(soundPool, soundPool.load(this, R.raw.a7, 1), 0xffd9d32e);  
        samples[2] = new SoundSample(soundPool, soundPool.load(this, R.raw.e7, 1), 0xff2258e3);
        samples[3] = new SoundSample(soundPool, soundPool.load(this, R.raw.b7, 1), 0xff70edcb);
        samples[4] = new SoundSample(soundPool, soundPool.load(this, R.raw.c6, 1), 0xff524cb8);
        samples[5] = new SoundSample(soundPool, soundPool.load(this, R.raw.g6, 1), 0xff9380db);
        samples[6] = new SoundSample(soundPool, soundPool.load(this, R.raw.e6, 1), 0xff4fb381);
        samples[7] = new SoundSample(soundPool, soundPool.load(this, R.raw.b6, 1), 0xff4148d4);
        samples[8] = new SoundSample(soundPool, soundPool.load(this, R.raw.c5, 1), 0xffc344c8);
        samples[9] = new SoundSample(soundPool, soundPool.load(this, R.raw.g5, 1), 0xff227e38);
        samples[10] = new SoundSample(soundPool, soundPool.load(this, R.raw.d5, 1), 0xffabed91);
        samples[11] = new SoundSample(soundPool, soundPool.load(this, R.raw.a5, 1), 0xff4f9862);
        samples[12] = new SoundSample(soundPool, soundPool.load(this, R.raw.b4, 1), 0xff4f9da4);
        samples[13] = new SoundSample(soundPool, soundPool.load(this, R.raw.f4, 1), 0xff706831);
        samples[14] = new SoundSample(soundPool, soundPool.load(this, R.raw.c4, 1), 0xffb636cd);
        samples[15] = new SoundSample(soundPool, soundPool.load(this, R.raw.g4, 1), 0xfff1e459);
        samples[16] = new SoundSample(soundPool, soundPool.load(this, R.raw.b3, 1), 0xffbecd8f);
        samples[17] = new SoundSample(soundPool, soundPool.load(this, R.raw.f3, 1), 0xffababf1);
        samples[18] = new SoundSample(soundPool, soundPool.load(this, R.raw.c3, 1), 0xff92f1d7);
        samples[19] = new SoundSample(soundPool, soundPool.load(this, R.raw.g3, 1), 0xff5992f1);
        samples[20] = new SoundSample(soundPool, soundPool.load(this, R.raw.a2, 1), 0xff87a726);
        samples[21] = new SoundSample(soundPool, soundPool.load(this, R.raw.e2, 1), 0xffc394d5);
        samples[22] = new SoundSample(soundPool, soundPool.load(this, R.raw.b2, 1), 0xffb1a540);
        samples[23] = new SoundSample(soundPool, soundPool.load(this, R.raw.f2, 1), 0xff97e399);
        samples[24] = new SoundSample(soundPool, soundPool.load(this, R.raw.a1, 1), 0xff8fbbcb);
        samples[25] = new SoundSample(soundPool, soundPool.load(this, R.raw.e1, 1), 0xffe322cf);
        samples[26] = new SoundSample(soundPool, soundPool.load(this, R.raw.b1, 1), 0xffffe721);
        samples[27] = new SoundSample(soundPool, soundPool.load(this, R.raw.f1, 1), 0xff03c308);
        
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Status 0 means success; each failed sample shows its own toast.
				if(status != 0) {
					Toast.makeText(MainActivity.this, "Error loading sound samples!", Toast.LENGTH_LONG).show();
				}
			}
        });
                
        final ImageView mapView = findViewById(R.id.map);
		// Without the drawing cache, getDrawingCache returns no bitmap to copy.
		mapView.setDrawingCacheEnabled(true);
		
		ImageView imageView = findViewById(R.id.image);
		if (imageView != null) {
			imageView.setOnTouchListener(this);
		}
		
		// Posting defers the copy until after layout, when the view has a size and a rendered
		// cache.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mapBitmap = Bitmap.createBitmap(mapView.getDrawingCache());						
			}
		});
				
		touchPoints = new SparseArray<PointF>();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool holds the loaded samples; a recreated activity loads its own.
		soundPool.release();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The action index only names the changed pointer for down and up actions; MOVE updates
		// every pointer in the loop below.
		actionIndex = event.getActionIndex();
		pointerId = event.getPointerId(actionIndex);
		lastAction = event.getActionMasked();

		switch (lastAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			PointF f = new PointF();
			f.x = event.getX(actionIndex);
			f.y = event.getY(actionIndex);
			touchPoints.put(pointerId, f);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			for (int i = 0; i < event.getPointerCount(); i++) {
				// A pointer whose down event was never recorded has no entry and is skipped.
				PointF point = touchPoints.get(event.getPointerId(i));
				if (point != null) {
					point.x = event.getX(i);
					point.y = event.getY(i);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Removing the lifted pointer first means the scan below no longer counts it; after
			// ACTION_UP the table is empty and every sample's playing flag resets.
			touchPoints.remove(pointerId);
			break;
		}
		}
		
		// The playing flag latches one start per touch: a finger moving inside the d7 region plays
		// it on the first event, then skips while playing is true; leaving and re-entering plays
		// it again.
		for (SoundSample sample : samples) {
			touchingSample = false;
			for (int i = 0, size = touchPoints.size(); i < size; i++) {
				PointF point = touchPoints.valueAt(i);					
				try {
					// Coordinates outside the bitmap throw and become transparent, which no opaque
					// sample color equals.
					pixelColor = mapBitmap.getPixel((int)point.x, (int)point.y);
				} catch(Exception e) {
					pixelColor = Color.TRANSPARENT;
				}				
				if(sample.color == pixelColor) {
					if(!sample.playing) {
						// The stopped stream may belong to a different sample, so a new note cuts
						// off the previous one.
						if(SoundSample.lastStreamId != -1) {
							sample.soundPool.stop(SoundSample.lastStreamId);
						}
						SoundSample.lastStreamId = sample.soundPool.play(sample.soundId, 1, 1, 0, 0, 1);
						sample.playing = true;
					}
					touchingSample = true;
				}				
				if(touchingSample) {
					break;
				} 
			}
			if(!touchingSample) {
				sample.playing = false;
			}
		}
		
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}	

    /**
     * Shows an about dialog with the app name, about message and launcher icon.
     */
    public void showInfo(View view) {
    	AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getResources().getString(R.string.about_msg));		
		alert.setIcon(R.drawable.ic_launcher);		
		alert.show();
    }
    
}
