/*
 * Builds a rounded, translucent black pill that shows the word "Buffering" followed by three white
 * dots, all created in code. Both constructors call buildLayout, which creates the text and the
 * dot views. The dots animate only while the view is attached: onAttachedToWindow gives each dot
 * its own shrink-and-fade animation, and onDetachedFromWindow clears those animations.
 */
package com.zalvebex.u1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UnityAdsBufferingView extends LinearLayout {

	private TextView bufferingText = null;
	private ImageView firstDot = null;
	private ImageView secondDot = null;
	private ImageView thirdDot = null;

	public UnityAdsBufferingView(Context context) {
		super(context);
		buildLayout();
	}

	public UnityAdsBufferingView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		buildLayout();
	}

	private void buildLayout() {

		this.setOrientation(HORIZONTAL);
		// Padding, margins and sizes here are raw pixels, so they do not scale with screen
		// density.
		this.setPadding(10, 8, 10, 10);

		float cornerRadius = 12;

		bufferingText = new TextView(getContext());
		bufferingText.setTextColor(Color.WHITE);
		bufferingText.setText("Buffering");
		// The text and dots get fixed ids 10000 to 10003, set by hand rather than taken from
		// resources.
		bufferingText.setId(10000);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(bufferingText, textParams);

		// The eight radii are one x,y pair per corner, giving all four corners a 12-pixel
		// rounding. With no inner rectangle the shape is solid.
		ShapeDrawable outerRect = new ShapeDrawable(new RoundRectShape(new float[] { cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, null));
		// An alpha of 0x88 (136 of 255) is about 53 percent opaque black.
		outerRect.getPaint().setColor(0x88000000);
		outerRect.getPaint().setStyle(Paint.Style.FILL);

		this.setBackgroundDrawable(outerRect);

		LinearLayout dotsLayout = new LinearLayout(this.getContext());
		dotsLayout.setOrientation(HORIZONTAL);

		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// All three dots share this params object, so each gets the same 3-pixel left gap.
		dotParams.leftMargin = 3;

		firstDot = createDot(10001);
		secondDot = createDot(10002);
		thirdDot = createDot(10003);

		dotsLayout.addView(firstDot, dotParams);
		dotsLayout.addView(secondDot, dotParams);
		dotsLayout.addView(thirdDot, dotParams);

		LinearLayout.LayoutParams dotsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Shifts the dot row 3 pixels right and 9 pixels down from where the text ends.
		dotsLayoutParams.setMargins(3, 9, 0, 0);

		this.addView(dotsLayout, dotsLayoutParams);
	}

	/**
	 * Makes a new set on each call so each dot owns its animation. Scale and fade each run 800 ms,
	 * repeat forever and reverse, so a dot shrinks and fades to nothing, then returns, for a 1600
	 * ms cycle. The scale pivots at pixel (8, 8), the dot's centre.
	 */
	private static AnimationSet createPulseAnimation() {
		AnimationSet animationSet = new AnimationSet(false);

		Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 8, 8);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(800);

		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setRepeatCount(Animation.INFINITE);
		fadeOutAnimation.setRepeatMode(Animation.REVERSE);
		fadeOutAnimation.setFillBefore(true);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setDuration(800);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(fadeOutAnimation);
		return animationSet;
	}

	private ImageView createDot(int id) {
		// A radius-8 circle centred at (8, 8) spans pixels 0 to 16, which is why the bitmap is 17
		// pixels square. ARGB_4444 keeps the area outside the circle transparent.
		Bitmap bitmap = Bitmap.createBitmap(17, 17, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(8, 8, 8, paint);

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		imageView.setId(id);

		return imageView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (firstDot != null)
			firstDot.setAnimation(createPulseAnimation());
		if (secondDot != null)
			secondDot.setAnimation(createPulseAnimation());
		if (thirdDot != null)
			thirdDot.setAnimation(createPulseAnimation());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (firstDot != null)
			firstDot.clearAnimation();
		if (secondDot != null)
			secondDot.clearAnimation();
		if (thirdDot != null)
			thirdDot.clearAnimation();
	}
}
