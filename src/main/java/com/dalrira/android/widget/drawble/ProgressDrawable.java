package com.dalrira.android.widget.drawble;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Base of the progress drawables: a progress value out of a maximum, drawn with stroke colours
 * and size, optionally animated towards its target.
 */
public abstract class ProgressDrawable extends Drawable implements Animatable {

    public abstract float getMax();

    public abstract float getProgress();

    public abstract int getProgressMode();

    public abstract float getSecondaryProgress();

    public abstract void setHasAnimation(boolean hasAnimation);

    /**
     * 1 lays the progress out from right to left.
     */
    public abstract void setDirection(int direction);

    public abstract void setMax(float max);

    public abstract void setProgress(float progress);

    public abstract void setSecondaryProgress(float progress);

    public abstract void strokeColors(int... colors);

    public abstract void strokeSize(int size);

    public abstract void travelSpeed(int speed);
}
