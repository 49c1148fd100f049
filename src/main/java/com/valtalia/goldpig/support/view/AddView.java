/*
 * A plain View subclass whose three constructors only pass through to View, adding no drawing or
 * behavior of its own.
 */
package com.valtalia.goldpig.support.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class AddView extends View {

    public AddView(Context context) {
        super(context);
    }

    public AddView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
