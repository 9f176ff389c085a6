/*
 * Base layout for animated instructions. init inflates the layout, finds the canvas and the two
 * tip text views, and hides the tips until text is set. Callers add AnimatableObject children with
 * addAnimatableObject and fill the public instruction set. start resets every AnimatableObject on
 * the canvas and then plays that set unless system animations are turned off, and stop cancels it.
 * When the set ends, the registered completion listener is told. setTopTip and setBottomTip put
 * string resources into the tips, replacing a placeholder token with a logo image.
 */
package com.pelmelin.core.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import com.pelmelin.core.ReadIDData;

import eu.quamera.passportreader.R;

@Keep
public abstract class InstructionView extends RelativeLayout implements Animator.AnimatorListener {

  /**
   * Token inside a string resource marking where the logo goes; each occurrence becomes one logo
   * span.
   */
  private static final String E_PASSPORT_SYMBOL_PLACEHOLDER = "#ePassportSymbolPlaceholder#";

  private InstructionViewCanvas instructionViewCanvas;

  private OnCompletionListener onCompletionListener;

  private TextView tvTopTip;
  private TextView tvBottomTip;

  /**
   * Filled outside this class; init registers this view as its listener so the end of the set
   * reaches onCompletionListener.
   */
  public final AnimatorSet instruction = new AnimatorSet();

  public InstructionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  public InstructionView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public InstructionView(Context context) {
    super(context);

    init(context);
  }

  private void setText(TextView textView, @StringRes int stringResourceId) {
    Context context = getContext();
    if (context != null) {
      String text = context.getString(stringResourceId);
      if (text.contains(E_PASSPORT_SYMBOL_PLACEHOLDER)) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Drawable ePassportLogo = context.getDrawable(R.drawable.readid_e_passport);
        // If the drawable can't be loaded, the builder stays empty and the text view is given
        // empty text.
        if (ePassportLogo != null) {
          int height = textView.getLineHeight();
          // Keeps the logo's aspect ratio at line height; a line height of 40 and an intrinsic
          // size of 60x30 give a width of 80.
          int width = Math.round(height * ((float) ePassportLogo.getIntrinsicWidth() / ePassportLogo.getIntrinsicHeight()));
          ePassportLogo.setBounds(0, 0, width, height);
          // The limit -1 keeps trailing empty pieces, so "A#tok#B#tok#" splits into ["A","B",""],
          // and a logo is added after A and after B, giving two logos for two tokens.
          String[] words = text.split(E_PASSPORT_SYMBOL_PLACEHOLDER, -1);
          for (int i = 0; i < words.length; ++i) {
            spannableStringBuilder.append(words[i]);
            if (i < words.length - 1) {
              spannableStringBuilder.append(" ");
              // The span covers only the single space just appended, which is drawn as the logo.
              spannableStringBuilder.setSpan(new ImageSpan(ePassportLogo), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), 0);
            }
          }
        }
        textView.setText(spannableStringBuilder);
      } else {
        textView.setText(text);
      }
      // Made visible here because init hides both tips.
      textView.setVisibility(VISIBLE);
    }
  }

  public void addAnimatableObject(AnimatableObject animatableObject) {
    // Each object gets a generated id and starts invisible; it is added with zero width and
    // wrapped height only if the canvas was found.
    animatableObject.setId(View.generateViewId());
    animatableObject.setVisibility(INVISIBLE);
    if (instructionViewCanvas != null) {
      instructionViewCanvas.addView(animatableObject, new LayoutParams(0, LayoutParams.WRAP_CONTENT));
    }
  }

  public void init(Context context) {
    instruction.addListener(this);
    inflate(context, R.layout.readid_view_instruction, this);
    instructionViewCanvas = findViewById(R.id.instructionCanvas);
    tvTopTip = findViewById(R.id.tvTopTip);
    tvTopTip.setTextColor(ReadIDData.getResourcesConfiguration().getTextColor(context));
    tvTopTip.setVisibility(GONE);
    tvBottomTip = findViewById(R.id.tvBottomTip);
    tvBottomTip.setTextColor(ReadIDData.getResourcesConfiguration().getTextColor(context));
    tvBottomTip.setVisibility(GONE);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

  /**
   * AnimatorSet also calls onAnimationEnd after a cancel, so stop reaches the listener as well.
   */
  @Override
  public void onAnimationEnd(Animator animation) {
    if (onCompletionListener != null) {
      onCompletionListener.onCompletion(this);
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationStart(Animator animation) {

  }

  public void setBottomTip(@StringRes int stringResourceId) {
    if (tvBottomTip != null) {
      setText(tvBottomTip, stringResourceId);
    }
  }

  public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
    this.onCompletionListener = onCompletionListener;
  }

  public void setTopTip(@StringRes int stringResourceId) {
    if (tvTopTip != null) {
      setText(tvTopTip, stringResourceId);
    }
  }

  public void start() {
    Context context = getContext();
    if (context != null) {
      if (instructionViewCanvas != null) {
        // Each object is reset before playing, so a repeated start begins from the initial pose.
        for (int i = 0; i < instructionViewCanvas.getChildCount(); ++i) {
          View childView = instructionViewCanvas.getChildAt(i);
          if (childView instanceof AnimatableObject) {
            ((AnimatableObject) childView).reset();
          }
        }
      }
      // Animations are skipped when the system animator duration scale is set to 0
      float is = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, -1.0f);
      // -1 is the fallback when the setting is absent, so playback happens then or when the scale
      // is positive; at scale 0 the set never starts, so onCompletion is not called.
      if (is == -1.0f || is > 0.0f) {
        instruction.start();
      }
    }
  }

  public void stop() {
    instruction.cancel();
  }

  @Keep
  public interface OnCompletionListener {
    public void onCompletion(InstructionView instructionView);
  }

}
