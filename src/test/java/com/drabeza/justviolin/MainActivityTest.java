package com.drabeza.justviolin;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private MainActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsTheScreen() throws Exception {
		start();
		View map = activity.findViewById(R.id.map), image = activity.findViewById(R.id.image);
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		assertEquals(map.getWidth(), image.getWidth());
		assertEquals(map.getHeight(), image.getHeight());
		assertEquals("Info", ((Button) ((ViewGroup) map.getParent()).getChildAt(2)).getText().toString());
		assertNotNull(activity.mapBitmap);
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
