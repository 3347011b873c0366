/*
 * Measures text width with one TextPaint and caches the result until something marks it dirty.
 * Setting a new text style applies its measuring state and then its drawing state to the paint.
 * The delegate's drawable state is set on the paint between those two steps. The cache is then
 * marked dirty, and the delegate is told to redraw and handle its state. The delegate is held only
 * weakly, so each use first checks that it is still there. Fonts that finish loading later also
 * mark the width dirty and invalidate the delegate.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import textstyle.FontLoadCallback;
import textstyle.TextStyle;

/**
 * measures the text width
 */
public class TextWidthMeasurer {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private TextStyle textAppearance;

    /**
     * Never null after construction, but the referent may be cleared, so every use checks get()
     * for null.
     */
    private WeakReference<StateChangeCallback> delegate;

    private float textWidth;

    /**
     * Starts true so the first getTextWidth call measures.
     */
    private boolean widthDirty = true;

    private final FontLoadCallback fontCallback =
            new FontLoadCallback() {
                @Override
                public void onFontLoadFailed(int ascender) {
                    widthDirty = true;
                    final StateChangeCallback delegate = TextWidthMeasurer.this.delegate.get();
                    if (delegate != null) {
                        delegate.invalidate();
                    }
                }

                @Override
                public void onFontLoaded(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
                    // Only act when the font was resolved asynchronously.
                    if (!fontResolvedSynchronously) {
                        widthDirty = true;
                        final StateChangeCallback delegate = TextWidthMeasurer.this.delegate.get();
                        if (delegate != null) {
                            delegate.invalidate();
                        }
                    }
                }
            };

    public TextWidthMeasurer(@NonNull StateChangeCallback delegate) {
        this.delegate = new WeakReference<>(null);
        setDelegate(delegate);
    }

    /**
     * The cache ignores the text argument: after measuring "abc", a call with "abcdef" returns the
     * width of "abc" until setWidthDirty(true), a style change or an async font load marks it
     * dirty.
     */
    public float getTextWidth(@Nullable String text) {
        if (!widthDirty) {
            return textWidth;
        }
        float width = measureTextWidth(text);
        textWidth = width;
        widthDirty = false;
        return width;
    }

    public void setTextAppearance(@Nullable TextStyle textAppearance, @NonNull Context context) {
        // Styles are compared by identity, so setting the same instance again does nothing, even
        // with a different context.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            // A null style leaves the paint and the dirty flag as they were, but the delegate
            // below is still invalidated.
            if (textAppearance != null) {
                textAppearance.applyMeasureState(context, textPaint, fontCallback);
                final StateChangeCallback delegate = this.delegate.get();
                if (delegate != null) {
                    textPaint.drawableState = delegate.getState();
                }
                textAppearance.applyDrawState(context, textPaint, fontCallback);
                widthDirty = true;
            }

            final StateChangeCallback delegate = this.delegate.get();
            if (delegate != null) {
                delegate.invalidate();
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    private float measureTextWidth(@Nullable CharSequence text) {
        // Null text measures as 0, which is then cached like any other width.
        if (text == null) {
            return 0;
        }
        return textPaint.measureText(text, 0, text.length());
    }

    @Nullable
    public TextStyle getTextAppearance() {
        return textAppearance;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setDelegate(@NonNull StateChangeCallback delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setWidthDirty(boolean widthDirty) {
        this.widthDirty = widthDirty;
    }

    /**
     * Precondition: a non-null style has been set. This does not mark the width dirty.
     */
    public void updateDrawState(Context context) {
        textAppearance.applyDrawState(context, textPaint, fontCallback);
    }

    public interface StateChangeCallback {
        void invalidate();

        int[] getState();

        boolean onStateChange(int[] state);
    }

}
