/*
 * Runs ML Kit face detection on bitmaps and reports each outcome to a weakly held delegate. One
 * detector client, built from the constructor options, serves every process call. The task's
 * listeners run on the main thread and pass back either the found faces with the same bitmap, or a
 * failure.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces.detector

import android.graphics.Bitmap
import android.util.Log

import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.lang.ref.WeakReference

class FaceDetection(delegate: Delegate, detectorOptions: FaceDetectorOptions) {

	interface Delegate {
		fun onFaceDetectionFailed()
		fun onDetectedFaces(faces: List<Face>, image: Bitmap)
	}

	private val faceDetector: FaceDetector = com.google.mlkit.vision.face.FaceDetection.getClient(detectorOptions)
	/**
	 * Held weakly so a pending detection does not keep the delegate alive; if it has been
	 * collected, the result is dropped without a callback.
	 */
	private val delegateRef = WeakReference(delegate)

	fun process(image: Bitmap) {
		// Rotation 0 means the bitmap is analysed as given, so face bounds refer to its own
		// pixels.
		val inputImage = InputImage.fromBitmap(image, 0)
		val resultDetection = faceDetector.process(inputImage)
		resultDetection
			.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { faces ->
				Log.i("MQ", "detected ${faces.size} faces(s).")
				delegateRef.get()?.onDetectedFaces(faces, image)
			}
			.addOnFailureListener(TaskExecutors.MAIN_THREAD) { ex ->
				Log.e("MQ", "error detecting faces: ${ex.localizedMessage}")
				delegateRef.get()?.onFaceDetectionFailed()

			}
	}
}
