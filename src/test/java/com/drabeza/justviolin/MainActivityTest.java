/*
 * Robolectric tests that start MainActivity and check its layout, its note playback, its
 * load-error toast and its Info dialog. Touches are built as MotionEvents at the centres of a
 * 4-by-7 grid over the image view. The tests count playbacks through the SoundPool shadow, and a
 * custom shadow records stopped stream ids in a static list that all tests share. Every test calls
 * start() first, because the helpers read the activity field.
 */
package com.drabeza.justviolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.sound.SoundSample;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityTest.StopRecordingSoundPool.class)
public class MainActivityTest {

	/** Records the streams that the app stops. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so stops from earlier tests stay in the list until a test clears it.
		 */
		static List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamId) {
			// Only records the id and does not call the superclass.
			stopped.add(streamId);
		}
	}

	private MainActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks queued on the main looper during setup, so the assertions see their
		// results.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsTheScreen() throws Exception {
		start();
		View map = activity.findViewById(R.id.map), image = activity.findViewById(R.id.image);
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		assertEquals(map.getWidth(), image.getWidth());
		assertEquals(map.getHeight(), image.getHeight());
		// Relies on the third child of the map's parent being the Info button.
		assertEquals("Info", ((Button) ((ViewGroup) map.getParent()).getChildAt(2)).getText().toString());
		assertNotNull(activity.mapBitmap);
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// Throws FileNotFoundException if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private float[] cell(int index) {
		View image = activity.findViewById(R.id.image);
		// Index i is column i % 4 and row i / 4. For i = 6 on a 400 by 700 image, that gives
		// column 2 and row 1, so the point is x = 2.5 * 400 / 4 = 250 and y = 1.5 * 700 / 7 = 150.
		return new float[] {(index % 4 + .5f) * image.getWidth() / 4, (index / 4 + .5f) * image.getHeight() / 7};
	}

	/** Sends one event to the image; pointer i has id i and stands at points[i]. */
	private void touch(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// The event has zero times, zero meta state, button state, device, edge flags, source and
		// flags, and a precision of 1.
		activity.findViewById(R.id.image).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private ShadowSoundPool pool() {
		// Because of the Config annotation, the shadow returned here is a StopRecordingSoundPool.
		return Shadow.extract(activity.soundPool);
	}

	private int plays(int resId) {
		// Counts every playback of the resource since the activity started.
		return pool().getResourcePlaybacks(resId).size();
	}

	@Test
	public void touchingACellPlaysItsNote() {
		start();
		touch(MotionEvent.ACTION_DOWN, cell(0));
		touch(MotionEvent.ACTION_UP, cell(0));
		// Cell 27 is the last cell, at the bottom right, while cell 0 is at the top left.
		touch(MotionEvent.ACTION_DOWN, cell(27));
		assertEquals(1, plays(R.raw.d7));
		assertEquals(1, plays(R.raw.f1));
	}

	@Test
	public void notesStartOncePerTouchAndOneSoundsAtATime() {
		start();
		float[] a = cell(5), b = cell(10);
		touch(MotionEvent.ACTION_DOWN, a);
		touch(MotionEvent.ACTION_MOVE, new float[] {a[0] + 3, a[1] + 3});
		assertEquals("a move inside the cell plays no more", 1, plays(R.raw.g6));
		// Clears the list so that only the stop caused by the next move is checked.
		StopRecordingSoundPool.stopped.clear();
		touch(MotionEvent.ACTION_MOVE, b);
		assertEquals(1, plays(R.raw.d5));
		// Compares the stops with SoundSample.lastStreamId as it stands after the move.
		assertEquals("the earlier stream stops", List.of(SoundSample.lastStreamId), StopRecordingSoundPool.stopped);
		touch(MotionEvent.ACTION_UP, b);
		touch(MotionEvent.ACTION_DOWN, b);
		assertEquals("touching again plays again", 2, plays(R.raw.d5));
		// The index bits mark pointer 1 as the one going down at a, while pointer 0 stays at b.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, b, a);
		assertEquals("a second finger plays its note", 2, plays(R.raw.g6));
		assertEquals("the held note does not start again", 2, plays(R.raw.d5));
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, b, a);
		touch(MotionEvent.ACTION_UP, b);
		// (-5, -5) lies above and to the left of the image.
		touch(MotionEvent.ACTION_DOWN, new float[] {-5, -5});
		for (SoundSample sample : activity.samples) {
			assertFalse("outside every cell nothing plays", sample.playing);
		}
	}

	@Test
	public void onlyAFailedLoadShowsTheError() {
		start();
		// A successful load must not show a toast.
		pool().notifyResourceLoaded(R.raw.c4, true);
		assertNull(ShadowToast.getTextOfLatestToast());
		pool().notifyResourceLoaded(R.raw.c4, false);
		assertEquals("Error loading sound samples!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInfoButtonOpensTheAbout() {
		start();
		((ViewGroup) activity.findViewById(R.id.map).getParent()).getChildAt(2).performClick();
		// Takes the most recent alert dialog, which the click should have opened.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		ShadowAlertDialog dialog = shadowOf(alert);
		assertEquals(activity.getString(R.string.app_name), dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.about_msg), dialog.getMessage().toString());
	}
}
