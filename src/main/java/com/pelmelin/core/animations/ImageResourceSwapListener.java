/*
 * Listens to an animator and sets an ImageView's drawable to a given resource as it starts,
 * letting AnimatableObject schedule image swaps inside animation sequences; with a null view it
 * does nothing.
 */
package com.pelmelin.core.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

public class ImageResourceSwapListener extends AnimatorListenerAdapter {
    public final ImageView imageView;
    public final int imageResource;

    public ImageResourceSwapListener(ImageView imageView, int imageResource) {
        this.imageView = imageView;
        this.imageResource = imageResource;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (imageView != null) imageView.setImageResource(imageResource);
    }
}
