package com.pelmelin.core.configuration;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eu.quamera.passportreader.R;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * A container class for visual resources of the library rendered screens. Values that are not set fall back to
 * the library's own resources.
 */
@Keep
public class ResourcesConfiguration implements Serializable {
  /**
   * Upper bound, in bytes, on the PNG-encoded header logo that setHeaderLogo will store.
   */
  private static final int HEADER_LOGO_MAX_SIZE = 500000;

  /**
   * Each override is boxed so that null can mean "not set". Getters then resolve null to the
   * library resource at read time, and setting null restores the default.
   */
  private Integer backgroundColor;
  private Integer carouselProgressColor;
  private Integer carouselProgressDisabledColor;
  private Integer errorColor;
  private Integer h2TextColor;
  private Integer headerColor;
  /**
   * Holds PNG-encoded bytes, never more than HEADER_LOGO_MAX_SIZE, or null when no custom logo is
   * set.
   */
  private byte[] headerLogo;
  private Integer iconButtonColor;
  private Integer iconButtonDisabledColor;
  private Integer iconButtonPressedColor;
  private Integer primaryButtonBorderColor;
  private Integer primaryButtonColor;
  private Integer primaryButtonDisabledBorderColor;
  private Integer primaryButtonDisabledColor;
  private Integer primaryButtonDisabledTextColor;
  private Integer primaryButtonPressedBorderColor;
  private Integer primaryButtonPressedColor;
  private Integer primaryButtonPressedTextColor;
  private Integer primaryButtonTextColor;
  private Integer progressBarColor;
  private Integer secondaryButtonBorderColor;
  private Integer secondaryButtonColor;
  private Integer secondaryButtonDisabledBorderColor;
  private Integer secondaryButtonDisabledColor;
  private Integer secondaryButtonDisabledTextColor;
  private Integer secondaryButtonPressedBorderColor;
  private Integer secondaryButtonPressedColor;
  private Integer secondaryButtonPressedTextColor;
  private Integer secondaryButtonTextColor;
  private Integer statusBarColor;
  /**
   * A null value means the boolean resource decides, not false.
   */
  private Boolean statusBarDarkTextEnabled;
  private Integer tabIndicatorColor;
  private Integer tabSelectedTextColor;
  private Integer tabTextColor;
  private Integer textColor;
  private Integer warningColor;

  /**
   * Each state falls back independently. Overriding only the default color keeps the library's
   * selected color, and the reverse also holds.
   */
  private ColorStateList getColorStateList(Context context, Integer defaultColor, int defaultColorResource,
                                           Integer selectedColor, int selectedColorResource) {
    int defaultCol = defaultColor != null ? defaultColor : context.getColor(defaultColorResource);
    int selectedCol = selectedColor != null ? selectedColor : context.getColor(selectedColorResource);

    return getColorStateList(defaultCol, selectedCol);
  }

  /**
   * Each of the three states is resolved on its own. Setting only, say, primaryButtonColor still
   * uses the library's pressed and disabled colors.
   */
  private ColorStateList getColorStateList(Context context, Integer defaultColor, int defaultColorResource,
                                           Integer pressedColor, int pressedColorResource,
                                           Integer disabledColor, int disabledColorResource) {
    int defaultCol = defaultColor != null ? defaultColor : context.getColor(defaultColorResource);
    int pressedCol = pressedColor != null ? pressedColor : context.getColor(pressedColorResource);
    int disabledCol = disabledColor != null ? disabledColor : context.getColor(disabledColorResource);

    return getColorStateList(defaultCol, pressedCol, disabledCol);
  }

  /**
   * A new drawable is built on each call, so buttons never share one mutable background and its
   * state changes.
   */
  private Drawable getButtonBackground(Context context, ColorStateList buttonState, ColorStateList buttonBorderState) {
    // getDimension returns the value already converted to pixels for the context's display
    // density.
    float cornerRadius = context.getResources().getDimension(R.dimen.readid_button_corner_radius);

    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.RECTANGLE);
    // GradientDrawable takes one x/y radius pair per corner (top-left, top-right, bottom-right,
    // bottom-left), hence eight equal values for uniform rounding.
    shape.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
    // A ColorStateList fill lets the same drawable change color with the view's pressed and
    // enabled states without swapping drawables.
    shape.setColor(buttonState);
    // The stroke width must be a whole pixel count, so the dimension is rounded. For example,
    // 1.5px becomes 2 and 1.4px becomes 1.
    shape.setStroke(Math.round(context.getResources().getDimension(R.dimen.readid_button_stroke_width)), buttonBorderState);

    return shape;
  }

  /**
   * Border colors come in pressed and disabled variants so the outline can track the fill's state.
   */
  private ColorStateList getPrimaryButtonBorderState(Context context) {
    return getColorStateList(context,
        primaryButtonBorderColor, R.color.readid_button_primary_border_color,
        primaryButtonPressedBorderColor, R.color.readid_button_primary_pressed_border_color,
        primaryButtonDisabledBorderColor, R.color.readid_button_primary_disabled_border_color);
  }

  private ColorStateList getPrimaryButtonState(Context context) {
    return getColorStateList(context,
        primaryButtonColor, R.color.readid_button_primary_color,
        primaryButtonPressedColor, R.color.readid_button_primary_pressed_color,
        primaryButtonDisabledColor, R.color.readid_button_primary_disabled_color);
  }

  private ColorStateList getSecondaryButtonBorderState(Context context) {
    return getColorStateList(context,
        secondaryButtonBorderColor, R.color.readid_button_secondary_border_color,
        secondaryButtonPressedBorderColor, R.color.readid_button_secondary_pressed_border_color,
        secondaryButtonDisabledBorderColor, R.color.readid_button_secondary_disabled_border_color);
  }

  private ColorStateList getSecondaryButtonState(Context context) {
    return getColorStateList(context,
        secondaryButtonColor, R.color.readid_button_secondary_color,
        secondaryButtonPressedColor, R.color.readid_button_secondary_pressed_color,
        secondaryButtonDisabledColor, R.color.readid_button_secondary_disabled_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The background color resource for the library rendered screens.
   */
  public @ColorInt int getBackgroundColor(@NonNull Context context) {
    // The default comes from the caller's context at read time. The serialized configuration never
    // holds a resolved default, so resources are resolved for whichever context asks.
    return backgroundColor != null
        ? backgroundColor
        : context.getColor(R.color.readid_background_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return Returns the tint color for the carousel progress indicator.
   */
  public @NonNull ColorStateList getCarouselProgressColorState(@NonNull Context context) {
    // The disabled carousel color is passed as the default (unselected) color and the plain
    // carousel color as the selected one. The selected indicator therefore uses
    // carouselProgressColor, and all others use carouselProgressDisabledColor.
    return getColorStateList(context,
        carouselProgressDisabledColor, R.color.readid_carousel_progress_disabled_color,
        carouselProgressColor, R.color.readid_carousel_progress_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The error color resource for the library (error views, indicators etc).
   */
  public @ColorInt int getErrorColor(@NonNull Context context) {
    return errorColor != null
        ? errorColor
        : context.getColor(R.color.readid_error_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The color resource for H2 headers.
   */
  public @ColorInt int getH2TextColor(@NonNull Context context) {
    return h2TextColor != null
        ? h2TextColor
        : context.getColor(R.color.readid_h2_text_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The header color resource for the library rendered screens.
   */
  public @ColorInt int getHeaderColor(@NonNull Context context) {
    return headerColor != null
        ? headerColor
        : context.getColor(R.color.readid_header_color);
  }

  /**
   * Falls back to the library's default header logo if no logo is set or it cannot be decoded.
   * @param context Android context used to decode the default header logo.
   * @return The header logo used for library rendered screens.
   */
  public @Nullable Bitmap getHeaderLogo(@NonNull Context context) {
    // A new Bitmap is decoded on every call, so callers should not call this repeatedly in hot
    // paths such as drawing.
    Bitmap logoImage = null;
    if (headerLogo != null) {
      // decodeByteArray returns null when the bytes cannot be decoded, which triggers the fallback
      // below.
      logoImage = BitmapFactory.decodeByteArray(headerLogo, 0, headerLogo.length);
    }

    if (logoImage == null) {
      // The default resource can also fail to decode, so the method stays @Nullable even with a
      // fallback.
      logoImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.readid_header_logo);
    }

    return logoImage;
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The icon color states resource for the library rendered screens.
   */
  public @NonNull ColorStateList getIconButtonState(@NonNull Context context) {
    // Icon buttons use only a ColorStateList, not a shaped background, and are meant to tint the
    // icon.
    return getColorStateList(context,
        iconButtonColor, R.color.readid_button_icon_color,
        iconButtonPressedColor, R.color.readid_button_icon_pressed_color,
        iconButtonDisabledColor, R.color.readid_button_icon_disabled_color);
  }

  /**
   * @param context Android context used to retrieve the drawable resource.
   * @return The primary button drawable for the library rendered screens.
   */
  public @NonNull Drawable getPrimaryButtonBackground(@NonNull Context context) {
    // The fill and border states are resolved from the same context before building the shape, so
    // both follow that context's resources.
    ColorStateList buttonState = getPrimaryButtonState(context);
    ColorStateList buttonBorderState = getPrimaryButtonBorderState(context);
    return getButtonBackground(context, buttonState, buttonBorderState);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The primary button text color states resource for the library rendered screens.
   */
  public @NonNull ColorStateList getPrimaryButtonTextState(@NonNull Context context) {
    // The text states use the same pressed/disabled/default order as the button fill, so text and
    // background switch together.
    return getColorStateList(context,
        primaryButtonTextColor, R.color.readid_button_primary_text_color,
        primaryButtonPressedTextColor, R.color.readid_button_primary_pressed_text_color,
        primaryButtonDisabledTextColor, R.color.readid_button_primary_disabled_text_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The progress bar color resource for the library rendered screens.
   */
  public @ColorInt int getProgressBarColor(@NonNull Context context) {
    return progressBarColor != null
        ? progressBarColor
        : context.getColor(R.color.readid_progress_bar_color);
  }

  /**
   * @param context Android context used to retrieve the drawable resource.
   * @return The secondary button drawable for the library rendered screens.
   */
  public @NonNull Drawable getSecondaryButtonBackground(@NonNull Context context) {
    ColorStateList buttonState = getSecondaryButtonState(context);
    ColorStateList buttonBorderState = getSecondaryButtonBorderState(context);
    return getButtonBackground(context, buttonState, buttonBorderState);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The secondary button text color states resource for the library rendered screens.
   */
  public @NonNull ColorStateList getSecondaryButtonTextState(@NonNull Context context) {
    return getColorStateList(context,
        secondaryButtonTextColor, R.color.readid_button_secondary_text_color,
        secondaryButtonPressedTextColor, R.color.readid_button_secondary_pressed_text_color,
        secondaryButtonDisabledTextColor, R.color.readid_button_secondary_disabled_text_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The color resource of status bar for the library rendered screens.
   */
  public @ColorInt int getStatusBarColor(@NonNull Context context) {
    return statusBarColor != null
        ? statusBarColor
        : context.getColor(R.color.readid_status_bar_color);
  }

  /**
   * @param context Android context used to retrieve the boolean resource from.
   * @return Returns a flag whether dark text should be used in the status bar.
   */
  public boolean isStatusBarDarkTextEnabled(@NonNull Context context) {
    // Reads a bool resource rather than a color. Unlike colors, there is no per-state variant.
    return statusBarDarkTextEnabled != null
        ? statusBarDarkTextEnabled
        : context.getResources().getBoolean(R.bool.readid_status_bar_dark_text);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The tab indicator color resource for the library rendered screens.
   */
  public @ColorInt int getTabIndicatorColor(@NonNull Context context) {
    return tabIndicatorColor != null
        ? tabIndicatorColor
        : context.getColor(R.color.readid_tab_indicator_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The tab text color states resource for the library rendered screens.
   */
  public @NonNull ColorStateList getTabTextState(@NonNull Context context) {
    // Tabs use the selected state rather than pressed or disabled, so only two entries are built.
    return getColorStateList(context,
        tabTextColor, R.color.readid_tab_text_color,
        tabSelectedTextColor, R.color.readid_tab_selected_text_color);

  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The text color for the library rendered screens.
   */
  public @ColorInt int getTextColor(@NonNull Context context) {
    return textColor != null
        ? textColor
        : context.getColor(R.color.readid_text_color);
  }

  /**
   * @param context Android context used to retrieve the color resource.
   * @return The warning color for the library rendered screens.
   */
  public @ColorInt int getWarningColor(@NonNull Context context) {
    return warningColor != null
        ? warningColor
        : context.getColor(R.color.readid_warning_color);
  }

  /**
   * @param backgroundColor The background color resource for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setBackgroundColor(@Nullable @ColorInt Integer backgroundColor) {
    // Every setter returns this so calls can be chained, and none of them validate the color
    // value.
    this.backgroundColor = backgroundColor;
    return this;
  }

  /**
   * @param carouselProgressColor The color of the carousel progress indicator.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setCarouselProgressColor(@Nullable @ColorInt Integer carouselProgressColor) {
    this.carouselProgressColor = carouselProgressColor;
    return this;
  }

  /**
   * @param carouselProgressDisabledColor The color of the carousel progress indicator when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setCarouselProgressDisabledColor(@Nullable @ColorInt Integer carouselProgressDisabledColor) {
    this.carouselProgressDisabledColor = carouselProgressDisabledColor;
    return this;
  }

  /**
   * @param errorColor The error color resource for the library (error views, indicators etc).
   */
  public @NonNull ResourcesConfiguration setErrorColor(@Nullable @ColorInt Integer errorColor) {
    this.errorColor = errorColor;
    return this;
  }

  /**
   * @param h2TextColor The color resource for H2 headers.
   */
  public @NonNull ResourcesConfiguration setH2TextColor(@Nullable @ColorInt Integer h2TextColor) {
    this.h2TextColor = h2TextColor;
    return this;
  }

  /**
   * @param headerColor The header color resource for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setHeaderColor(@Nullable @ColorInt Integer headerColor) {
    this.headerColor = headerColor;
    return this;
  }

  /**
   * The maximum allowed size of raw (byte) data is 500kB; larger logos are ignored.
   * <p>
   * Note that the provided {@link Bitmap} will be immediately compressed to a PNG byte representation
   * which is then stored in this configuration.
   * </p>
   *
   * @param headerLogo The header logo used for library rendered screens.
   */
  public @NonNull ResourcesConfiguration setHeaderLogo(@Nullable Bitmap headerLogo) {
    // Passing null clears any stored logo, so getHeaderLogo falls back to the library logo.
    if (headerLogo == null) {
      this.headerLogo = null;
    } else {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so Android ignores the quality value here. The stored size depends only
      // on the bitmap's pixels and dimensions.
      headerLogo.compress(Bitmap.CompressFormat.PNG, 100 /* don't reduce quality */, stream);
      // The logo is kept as bytes rather than as a Bitmap because Bitmap is not Serializable and
      // this class is.
      byte[] logoAsBytes = stream.toByteArray();

      //setHeaderLogo only if it does not exceed the max allowed raw data
      if (logoAsBytes.length <= HEADER_LOGO_MAX_SIZE) {
        this.headerLogo = logoAsBytes;
      }
    }

    return this;
  }

  /**
   * @param iconButtonColor The color of the icon button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setIconButtonColor(@Nullable @ColorInt Integer iconButtonColor) {
    this.iconButtonColor = iconButtonColor;
    return this;
  }

  /**
   * @param iconButtonDisabledColor The color of the icon button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setIconButtonDisabledColor(@Nullable @ColorInt Integer iconButtonDisabledColor) {
    this.iconButtonDisabledColor = iconButtonDisabledColor;
    return this;
  }

  /**
   * @param iconButtonPressedColor The color of the button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setIconButtonPressedColor(@Nullable @ColorInt Integer iconButtonPressedColor) {
    this.iconButtonPressedColor = iconButtonPressedColor;
    return this;
  }

  /**
   * @param primaryButtonBorderColor The border color of the primary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonBorderColor(@Nullable @ColorInt Integer primaryButtonBorderColor) {
    this.primaryButtonBorderColor = primaryButtonBorderColor;
    return this;
  }

  /**
   * @param primaryButtonColor The color of the primary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonColor(@Nullable @ColorInt Integer primaryButtonColor) {
    this.primaryButtonColor = primaryButtonColor;
    return this;
  }

  /**
   * @param primaryButtonDisabledBorderColor The border color of the primary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonDisabledBorderColor(@Nullable @ColorInt Integer primaryButtonDisabledBorderColor) {
    this.primaryButtonDisabledBorderColor = primaryButtonDisabledBorderColor;
    return this;
  }

  /**
   * @param primaryButtonDisabledColor The color of the primary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonDisabledColor(@Nullable @ColorInt Integer primaryButtonDisabledColor) {
    this.primaryButtonDisabledColor = primaryButtonDisabledColor;
    return this;
  }

  /**
   * @param primaryButtonDisabledTextColor The text color of the primary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonDisabledTextColor(@Nullable @ColorInt Integer primaryButtonDisabledTextColor) {
    this.primaryButtonDisabledTextColor = primaryButtonDisabledTextColor;
    return this;
  }

  /**
   * @param primaryButtonPressedBorderColor The border color of the primary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonPressedBorderColor(@Nullable @ColorInt Integer primaryButtonPressedBorderColor) {
    this.primaryButtonPressedBorderColor = primaryButtonPressedBorderColor;
    return this;
  }

  /**
   * @param primaryButtonPressedColor The color of the primary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonPressedColor(@Nullable @ColorInt Integer primaryButtonPressedColor) {
    this.primaryButtonPressedColor = primaryButtonPressedColor;
    return this;
  }

  /**
   * @param primaryButtonPressedTextColor The text color of the primary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonPressedTextColor(@Nullable @ColorInt Integer primaryButtonPressedTextColor) {
    this.primaryButtonPressedTextColor = primaryButtonPressedTextColor;
    return this;
  }

  /**
   * @param primaryButtonTextColor The text color of the primary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setPrimaryButtonTextColor(@Nullable @ColorInt Integer primaryButtonTextColor) {
    this.primaryButtonTextColor = primaryButtonTextColor;
    return this;
  }

  /**
   * @param progressBarColor The progress bar color resource for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setProgressBarColor(@Nullable @ColorInt Integer progressBarColor) {
    this.progressBarColor = progressBarColor;
    return this;
  }

  /**
   * @param secondaryButtonBorderColor The border color of the secondary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonBorderColor(@Nullable @ColorInt Integer secondaryButtonBorderColor) {
    this.secondaryButtonBorderColor = secondaryButtonBorderColor;
    return this;
  }

  /**
   * @param secondaryButtonColor The color of the secondary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonColor(@Nullable @ColorInt Integer secondaryButtonColor) {
    this.secondaryButtonColor = secondaryButtonColor;
    return this;
  }

  /**
   * @param secondaryButtonDisabledBorderColor The border color of the secondary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonDisabledBorderColor(@Nullable @ColorInt Integer secondaryButtonDisabledBorderColor) {
    this.secondaryButtonDisabledBorderColor = secondaryButtonDisabledBorderColor;
    return this;
  }

  /**
   * @param secondaryButtonDisabledColor The color of the secondary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonDisabledColor(@Nullable @ColorInt Integer secondaryButtonDisabledColor) {
    this.secondaryButtonDisabledColor = secondaryButtonDisabledColor;
    return this;
  }

  /**
   * @param secondaryButtonDisabledTextColor The text color of the secondary button when disabled.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonDisabledTextColor(@Nullable @ColorInt Integer secondaryButtonDisabledTextColor) {
    this.secondaryButtonDisabledTextColor = secondaryButtonDisabledTextColor;
    return this;
  }

  /**
   * @param secondaryButtonPressedBorderColor The border color of the secondary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonPressedBorderColor(@Nullable @ColorInt Integer secondaryButtonPressedBorderColor) {
    this.secondaryButtonPressedBorderColor = secondaryButtonPressedBorderColor;
    return this;
  }

  /**
   * @param secondaryButtonPressedColor The color of the secondary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonPressedColor(@Nullable @ColorInt Integer secondaryButtonPressedColor) {
    this.secondaryButtonPressedColor = secondaryButtonPressedColor;
    return this;
  }

  /**
   * @param secondaryButtonPressedTextColor The text color of the secondary button when pressed.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonPressedTextColor(@Nullable @ColorInt Integer secondaryButtonPressedTextColor) {
    this.secondaryButtonPressedTextColor = secondaryButtonPressedTextColor;
    return this;
  }

  /**
   * @param secondaryButtonTextColor The text color of the secondary button.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setSecondaryButtonTextColor(@Nullable @ColorInt Integer secondaryButtonTextColor) {
    this.secondaryButtonTextColor = secondaryButtonTextColor;
    return this;
  }

  /**
   * @param statusBarColor The color resource of status bar for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setStatusBarColor(@Nullable @ColorInt Integer statusBarColor) {
    this.statusBarColor = statusBarColor;
    return this;
  }

  /**
   * @param statusBarDarkTextEnabled Enable dark text on status bar.
   */
  public @NonNull ResourcesConfiguration setStatusBarDarkTextEnabled(@Nullable Boolean statusBarDarkTextEnabled) {
    // Passing null hands the choice back to the library's boolean resource.
    this.statusBarDarkTextEnabled = statusBarDarkTextEnabled;
    return this;
  }

  /**
   * @param tabIndicatorColor The tab indicator color resource for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setTabIndicatorColor(@Nullable @ColorInt Integer tabIndicatorColor) {
    this.tabIndicatorColor = tabIndicatorColor;
    return this;
  }

  /**
   * @param tabSelectedTextColor The text color of the selected tab item.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setTabSelectedTextColor(@Nullable @ColorInt Integer tabSelectedTextColor) {
    this.tabSelectedTextColor = tabSelectedTextColor;
    return this;
  }

  /**
   * @param tabTextColor The text color of the non-selected tab items.
   * @return The configuration instance for chaining.
   */
  public @NonNull ResourcesConfiguration setTabTextColor(@Nullable @ColorInt Integer tabTextColor) {
    this.tabTextColor = tabTextColor;
    return this;
  }

  /**
   * @param textColor The text color for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setTextColor(@Nullable @ColorInt Integer textColor) {
    this.textColor = textColor;
    return this;
  }

  /**
   * @param warningColor The warning color for the library rendered screens.
   */
  public @NonNull ResourcesConfiguration setWarningColor(@Nullable @ColorInt Integer warningColor) {
    this.warningColor = warningColor;
    return this;
  }

  /**
   * The parameters are ordered default, pressed, disabled, while the arrays below are ordered
   * pressed, disabled, default, because matching order differs from argument order.
   */
  private ColorStateList getColorStateList(
      int defaultColor, int pressedColor, int disabledColor) {
    // Android picks the first entry whose states all match the view, so the empty set must stay
    // last as the catch-all. Pressed is checked before not-enabled, so a view that reports both
    // states shows the pressed color.
    int[][] states = new int[][] {
        new int[] { android.R.attr.state_pressed},
        new int[] { -android.R.attr.state_enabled},
        new int[] { }
    };

    // Colors are matched to the state sets above by index, so both arrays must keep the same order
    // and length.
    int[] colors = new int[] {
        pressedColor,
        disabledColor,
        defaultColor,
    };

    return new ColorStateList(states, colors);
  }

  /**
   * Builds a two-state list in which selected views use selectedColor and every other view uses
   * defaultColor.
   */
  private ColorStateList getColorStateList(int defaultColor, int selectedColor) {
    // The selected entry must precede the empty catch-all set, or the selected color would never
    // be chosen.
    int[][] states = new int[][] {
        new int[] { android.R.attr.state_selected},
        new int[] { }
    };

    int[] colors = new int[] {
        selectedColor,
        defaultColor,
    };

    return new ColorStateList(states, colors);
  }
}
