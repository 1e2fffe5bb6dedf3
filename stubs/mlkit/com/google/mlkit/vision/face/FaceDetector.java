/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection is not served by Maven
 * Central): only what the app calls. Its rule: the background is the colour of the top-left pixel;
 * a bitmap with other pixels holds one face, bounded by the box around all of them; a uniform bitmap
 * holds none.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

	public Task<List<Face>> process(InputImage image) {
		Bitmap bitmap = image.getBitmapInternal();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Rect box = null;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (pixels[y * w + x] != pixels[0]) {
					if (box == null)
						box = new Rect(x, y, x + 1, y + 1);
					else
						box.union(x, y, x + 1, y + 1);
				}
		List<Face> faces = new ArrayList<>();
		if (box != null)
			faces.add(new Face(box));
		return Tasks.forResult(faces);
	}
}
