/*
 * GL surface view that forwards touches to the native engine and renders through its inner
 * renderer. The renderer initializes the engine on the first size report and later either
 * re-initializes it for a new surface or only resizes it. Each frame first drains the activity's
 * work queue and then steps the engine.
 */
package com.briderex.skate;

import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.briderex.sys.Utility;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkateView extends GLSurfaceView
{
	final SkateActivity mActivity;
	final Renderer mRenderer = new Renderer();

	public SkateView(SkateActivity activity)
	{
		super(activity);
		mActivity = activity;
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A move carries every finger's position; the other actions only the finger that changed.
		boolean move = event.getActionMasked() == MotionEvent.ACTION_MOVE;
		// Example: a second finger going down has action index 1, so only pointer 1 is sent; a
		// move with three fingers sends indices 0 to 2.
		int first = move ? 0 : event.getActionIndex();
		int last = move ? event.getPointerCount() - 1 : first;
		for (int index = first; index <= last; index++)
		{
			SkateJNILib.touch(event.getPointerId(index), event.getActionMasked(), event.getX(index), event.getY(index),
					event.isFromSource(InputDevice.SOURCE_MOUSE));
		}
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}

	class Renderer implements GLSurfaceView.Renderer
	{
		private boolean mInitialized = false;
		private boolean mNewSurface = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Only marks the surface as new; the engine call waits for onSurfaceChanged, which
			// follows with the size.
			mNewSurface = true;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Read and cleared together, so a later size change on the same surface only resizes.
			boolean newSurface = mNewSurface;
			mNewSurface = false;
			if (mInitialized)
			{
				// A surface created again has lost the engine's GL objects.
				if (newSurface)
				{
					SkateJNILib.reinit(mActivity, width, height);
				}
				else
				{
					SkateJNILib.resize(width, height);
				}
				return;
			}
			mInitialized = true;
			SkateJNILib.init(mActivity, width, height, false, mActivity.getFilesDir().getAbsolutePath(),
					Utility.getExpansionPath(mActivity.getPackageName()), "", "", System.currentTimeMillis(), 0);
		}

		public void onDrawFrame(GL10 gl)
		{
			ProcessingInterface item;
			while ((item = SkateActivity.processingQueue.poll()) != null)
			{
				// Queued work runs on the GL thread before the step, so its effects land in this
				// frame.
				item.process();
			}
			SkateJNILib.step();
		}
	}
}
