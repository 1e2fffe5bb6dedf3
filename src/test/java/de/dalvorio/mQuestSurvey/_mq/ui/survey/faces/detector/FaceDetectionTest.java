/*
 * Feeds two bitmaps through FaceDetection with default ML Kit options under Robolectric. It checks
 * that the Delegate gets back the same image together with the bounding boxes of the faces found.
 * After each process call the main looper is idled so the delegate has been called before the
 * checks.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {

	/**
	 * Collects boxes across both calls, so the final check also requires that the first image
	 * added none.
	 */
	private final List<Rect> boxes = new ArrayList<>();
	private Bitmap detected;

	@Test
	public void processCallsDelegateWithFaces() {
		// Must run before FaceDetection is built, since ML Kit needs its init provider in place.
		Robolectric.setupContentProvider(MlKitInitProvider.class);	// a device creates it at start, Robolectric on first use
		FaceDetection.Delegate delegate = new FaceDetection.Delegate() {
			@Override
			public void onFaceDetectionFailed() {
			}

			@Override
			public void onDetectedFaces(List<? extends Face> faces, Bitmap image) {
				for (Face face : faces)
					boxes.add(face.getBoundingBox());
				detected = image;
			}
		};
		FaceDetection detection = new FaceDetection(delegate, new FaceDetectorOptions.Builder().build());

		Bitmap uniform = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		uniform.eraseColor(Color.WHITE);
		// A uniform white image has no face, yet the delegate is still called with it.
		detection.process(uniform);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(uniform, detected);
		assertEquals(0, boxes.size());

		Bitmap face = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.WHITE);
		// Fills columns 5 to 13 and rows 8 to 19 in a skin tone; Rect's right and bottom are
		// exclusive, so the expected box is (5, 8, 14, 20).
		for (int y = 8; y < 20; y++)
			for (int x = 5; x < 14; x++)
				face.setPixel(x, y, Color.rgb(224, 172, 105));
		detection.process(face);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(face, detected);
		assertEquals(List.of(new Rect(5, 8, 14, 20)), boxes);
	}
}
