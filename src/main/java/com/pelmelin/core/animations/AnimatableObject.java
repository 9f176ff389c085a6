/*
 * Builds a layer of a front image, a back image and a touch-point image, and returns AnimatorSets
 * that move, zoom, rotate and flip that layer. Callers set resources, percentages and scale
 * factors first. setInstructionCanvasSize then turns them into pixel widths and calls reset, and
 * onMeasure takes the main image height from the front image's aspect ratio and resets again when
 * it changes. Each builder fills in its real start and end values in onAnimationStart, so sets
 * played one after another begin where the previous one ended. getTouchCenterX/Y give the touch
 * point's position in parent coordinates, which moveWithTouchPointTo uses to bring two objects'
 * touch points together.
 */
package com.pelmelin.core.animations;

import static java.lang.Math.abs;
import static java.lang.Math.round;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import eu.quamera.passportreader.R;

@Keep
public abstract class AnimatableObject extends RelativeLayout {
    /**
     * Applied to each image view's camera distance, which sets how strong the perspective looks
     * when those views are drawn under a 3D rotation.
     */
    public static final float CAMERA_DISTANCE = 10000;

    @Keep
    public enum CanvasAlignment {
        CENTER, TOP_LEFT, BOTTOM_RIGHT
    }

    /**
     * Drawable IDs that only reset applies to the image views, so changing them has no visible
     * effect until the next reset.
     */
    private int frontImageResource, backImageResource, touchPointImageResource;
    private TouchPointLocation touchPointLocation;
    /**
     * Fraction of the canvas width given to the main image before contentScaleFactor. It defaults
     * to 0, which leaves the front image zero-wide until it is set.
     */
    private float initialImageWidthPercentage;
    private float initialTranslationXPercentage = 0f;
    private float initialTranslationYPercentage = 0f;
    private float initialTouchPointWidthPercentage = 0.175f;
    /**
     * contentScaleFactor scales both the main image width and the touch point width;
     * touchPointScaleFactor scales only the touch point.
     */
    private float contentScaleFactor = 1f;
    private float touchPointScaleFactor = 1f;
    private CanvasAlignment canvasAlignment = CanvasAlignment.CENTER;

    public RelativeLayout contentView;
    public ImageView touchPoint, frontImage, backImage;
    /**
     * Canvas size in pixels, written only by setInstructionCanvasSize and used as the base for
     * every percentage.
     */
    public float instructionCanvasWidth, instructionCanvasHeight;
    /**
     * mainImageWidth is set by setInstructionCanvasSize and mainImageHeight by onMeasure; reset
     * uses both for offsets and alignment.
     */
    public float mainImageWidth, mainImageHeight;
    public float touchPointWidth;

    public AnimatableObject(Context context) {
        super(context);
        init(context);
    }

    public AnimatableObject(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatableObject(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the view tree: contentView is centred in this view and holds the front, back and
     * touch-point images in that add order. Each image starts zero-wide with adjustViewBounds, so
     * once a width is assigned its height follows the drawable's aspect ratio.
     */
    public void init(Context context) {
        LayoutParams contentLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(CENTER_IN_PARENT);
        contentView = new RelativeLayout(context);
        contentView.setLayoutParams(contentLayoutParams);

        LayoutParams frontLayoutParams = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        frontLayoutParams.addRule(CENTER_IN_PARENT);
        frontImage = new ImageView(context);
        frontImage.setAdjustViewBounds(true);
        frontImage.setScaleType(ImageView.ScaleType.FIT_XY);
        frontImage.setLayoutParams(frontLayoutParams);
        frontImage.setCameraDistance(CAMERA_DISTANCE);
        contentView.addView(frontImage);

        backImage = new ImageView(context);
        backImage.setAdjustViewBounds(true);
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The back image shares the front image's LayoutParams instance, so the width
        // setInstructionCanvasSize writes to frontImage also sizes backImage.
        backImage.setLayoutParams(frontLayoutParams);
        backImage.setCameraDistance(CAMERA_DISTANCE);
        contentView.addView(backImage);

        LayoutParams tpLayoutParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT);
        tpLayoutParams.addRule(CENTER_IN_PARENT);
        touchPoint = new ImageView(context);
        touchPoint.setAdjustViewBounds(true);
        touchPoint.setScaleType(ImageView.ScaleType.FIT_XY);
        touchPoint.setLayoutParams(tpLayoutParams);
        touchPoint.setCameraDistance(CAMERA_DISTANCE);
        contentView.addView(touchPoint);

        // Default touch-point drawable; a later call to the setter replaces it before the next
        // reset.
        setInitialTouchPointImageResource(R.drawable.readid_svg_touchpoint);

        addView(contentView);
    }

    /**
     * Restores the start pose: drawables, stacking order, touch-point offset, and the layer's
     * position, rotation and scale. This undoes whatever earlier animations left behind.
     */
    public void reset() {
        if (touchPoint != null) {
            touchPoint.setImageResource(touchPointImageResource);
            // Touch point at elevation 4 sits above the front image at 2, which sits above the
            // back image at 0; flipHorizontal negates the first two so the back image comes on
            // top.
            touchPoint.setElevation(4);
            // Each offset is a fraction of half the main image size, so ±1 reaches the image edge.
            // For example, width 400 and X offset 0.5 give a translationX of 100. A null location
            // keeps the point centred.
            touchPoint.setTranslationX(
                    mainImageWidth / 2 * (touchPointLocation == null ? 0 : touchPointLocation.getOffsetXPercentage()));
            touchPoint.setTranslationY(
                    mainImageHeight / 2 * (touchPointLocation == null ? 0 : touchPointLocation.getOffsetYPercentage()));
            touchPoint.setScaleX(1);
            touchPoint.setScaleY(1);
            touchPoint.setAlpha(1f);
        }
        if (frontImage != null) {
            frontImage.setImageResource(frontImageResource);
            frontImage.setElevation(2);
        }
        if (backImage != null) {
            backImage.setImageResource(backImageResource);
            backImage.setElevation(0);
        }

        float posX = 0;
        float posY = 0;

        // Example for TOP_LEFT with a 1000x800 canvas and a 400x250 image: posX = -(600)/2 + 100 =
        // -200 and posY = -(550)/2 + 80 = -195. This puts the image's top-left corner at (100,
        // 80).
        switch (canvasAlignment) {
            case TOP_LEFT:
                posX += -(instructionCanvasWidth - mainImageWidth) / 2 + getRequiredMarginLeft();
                posY += -(instructionCanvasHeight - mainImageHeight) / 2 + getRequiredMarginTop();
                break;

            case BOTTOM_RIGHT:
                posX += (instructionCanvasWidth - mainImageWidth) / 2 - getRequiredMarginRight();
                posY += (instructionCanvasHeight - mainImageHeight) / 2 - getRequiredMarginBottom();
                break;

            default:
                // Default to center
        }
        if (contentView != null) {
            // The initial translation percentages are added on top of the alignment offset,
            // measured against the canvas size.
            contentView.setTranslationX(posX + initialTranslationXPercentage * instructionCanvasWidth);
            contentView.setTranslationY(posY + initialTranslationYPercentage * instructionCanvasHeight);
            contentView.setRotation(0);
            contentView.setRotationY(0);
            contentView.setScaleX(1);
            contentView.setScaleY(1);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Returns the touch point's centre X in the parent's coordinates, or 0 when a view is missing.
     * When the layer's Y rotation is between 90 and 270 degrees the layer is mirrored, so the
     * point is measured from the right edge instead. Example: layer 1000 wide, touch x 600, touch
     * width 100 gives 650, or 1000 - 600 - 50 = 350 when mirrored.
     */
    public float getTouchCenterX() {
        if (contentView != null && touchPoint != null) {
            if (abs(contentView.getRotationY()) > 90 && abs(contentView.getRotationY()) < 270) {
                return getX() + contentView.getX() +
                        contentView.getMeasuredWidth() - touchPoint.getX() -
                        touchPoint.getMeasuredWidth() / 2f;
            } else {
                return getX() + contentView.getX() + touchPoint.getX() +
                        touchPoint.getMeasuredWidth() / 2f;
            }
        }

        return 0;
    }

    /**
     * Y counterpart of getTouchCenterX, mirrored on X rotation. No code in this class sets
     * rotationX, so here only a rotationX set elsewhere selects the mirrored branch.
     */
    public float getTouchCenterY() {
        if (contentView != null && touchPoint != null) {
            if (abs(contentView.getRotationX()) > 90 && abs(contentView.getRotationX()) < 270) {
                return getY() + contentView.getY() +
                        contentView.getMeasuredHeight() - touchPoint.getY() -
                        touchPoint.getMeasuredHeight() / 2f;
            } else {
                return getY() + contentView.getY() + touchPoint.getY() +
                        touchPoint.getMeasuredHeight() / 2f;
            }
        }

        return 0;
    }

    public void setTouchPointLocation(TouchPointLocation touchPointLocation) {
        this.touchPointLocation = touchPointLocation;
    }

    /**
     * Stores constant offsets; like the other overload, it takes effect at the next reset.
     */
    public void setTouchPointLocation(final float offsetXPercentage, final float offsetYPercentage) {
        this.touchPointLocation = new FixedTouchPointLocation(offsetXPercentage, offsetYPercentage);
    }

    /**
     * Turns the stored percentages into pixel widths, so their setters must run first. It returns
     * early when the size is unchanged, which means percentages changed after sizing stay
     * unapplied until the size changes. getLayoutParams must already be non-null. Example: width
     * 1000, touch-point fraction 0.175 and both factors 1 give a 175 px touch point; an image
     * fraction of 0.4 gives 400 px.
     */
    public void setInstructionCanvasSize(int width, int height) {
        if (width == instructionCanvasWidth && height == instructionCanvasHeight) return;

        this.instructionCanvasWidth = width;
        this.instructionCanvasHeight = height;
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        if (contentView != null) {
            contentView.getLayoutParams().width = width;
            contentView.getLayoutParams().height = height;
        }

        touchPointWidth =
                initialTouchPointWidthPercentage * contentScaleFactor * touchPointScaleFactor * width;
        if (touchPoint != null) touchPoint.getLayoutParams().width = round(touchPointWidth);

        mainImageWidth = initialImageWidthPercentage * contentScaleFactor * width;
        if (frontImage != null) frontImage.getLayoutParams().width = round(mainImageWidth);

        // Repositions using the new widths. mainImageHeight is still the old value here until the
        // next measure pass corrects it.
        reset();
    }

    /**
     * After measuring, derives the main image height from the front image's measured aspect ratio.
     * For example, width 400 with a measured 400x250 gives 250. reset runs only when the value
     * changes, so re-measuring with the same result leaves the pose untouched.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (frontImage != null) {
            float newMainImageHeight = mainImageWidth * frontImage.getMeasuredHeight()
                    / frontImage.getMeasuredWidth();
            if (newMainImageHeight != mainImageHeight) {
                mainImageHeight = newMainImageHeight;
                reset();
            }
        }
    }

    /**
     * Corner inset for the aligned placements: 10% of the canvas height here and 10% of the width
     * for left. Right and bottom reuse left and top.
     */
    private float getRequiredMarginTop() {
        return instructionCanvasHeight * 0.1f;
    }

    private float getRequiredMarginRight() {
        return getRequiredMarginLeft();
    }

    private float getRequiredMarginBottom() {
        return getRequiredMarginTop();
    }

    private float getRequiredMarginLeft() {
        return instructionCanvasWidth * 0.1f;
    }

    /**
     * Resource and translation setters only store values; reset applies them.
     */
    public void setInitialFrontImageResource(int imageResource) {
        frontImageResource = imageResource;
    }

    public void setInitialBackImageResource(int imageResource) {
        backImageResource = imageResource;
    }

    public void setInitialTouchPointImageResource(int imageResource) {
        touchPointImageResource = imageResource;
    }

    public void setInitialTranslationXPercentage(float translationXPercentage) {
        this.initialTranslationXPercentage = translationXPercentage;
    }

    public void setTouchPointScaleFactor(float touchPointScaleFactor) {
        this.touchPointScaleFactor = touchPointScaleFactor;
    }

    public void setInitialTranslationYPercentage(float translationYPercentage) {
        this.initialTranslationYPercentage = translationYPercentage;
    }

    /**
     * Width and scale setters only store values; setInstructionCanvasSize applies them.
     */
    public void setInitialTouchPointWidthPercentage(float touchPointWidthPercentage) {
        this.initialTouchPointWidthPercentage = touchPointWidthPercentage;
    }

    public void setInitialImageWidthPercentage(float imageWidthPercentage) {
        this.initialImageWidthPercentage = imageWidthPercentage;
    }

    public void setContentScaleFactor(float contentScaleFactor) {
        this.contentScaleFactor = contentScaleFactor;
    }

    public void setCanvasAlignment(CanvasAlignment canvasAlignment) {
        this.canvasAlignment = canvasAlignment;
    }

    /**
     * Scale runs 1 → 0 → 1 and then, through one REVERSE repeat, plays the same path back, giving
     * two shrink-and-grow pulses. X and Y animate together so the point shrinks uniformly.
     */
    public AnimatorSet blinkTouchPoint() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(touchPoint, SCALE_X, 1, 0, 1);
        animatorX.setRepeatCount(1);
        animatorX.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(touchPoint, SCALE_Y, 1, 0, 1);
        animatorY.setRepeatCount(1);
        animatorY.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet.playTogether(animatorX, animatorY);
        return animatorSet;
    }

    /**
     * The three values are evenly spaced keyframes, so with the linear interpolator alpha reaches
     * 0.9 at half the duration and creeps to 1 over the second half. fadeOutTouchPoint mirrors
     * this.
     */
    public AnimatorSet fadeInTouchPoint() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(touchPoint, ALPHA, 0f, 0.9f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator);
        return animatorSet;
    }

    public AnimatorSet fadeOutTouchPoint() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(touchPoint, ALPHA, 1f, 0.9f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator);
        return animatorSet;
    }

    /**
     * The single start value is a placeholder. onAnimationStart sets the real range from the
     * current translation, so the move is relative to wherever the layer is when the set starts.
     * Example: 0.25 on a 1000 px canvas moves 250 px. Returns an empty set when contentView is
     * null.
     */
    public AnimatorSet moveHorizontal(final float percentage) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null) return animatorSet;

        final ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.getTranslationX());
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animator.setFloatValues(contentView.getTranslationX(),
                        contentView.getTranslationX() + percentage * instructionCanvasWidth);
            }
        });

        return animatorSet;
    }

    /**
     * Vertical counterpart of moveHorizontal, scaled by the canvas height.
     */
    public AnimatorSet moveVertical(final float percentage) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null) return animatorSet;

        final ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.getTranslationY());
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animator.setFloatValues(contentView.getTranslationY(),
                        contentView.getTranslationY() + percentage * instructionCanvasHeight);
            }
        });

        return animatorSet;
    }

    public AnimatorSet moveWithTouchPointTo(final AnimatableObject other) {
        return moveWithTouchPointTo(other, false);
    }

    public AnimatorSet moveWithTouchPointHalfwayTo(final AnimatableObject other) {
        return moveWithTouchPointTo(other, true);
    }

    /**
     * Only this object moves. At start, dx and dy are the distance from its touch point to the
     * midpoint of both touch points, and they are doubled for a full move so the point reaches the
     * other's. Example: own X 200 and other X 600 give a move of 200 when halfway and 400 when
     * full.
     */
    private AnimatorSet moveWithTouchPointTo(final AnimatableObject other,
                                             final boolean halfwayTo) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null) return animatorSet;

        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.getTranslationX());
        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.getTranslationY());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Distance from this touch point to the midpoint between both touch points
                float dx = (getTouchCenterX() + other.getTouchCenterX())
                        / 2 - getTouchCenterX();
                float dy = (getTouchCenterY() + other.getTouchCenterY())
                        / 2 - getTouchCenterY();

                if (!halfwayTo) {
                    dx *= 2;
                    dy *= 2;
                }

                animatorX.setFloatValues(contentView.getTranslationX(), contentView.getTranslationX() + dx);
                animatorY.setFloatValues(contentView.getTranslationY(), contentView.getTranslationY() + dy);
            }
        });

        return animatorSet;
    }

    /**
     * The touch point's offset from the layer centre is rotated by degrees about the origin, and
     * the layer's translation is animated to the negated result. This is an absolute target, not a
     * relative one. Example: offset (100, 0) at 90 degrees becomes (0, 100), so the target
     * translation is (0, -100). The point lands on the layer's centred position only when degrees
     * matches the layer's rotation at that moment.
     */
    public AnimatorSet moveWithTouchPointToCanvasCenter(final float degrees) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null || touchPoint == null) return animatorSet;

        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.getTranslationX());
        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.getTranslationY());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                float[] point = {touchPoint.getTranslationX(), touchPoint.getTranslationY()};

                Matrix transMatrix = new Matrix();
                transMatrix.postRotate(degrees);
                transMatrix.mapPoints(point);

                float newX = point[0];
                float newY = point[1];

                // When the layer is mirrored by its Y rotation, X runs the other way, so the sign
                // is kept instead of negated; the same holds for Y under X rotation.
                animatorX.setFloatValues(contentView.getTranslationX(),
                        abs(contentView.getRotationY()) > 90 && abs(contentView.getRotationY()) < 270 ? newX : -newX);
                animatorY.setFloatValues(contentView.getTranslationY(),
                        abs(contentView.getRotationX()) > 90 && abs(contentView.getRotationX()) < 270 ? newY : -newY);
            }
        });

        return animatorSet;
    }

    /**
     * A one-value ValueAnimator stands in as a timed step, so the drawable swap happens when this
     * set starts within a sequence rather than when it is built.
     */
    public AnimatorSet replaceImageResource(ImageView imageView, int resID) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ValueAnimator.ofInt(1));
        animatorSet.addListener(new ImageResourceSwapListener(imageView, resID));
        return animatorSet;
    }

    public AnimatorSet replaceFrontImageResource(int resID) {
        return replaceImageResource(frontImage, resID);
    }

    public AnimatorSet replaceBackImageResource(int resID) {
        return replaceImageResource(backImage, resID);
    }

    /**
     * percentage is the absolute scale to reach, not a change. For example, 0.5 always ends at
     * half size whatever the current scale.
     */
    public AnimatorSet zoom(final float percentage) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null) return animatorSet;

        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(contentView, SCALE_X, contentView.getScaleX());
        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, SCALE_Y, contentView.getScaleY());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorX.setFloatValues(contentView.getScaleX(), percentage);
                animatorY.setFloatValues(contentView.getScaleY(), percentage);
            }
        });

        return animatorSet;
    }

    /**
     * Adds angle to the layer's in-plane rotation as it stands when the set starts.
     */
    public AnimatorSet rotate(final float angle) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null) return animatorSet;

        final ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, ROTATION, contentView.getRotation());
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animator.setFloatValues(
                        contentView.getRotation(),
                        contentView.getRotation() + angle);
            }
        });

        return animatorSet;
    }

    /**
     * Turns the layer 180 degrees about Y while negating the front and touch-point elevations:
     * from 2 and 4 they go to -2 and -4, so the back image at 0 ends on top, and flipping again
     * restores them. All three animators follow the same fraction, so the front elevation passes 0
     * just as the layer is edge-on at 90 degrees.
     */
    public AnimatorSet flipHorizontal(final boolean clockwise) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (contentView == null || frontImage == null || touchPoint == null) return animatorSet;

        final ObjectAnimator frontImageAnimator = ObjectAnimator.ofFloat(
                frontImage, "elevation", frontImage.getElevation());
        final ObjectAnimator touchPointAnimator = ObjectAnimator.ofFloat(
                touchPoint, "elevation", touchPoint.getElevation());
        final ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(
                contentView, ROTATION_Y, contentView.getRotationY());
        animatorSet.playTogether(frontImageAnimator, touchPointAnimator, contentAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                frontImageAnimator.setFloatValues(
                        frontImage.getElevation(),
                        -frontImage.getElevation());
                touchPointAnimator.setFloatValues(
                        touchPoint.getElevation(),
                        -touchPoint.getElevation());
                contentAnimator.setFloatValues(
                        contentView.getRotationY(),
                        contentView.getRotationY() + (clockwise ? 180 : -180));
            }
        });

        return animatorSet;
    }
}
