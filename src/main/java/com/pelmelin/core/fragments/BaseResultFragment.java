/*
 * Builds the result screen as rows added to one table, tlContent, which initViews binds and clears
 * and onDestroyView releases. Rows are section tables with a coloured title, label/value rows,
 * single text lines and images. Sections are filled first and attached by addSectionIfHasContent
 * only if they gained a child beyond the title. Every add method returns null and adds nothing
 * when there is no context, table or value, so callers can pass optional data straight in. Values
 * flagged for hiding are shown as asterisks when personal-data masking is enabled in the
 * configuration.
 */
package com.pelmelin.core.fragments;


import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.configuration.MRZConfiguration;

import eu.quamera.passportreader.R;

@Keep
public abstract class BaseResultFragment extends BaseFragment {

    /**
     * Root table that all sections and rows go into; it is null before initViews and after
     * onDestroyView, and the add methods then do nothing.
     */
    public TableLayout tlContent;

    private void addDivider(TableLayout tlContent) {
        Context context = getContext();
        if (context == null || tlContent == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with tlContent as parent only for layout params and not attached, so addView
        // below attaches it exactly once.
        View view = inflater.inflate(R.layout.readid_view_result_divider, tlContent, false);
        tlContent.addView(view);
    }

    public TableLayout addH2Section(int title) {
        if (tlContent == null) {
            return null;
        }
        // The section is added at once, empty or not, unlike addSectionIfHasContent which needs
        // content first.
        TableLayout h2Section = getH2Section(title);
        if (h2Section != null) {
            tlContent.addView(h2Section);
        }
        return h2Section;
    }

    public ImageView addImage(TableLayout tlContent, Bitmap bitmap, String transitionName, String screenName, Class<? extends Fragment> backFragmentClass) {
        return addImage(tlContent, bitmap, 0, 0, transitionName, screenName, backFragmentClass);
    }

    /**
     * Adds a section with the given title and message when no content has been added yet.
     */
    public void addNoDocumentInformationSectionIfEmpty(int title, int tag) {
        // Checking the child count first means the message only appears on a screen where no
        // earlier call added any row.
        if (tlContent == null || tlContent.getChildCount() != 0) {
            return;
        }
        String noInformation = getString(tag);
        TableLayout h2Section = getH2Section(title);
        // Passes header true and bold false, so the message gets its top margin and is never
        // masked.
        addText(h2Section, noInformation, true, false);
        // The new section has its title as one child, so it only gets attached if the message line
        // was added as a second child.
        addSectionIfHasContent(h2Section);
    }

    public void addSectionIfHasContent(TableLayout tl) {
        // More than one child is required because a fresh section from getH2Section already holds
        // its title row.
        if (tlContent != null && tl != null && tl.getChildCount() > 1) {
            tlContent.addView(tl);
        }
    }

    public ViewGroup addText(TableLayout tl, int tag, String text) {
        // Not masked, and drawn with a divider above it.
        return addText(tl, tag, text, false, true);
    }

    public TableLayout getH2Section(int title) {
        Context context = getContext();
        if (context == null || resourcesConfiguration == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against tlContent only for layout params; the caller decides where, and
        // whether, to attach the section.
        TableLayout tl = (TableLayout) inflater.inflate(R.layout.readid_view_result_h2, tlContent, false);
        TextView tvTitle = (TextView) tl.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(resourcesConfiguration.getH2TextColor(context));
        tvTitle.setText(title);
        return tl;
    }

    @Override
    public void initViews(View v, int requestCode) {
        super.initViews(v, requestCode);
        tlContent = v.findViewById(R.id.tlContent);
        // Clears rows left from an earlier view so results are not shown twice.
        tlContent.removeAllViews();
    }

    /**
     * Returns null rather than an empty string for a null or empty iterable, so addText skips that
     * row; for example the elements A and B give "A, B".
     */
    public <T> String join(Iterable<T> elements) {
        if (elements != null && elements.iterator().hasNext()) {
            return TextUtils.join(", ", elements);
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tlContent = null;
    }

    /**
     * Returns the warning flag unchanged, so a caller can colour a row and keep the flag in one
     * expression.
     */
    public boolean setWarning(View view, boolean warning) {
        Context context = getContext();
        if (!warning || context == null || view == null || resourcesConfiguration == null) {
            return warning;
        }

        View tvTitle;
        View tvValue;
        View tvValue2;

        // A bare TextView, such as one from the single-line addText, is coloured as a whole.
        if (view instanceof TextView) {
            tvTitle = null;
            tvValue = null;
            tvValue2 = view;
        } else {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvValue = view.findViewById(R.id.tvValue);
            tvValue2 = view.findViewById(R.id.tvValue2);
        }

        // If the row has a title, only the title turns to the error colour and the values keep
        // their normal colour.
        if (tvTitle instanceof TextView) {
            ((TextView) tvTitle).setTextColor(resourcesConfiguration.getErrorColor(context));
        } else {
            if (tvValue instanceof TextView) {
                ((TextView) tvValue).setTextColor(resourcesConfiguration.getErrorColor(context));
            }
            if (tvValue2 instanceof TextView) {
                ((TextView) tvValue2).setTextColor(resourcesConfiguration.getErrorColor(context));
            }
        }
        return warning;
    }

    /**
     * Width and height are rounded to whole pixels; for example 120.4 and 0 give a row 120 px wide
     * whose height wraps its content. Clicking opens the full-screen viewer only when a transition
     * name is given.
     */
    public ImageView addImage(TableLayout tlContent, Bitmap bitmap, float width, float height, String transitionName, String screenName, Class<? extends Fragment> backFragmentClass) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        if (tlContent == null || bitmap == null) {
            return null;
        }

        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.readid_view_result_image, tlContent, false);
        imageView.setImageBitmap(bitmap);

        final int iWidth = Math.round(width);
        final int iHeight = Math.round(height);

        //width or height == 0 means use the defaults
        if (iWidth != 0 || iHeight != 0) {
            // The inflated view already has layout params because it was inflated against
            // tlContent.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = iWidth != 0 ? iWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = iHeight != 0 ? iHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(layoutParams);
        }

        if (transitionName != null) {
            imageView.setTransitionName(transitionName);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageFragment.show(getActivity(), bitmap, imageView, screenName, backFragmentClass);
                }
            });
        }

        tlContent.addView(imageView);
        return imageView;
    }

    /**
     * Never masked, never in OCR-B, without second value or support image.
     */
    public ViewGroup addText(TableLayout tlContent, String label, String value, boolean useHeader) {
        return addText(tlContent, label, null, value, null, false, false, null, useHeader);
    }

    public ViewGroup addText(TableLayout tl, int tag, String text, boolean useHeader) {
        // The one flag sets both masking and the divider, so a row with a divider is also masked
        // when masking is enabled.
        return addText(tl, tag, text, useHeader, useHeader);
    }

    public ViewGroup addText(TableLayout tl, int tag, String text, boolean masked, boolean useHeader) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String tagText = getString(tag);
        return addText(tl, tagText, null, text, null, masked, false, null, useHeader);
    }

    /**
     * Shows two values under one label, with a divider and no masking.
     */
    public ViewGroup addText(TableLayout tl, int tag, String text1, String text2) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String tagText = getString(tag);
        return addText(tl, tagText, null, text1, text2, false, false, null, true);
    }

    /**
     * Central row builder that the other label/value overloads call. Nothing is added when the
     * value is null or empty, even if value2 or a support image is given.
     */
    public ViewGroup addText(TableLayout tlContent, String label, String supportLabel, String value, String value2, boolean shouldHide, boolean bold, Bitmap bitmapSupport, boolean useHeader) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        if (configuration == null || resourcesConfiguration == null || tlContent == null || TextUtils.isEmpty(value)) {
            return null;
        }

        String valueStr = value;
        if (value != null && shouldHide && configuration.isMaskPersonalDataEnabled()) {
            // The regex dot replaces each character except line terminators, so "X123" becomes
            // "****" and line breaks stay.
            valueStr = value.replaceAll(".", "*");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.readid_view_result_label_text, tlContent, false);
        TextView tvLabel = row.findViewById(R.id.tvLabel);
        TextView tvValue = row.findViewById(R.id.tvValue);

        tvLabel.setText(label);
        tvLabel.setTextColor(resourcesConfiguration.getTextColor(context));
        tvValue.setText(valueStr);

        if (bold) {
            tvValue.setTypeface(ResourcesCompat.getFont(context, R.font.readid_ocr_b));
        }

        tvValue.setTextColor(resourcesConfiguration.getTextColor(context));

        TextView tvValue2 = row.findViewById(R.id.tvValue2);
        // The second value line is hidden when empty, so the row takes no space for it.
        if (!TextUtils.isEmpty(value2)) {
            tvValue2.setText(value2);
            tvValue2.setTextColor(resourcesConfiguration.getTextColor(context));
            tvValue2.setVisibility(View.VISIBLE);
        } else {
            tvValue2.setVisibility(View.GONE);
        }

        TextView tvLabel2 = row.findViewById(R.id.tvLabel2);
        ImageView ivImage = row.findViewById(R.id.ivImage);

        // The support label and image appear only if MRZ field images are enabled, a bitmap was
        // given, and the value is not being masked, so a masked value never shows its picture.
        if(mrzConfiguration != null && mrzConfiguration.isShowMRZFieldImagesEnabled() && (!shouldHide || !configuration.isMaskPersonalDataEnabled()) && bitmapSupport != null){
            tvLabel2.setText(supportLabel);
            tvLabel2.setTextColor(resourcesConfiguration.getH2TextColor(context));
            tvLabel2.setVisibility(View.VISIBLE);

            ivImage.setImageBitmap(bitmapSupport);
            ivImage.setVisibility(View.VISIBLE);
        }else{
            tvLabel2.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
        }

        if (useHeader) {
            // The divider is added before the row, so it sits above it.
            addDivider(tlContent);
        }

        tlContent.addView(row);
        return row;
    }

    public TextView addText(TableLayout tlContent, String text, boolean header) {
        return addText(tlContent, text, header, true);
    }

    public TextView addText(TableLayout tlContent, String text, boolean header, boolean bold) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        if (configuration == null || resourcesConfiguration == null || tlContent == null || TextUtils.isEmpty(text)) {
            return null;
        }

        String textStr = text;
        // Only the bold OCR-B lines (MRZ, SAI) hold personal data; the plain no-information
        // message stays readable.
        if (text != null && bold && configuration.isMaskPersonalDataEnabled()) {
            textStr = text.replaceAll(".", "*");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        TextView tvText = (TextView) inflater.inflate(R.layout.readid_view_result_text, tlContent, false);
        tvText.setText(textStr);

        if (bold) {
            // One line in the OCR-B font keeps MRZ-style text on a single row; the size is then
            // fitted to the screen width less a margin on each side, for example 1080 - 2 × 48 =
            // 984 px.
            tvText.setLines(1);
            tvText.setTypeface(ResourcesCompat.getFont(context, R.font.readid_ocr_b));
            //ensure the text does not go off the screen
            float displayWidth = getResources().getDisplayMetrics().widthPixels;
            float margin = getResources().getDimension(R.dimen.readid_margin);
            setFittingTextSize(tvText, displayWidth - margin * 2);
        }

        tvText.setTextColor(resourcesConfiguration.getTextColor(context));

        if (!header) {
            // Without a header the line sits directly under the row above; this cast needs the
            // layout to give margin params, which inflating against tlContent supplies.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvText.getLayoutParams();
            params.topMargin = 0;
        }

        tlContent.addView(tvText);
        return tvText;
    }
}
