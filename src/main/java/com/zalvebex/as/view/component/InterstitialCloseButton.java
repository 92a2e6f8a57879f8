/*
 * A square "X" button that sizes, pads and positions itself in the top-right corner of its parent
 * when constructed, so callers only create it and add it to a RelativeLayout.
 */
package com.zalvebex.as.view.component;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalvebex.as.utils.DisplayUtils;

/**
 * Represents widget for processing instrument click e.g. "close".
 */
public final class InterstitialCloseButton extends Button {

    // current size of the button;
    private int size = DisplayUtils.convertToDip(super.getContext(), 40);

    // padding between button borders and his content;
    private int padding = DisplayUtils.convertToDip(super.getContext(), 2);

    /**
     * Field initializers run after super(context) returns, so size and padding are already
     * computed from the context by the time configure reads them.
     */
    public InterstitialCloseButton(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setWidth(size);
        setHeight(size);
        setText("X");
        setGravity(Gravity.CENTER);
        setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(param);
    }
}
