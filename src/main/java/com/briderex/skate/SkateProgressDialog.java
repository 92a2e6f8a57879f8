/*
 * Shows a blocking progress popup styled with SkateDialog and built from the skate_progress_bar
 * layout. The show overloads fill in defaults and meet in the six-argument version, which builds
 * the dialog, stores the message in a static field and shows it. Sizing, text and animation are
 * applied in onWindowFocusChanged, once the window's views exist, scaled by
 * SkateActivity.sActivity's screen scale, so that activity must be set before any dialog is shown.
 */
package com.briderex.skate;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briderex.endlessskater.R;

public class SkateProgressDialog extends Dialog
{
    /**
     * Static, so it holds the message from the most recent show call; any open dialog picks that
     * text up on its next focus change.
     */
    static CharSequence mMessage;
    // Started once: the window's focus can change many times while the dialog shows.
    private ObjectAnimator mTransY;

    /**
     * Display a progress dialog.
     * <p>
     * The dialog can not be canceled by pressing the back key.
     */
    public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message) 
    {
        return show(context, title, message, false);
    }

    /**
     * Display a progress dialog.
     * <p>
     * The dialog can not be canceled by pressing the back key.
     */
    public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
    {
        // Sets cancelable to false and the cancel listener to null by default.
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Display a progress dialog.
     */
    public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
    {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Display a progress dialog.
     */
    public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
    {
        SkateProgressDialog dialog = new SkateProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.skate_progress_bar, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stored before show so the focus change that follows can put it into dlg_text.
        mMessage = message;
        dialog.show();

        return dialog;
    }

    public SkateProgressDialog(Context context)
    {
        super(context, R.style.SkateDialog);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        FrameLayout dialogParent = (FrameLayout) findViewById(R.id.dlg_parent);
        // The frame is 640 by 800 units, scaled per axis; for example, scales of 1.5 and 1.25 give
        // 960 by 1000 pixels. The body below is 512 units square.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(640 * SkateActivity.sActivity.getScreenScaleX()), (int)(800 * SkateActivity.sActivity.getScreenScaleY()), Gravity.CENTER);
        dialogParent.setLayoutParams(params);

        TextView text = (TextView) findViewById(R.id.dlg_text);
        text.setText(mMessage);

        FrameLayout dialogBody = (FrameLayout) findViewById(R.id.dlg_bg);
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams((int)(512 * SkateActivity.sActivity.getScreenScaleX()), (int)(512 * SkateActivity.sActivity.getScreenScaleY()), Gravity.CENTER);
        dialogBody.setLayoutParams(bodyParams);

        // The body's background must be an AnimationDrawable, and this cast sits outside the try,
        // so any other drawable throws here. The animation restarts on every focus change.
        AnimationDrawable frameAnimation = (AnimationDrawable) dialogBody.getBackground();
        frameAnimation.start();

        try
        {
            if (mTransY == null)
            {
                // Bounces the body between -100 and +25 scaled units, one second each way,
                // reversing without end.
                mTransY = ObjectAnimator.ofFloat(dialogBody, "translationY", -100.f * SkateActivity.sActivity.getScreenScaleY(), 25.f * SkateActivity.sActivity.getScreenScaleY());
                mTransY.setRepeatCount(ObjectAnimator.INFINITE);
                mTransY.setRepeatMode(ObjectAnimator.REVERSE);
                mTransY.setDuration(1000);
                mTransY.start();
            }
        }
        catch (NoClassDefFoundError | Exception e)
        {
            // Skip the animation if ObjectAnimator can't be used.
        }
    }
}
