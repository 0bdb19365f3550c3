/*
 * Stand-in for the cocos2d-x engine's GL view, not the engine: no renderer is set, so no GL
 * thread runs, and queueEvent runs each event at once in its place.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public void queueEvent(Runnable event) {
		// Runs on the caller's thread, where GLSurfaceView would queue it for its GL thread.
		event.run();
	}
}
