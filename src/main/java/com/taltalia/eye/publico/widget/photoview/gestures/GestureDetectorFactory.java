/*
 * Builds the gesture detector that suits the running Android API level and attaches the given
 * listener before returning it.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static GestureDetector create(Context context, OnGestureListener listener) {
		GestureDetector gestureDetector;
		int api = Build.VERSION.SDK_INT;
		// API 1 to 4 gets the Cupcake detector, 5 to 7 Eclair, and 8 and above Froyo, so API 7
		// gets Eclair.
		if (api < 5) {
			gestureDetector = new CupcakeGestureDetector(context);
		} else if (api < 8) {
			gestureDetector = new EclairGestureDetector(context);
		} else {
			gestureDetector = new FroyoGestureDetector(context);
		}
		gestureDetector.setOnGestureListener(listener);//添加OnGestureListener监听
		return gestureDetector;
	}

}
