/*
 * Global layout listener that sizes and pads the session screen's header, footer, button rows,
 * icons and text once, using ScreenSizing values scaled by density and the scale factor. It reads
 * the measured width of buttonRow, so it needs a finished layout pass before it can size the
 * review buttons. The layoutApplied flag on the activity is shared state that stops later passes
 * from redoing the work.
 */
package com.jalvolia.sdk;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.quamera.passportreader.R;

public final class LayoutSizingListener implements ViewTreeObserver.OnGlobalLayoutListener {
   private JalvoLiaSessionActivityImpl owner;

   public LayoutSizingListener(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void onGlobalLayout() {
      // The flag is set before any requestLayout call because those calls trigger another global
      // layout, and that pass must return at once instead of sizing again.
      if (!this.owner.layoutApplied) {
         this.owner.layoutApplied = true;
         float density = ScreenSizing.getDensity();
         float scale = ScreenSizing.getScaleFactor();
         // Sizes in base units become pixels and are then scaled by density and the scale factor.
         // The int cast truncates, so 47.9 becomes 47.
         int iconSize = (int)(DimensionUtil.toPixels(ScreenSizing.baseSizeUnit) * density * scale);
         int rowHeight = (int)(DimensionUtil.toPixels(ScreenSizing.baseHeightUnit) * density * scale);
         int padding = ScreenSizing.getPaddingPx();
         // Half the padding feeds several spacings. For a padding of 41 px it is 20.5, which
         // Math.round turns into 21.
         float halfPadding = (float)padding / 2.0F;
         int iconMargin = Math.round(halfPadding);
         int cancelPadding = Math.round(halfPadding);
         int buttonTextSize = (int)(ScreenSizing.largeTextSize * density * scale);
         int subtitleTextSize = (int)(ScreenSizing.mediumTextSize * density * scale);
         int titleTextSize = (int)(ScreenSizing.smallTextSize * density * scale);
         int footerTextSize = (int)(ScreenSizing.tinyTextSize * density * scale);
         int titlePadding = Math.round(halfPadding);
         // The container padding is converted to pixels, scaled and halved, so 40 px at scale 1.0
         // becomes 20.
         int containerPadding = Math.round(DimensionUtil.toPixels(ScreenSizing.getContainerPadding()) * scale / 2.0F);
         this.owner.headerLayout.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
         this.owner.footerLayout.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
         // These casts need topLayout and reviewLayout to sit in a RelativeLayout, or they throw
         // ClassCastException.
         android.widget.RelativeLayout.LayoutParams topParams = (android.widget.RelativeLayout.LayoutParams)this.owner.topLayout.getLayoutParams();
         topParams.setMargins(padding, 0, padding, padding);
         this.owner.topLayout.setLayoutParams(topParams);
         this.owner.topLayout.requestLayout();
         android.widget.RelativeLayout.LayoutParams reviewParams = (android.widget.RelativeLayout.LayoutParams)this.owner.reviewLayout.getLayoutParams();
         reviewParams.setMargins(padding, 0, padding, padding);
         reviewParams.height = rowHeight;
         this.owner.reviewLayout.setLayoutParams(reviewParams);
         this.owner.reviewLayout.requestLayout();
         // The button fills the width and takes the fixed row height.
         android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
         this.owner.primaryButton.setLayoutParams(buttonParams);
         this.owner.primaryButton.requestLayout();
         android.widget.LinearLayout.LayoutParams marginParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
         marginParams.setMargins(0, 0, 0, padding);
         // Content width is the screen width times the scale factor, minus padding on both sides.
         // For 1080 px, scale 1.0 and padding 40, it is 1000.
         float contentWidth = (float)Resources.getSystem().getDisplayMetrics().widthPixels * ScreenSizing.getScaleFactor() - (float)(padding * 2);
         int contentWidthPx = (int)contentWidth;
         this.owner.topLayout.getLayoutParams().width = contentWidthPx;
         this.owner.topLayout.requestLayout();
         this.owner.centerButton.getLayoutParams().width = contentWidthPx;
         this.owner.centerButton.requestLayout();
         // For non-negative padding this clamp always resolves to (contentWidth - padding) / 2.
         // With 1000 and 40 it gives 480.
         float reviewButtonWidth = Math.min(Math.max((float)rowHeight, contentWidth / 2.0F), (contentWidth - (float)padding) / 2.0F);
         // This width comes from the last layout pass and reads 0 if buttonRow has not been laid
         // out yet.
         float rowWidth = (float)this.owner.buttonRow.getWidth();
         // The spare row width is split into thirds. A 1000 px row with two 480 px buttons leaves
         // 40, so the separator gets 13 px after truncation.
         float separatorWidth = (rowWidth - reviewButtonWidth * 2.0F) / 3.0F;
         this.owner.findViewById(R.id.reviewButtonSeparator).getLayoutParams().width = (int)separatorWidth;
         // The weights are zeroed just below so that LinearLayout uses these fixed widths instead
         // of sharing out the leftover space.
         this.owner.leftButton.getLayoutParams().width = (int)reviewButtonWidth;
         this.owner.rightButton.getLayoutParams().width = (int)reviewButtonWidth;
         ((LinearLayout.LayoutParams)this.owner.leftButton.getLayoutParams()).weight = 0.0F;
         ((LinearLayout.LayoutParams)this.owner.rightButton.getLayoutParams()).weight = 0.0F;
         this.owner.leftButton.requestLayout();
         this.owner.rightButton.requestLayout();
         // The icon and the cancel button get the same iconSize square and margins. Start and end
         // margins are set separately so right-to-left layouts mirror them.
         android.widget.RelativeLayout.LayoutParams iconParams = (android.widget.RelativeLayout.LayoutParams)this.owner.leftIcon.getLayoutParams();
         iconParams.setMargins(0, iconMargin, 0, iconMargin);
         iconParams.setMarginStart(iconMargin);
         iconParams.setMarginEnd(iconMargin);
         this.owner.leftIcon.setLayoutParams(iconParams);
         this.owner.leftIcon.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
         this.owner.leftIcon.getLayoutParams().height = iconSize;
         this.owner.leftIcon.getLayoutParams().width = iconSize;
         this.owner.leftIcon.requestLayout();
         android.widget.RelativeLayout.LayoutParams cancelParams = (android.widget.RelativeLayout.LayoutParams)this.owner.cancelButton.getLayoutParams();
         cancelParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
         cancelParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
         cancelParams.setMargins(0, iconMargin, 0, iconMargin);
         cancelParams.setMarginStart(iconMargin);
         cancelParams.setMarginEnd(iconMargin);
         this.owner.cancelButton.setLayoutParams(cancelParams);
         this.owner.cancelButton.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
         this.owner.cancelButton.getLayoutParams().height = iconSize;
         this.owner.cancelButton.getLayoutParams().width = iconSize;
         this.owner.cancelButton.requestLayout();
         // Only TOP_RIGHT takes ALIGN_PARENT_END; every other location takes ALIGN_PARENT_START.
         if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
            ((RelativeLayout.LayoutParams)this.owner.cancelButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
         } else {
            ((RelativeLayout.LayoutParams)this.owner.cancelButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_START);
         }

         // SP units, so the computed sizes are further scaled by the user's font setting.
         this.owner.primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)buttonTextSize);
         this.owner.leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)buttonTextSize);
         this.owner.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)buttonTextSize);
         this.owner.centerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)buttonTextSize);
         this.owner.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)subtitleTextSize);
         this.owner.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)titleTextSize);
         // The message text uses the title size, not a size of its own.
         this.owner.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)titleTextSize);
         this.owner.titleText.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
         // The footer gets the smallest size, tinyTextSize.
         this.owner.footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)footerTextSize);
      }

   }
}
