/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection is not served by Maven
 * Central): only what the app calls. Its rule: the background is the colour of the top-left pixel;
 * a bitmap with other pixels holds one face, bounded by the box around all of them; a uniform bitmap
 * holds none.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {

	public static FaceDetector getClient(FaceDetectorOptions options) {
		return new FaceDetector();
	}
}
