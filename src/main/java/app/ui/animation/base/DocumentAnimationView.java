/*
 * Abstract document view that shares AnimatableDocument's constructors and sets a common initial
 * image width fraction of 0.43. It does this after the base init has run.
 */
package app.ui.animation.base;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmelin.core.animations.AnimatableDocument;

public abstract class DocumentAnimationView extends AnimatableDocument {

    public DocumentAnimationView(Context context) {
        super(context);
    }

    public DocumentAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        setInitialImageWidthPercentage(0.43f);
    }

}
