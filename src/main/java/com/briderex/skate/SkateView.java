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
		int index = event.getActionIndex();
		SkateJNILib.touch(event.getPointerId(index), event.getActionMasked(), event.getX(index), event.getY(index),
				event.isFromSource(InputDevice.SOURCE_MOUSE));
		return true;
	}

	class Renderer implements GLSurfaceView.Renderer
	{
		private boolean mInitialized = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			if (mInitialized)
			{
				SkateJNILib.resize(width, height);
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
				item.process();
			}
			SkateJNILib.step();
		}
	}
}
