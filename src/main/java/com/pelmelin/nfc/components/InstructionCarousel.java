/*
 * Builds an instruction carousel whose pages depend on the current document type (passport when
 * none is set) and on the device's NFC location. It connects a ViewPager, back and next buttons
 * and one progress dot per page. setPosition is the single place that moves the pager, starts the
 * shown page, stops the others and highlights the matching dot; button clicks and swipes both go
 * through it. The setVisibility override keeps the current page's animation in step with the
 * carousel's own visibility, and detaching drops the listeners, the adapter and the pages.
 */
package com.pelmelin.nfc.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.nfc.NfcLocations;
import app.instruction.topic.InstructionPagerAdapter;
import app.instruction.view.BaseInstructionView;
import app.instruction.view.CarouselInstructionView;
import app.instruction.view.CheckSymbolPage;
import app.instruction.view.DocumentCarouselPage;
import app.instruction.view.LastPassportPage;
import app.instruction.view.PassportPhotoPage;
import app.instruction.view.RemoveCoversPage;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.ResourcesConfiguration;

import eu.quamera.passportreader.R;

import java.util.ArrayList;
import java.util.List;

import nl.galtatia.nfclocation.DocNFCLocation;

/**
 * A carousel of instruction views with back and next buttons and a progress indicator per page.
 */
public class InstructionCarousel extends RelativeLayout implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    public final List<BaseInstructionView> instructionViews = new ArrayList<>();
    public ViewPager pager;
    public ImageButton backButton;
    public ImageButton nextButton;
    /**
     * Index of the shown page; whenever there is at least one page, setPosition keeps it within
     * 0..getSize()-1.
     */
    public int currentPosition = 0;
    public LinearLayout progressIndicators;

    /**
     * Create a new instruction carousel
     * @param context the Context
     * @param attrs the attributes
     **/
    public InstructionCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context ctx = getContext();
        if (ctx != null) {
            ResourcesConfiguration r = ReadIDData.getResourcesConfiguration();
            RelativeLayout.inflate(ctx, R.layout.readid_view_instruction_carousel, this);

            // Get and order the instruction carousel views
            instructionViews.clear();
            List<BaseInstructionView> instructions = new ArrayList<>();
            // A null document type falls back to PASSPORT, which takes the default branch below.
            InternalDocumentType type = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
            DocNFCLocation nfcLocation = NfcLocations.getDocNfcLocation(ctx);

            switch (type) {
                // ID cards get three pages: document, carousel instruction and check symbol.
                case ID_CARD: {
                    instructions.add(new DocumentCarouselPage(ctx));
                    instructions.add(new CarouselInstructionView(ctx));
                    instructions.add(new CheckSymbolPage(ctx));
                    break;
                }
                // Driving licences get only the first two pages.
                case DRIVERS_LICENSE: {
                    instructions.add(new DocumentCarouselPage(ctx));
                    instructions.add(new CarouselInstructionView(ctx));
                    break;
                }
                // Any other type gets five pages, plus a sixth unless the chip sits in the middle
                // of the inner back cover.
                default: {
                    instructions.add(new DocumentCarouselPage(ctx));
                    instructions.add(new CarouselInstructionView(ctx));
                    instructions.add(new RemoveCoversPage(ctx));
                    instructions.add(new CheckSymbolPage(ctx));
                    instructions.add(new PassportPhotoPage(ctx));

                    if (nfcLocation != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                        instructions.add(new LastPassportPage(ctx));
                    }
                    break;
                }
            }
            instructionViews.addAll(instructions);

            backButton = findViewById(R.id.ibBack);
            backButton.setOnClickListener(this);
            nextButton = findViewById(R.id.ibNext);
            nextButton.setOnClickListener(this);

            backButton.setImageTintList(r.getIconButtonState(ctx));
            nextButton.setImageTintList(r.getIconButtonState(ctx));

            // Every branch above yields two to six pages, so with these lists the buttons stay
            // visible.
            if (getSize() >= 2) {
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            progressIndicators = findViewById(R.id.llCarouselProgress);
            progressIndicators.removeAllViews();
            if (getSize() > 1) {
                // Dimensions are rounded to whole pixels for the layout params.
                int size = Math.round(getResources().getDimension(R.dimen.readid_carousel_progress_indicator_size));
                int margin = Math.round(getResources().getDimension(R.dimen.readid_margin));

                for (int i = 0; i < getSize(); i++) {
                    View indicator = new View(ctx);
                    indicator.setBackgroundResource(R.drawable.readid_instruction_carousel_progress);

                    indicator.setBackgroundTintList(r.getCarouselProgressColorState(ctx));
                    indicator.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
                    progressIndicators.addView(indicator);

                    // Add margins
                    ViewGroup.MarginLayoutParams indicatorLayoutParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
                    // Only the second and later dots get a start margin, so dots are spaced apart
                    // and the first has no leading gap.
                    if (i > 0) {
                        indicatorLayoutParams.setMarginStart(margin);
                    }
                }
            }
            pager = findViewById(R.id.vpCarousel);
            // Keeps every page alive off-screen; with six pages the limit is five, so the pager
            // never destroys a page that setPosition later starts or stops.
            pager.setOffscreenPageLimit(getSize() - 1);
            InstructionPagerAdapter pa = new InstructionPagerAdapter(this);
            pager.setAdapter(pa);
            pager.addOnPageChangeListener(this);
            // Must run after the pager and the dots exist so that the first page is started, the
            // others stopped and the first dot selected.
            setPosition(this.currentPosition);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // disregard
    }

    @Override
    public void onPageSelected(int position) {
        // setPosition updates currentPosition before it calls setCurrentItem, so the callback that
        // follows sees the same index and does not run setPosition again.
        if (currentPosition != position) {
            currentPosition = position;
            setPosition(currentPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // disregard
    }

    /**
     * @return the amount of instruction views
     */
    public int getSize() {
        return instructionViews.size();
    }

    @Override
    public void onClick(View v) {
        // Both buttons wrap around: with three pages, next on index 2 calls setPosition(3), which
        // goes to 0, and back on index 0 goes to 2.
        if (v == backButton) {
            setPosition(currentPosition - 1);
        } else if (v == nextButton) {
            setPosition(currentPosition + 1);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The pager is null if the constructor had no context and skipped setup.
        if (pager != null) {
            pager.clearOnPageChangeListeners();
            pager.setAdapter(null);
        }
        // With the list empty, setPosition and setVisibility no longer touch any page.
        instructionViews.clear();
    }

    /**
     * Move to a specific instruction page
     * @param round The index to move to.
     */
    public void setPosition(int round) {
        // Out-of-range indexes wrap rather than clamp: -1 goes to the last page and getSize() goes
        // to 0. With no pages this gives -1 or 0, which the guards below handle.
        if (round < 0) {
            currentPosition = getSize() - 1;
        } else if (round >= getSize()) {
            currentPosition = 0;
        } else {
            currentPosition = round;
        }

        // Stops the pager from being sent an index when the page list is empty.
        if (pager != null && getSize() > currentPosition) {
            pager.setCurrentItem(currentPosition);
        }

        for (int i = 0; i < getSize(); i++) {
            BaseInstructionView view = instructionViews.get(i);
            if (i == currentPosition) {
                // The visibility checks make repeated calls harmless: a page that is already
                // visible is not started again, and one that is already invisible is not stopped
                // again.
                if (view.getVisibility() != VISIBLE) {
                    view.start();
                    view.setVisibility(VISIBLE);
                }
            } else {
                if (view.getVisibility() != INVISIBLE) {
                    view.stop();
                    view.setVisibility(INVISIBLE);
                }
            }
        }

        // mark the right progress indicator
        if (progressIndicators != null) {
            // Dot c matches page c because one dot was added per page, in the same order.
            for (int c = 0; c < progressIndicators.getChildCount(); c++) {
                View indicator = progressIndicators.getChildAt(c);
                if (indicator != null) {
                    indicator.setSelected(c == currentPosition);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only the current page follows the carousel's visibility; setPosition has already made
        // the other pages invisible.
        if (getSize() > currentPosition) {
            BaseInstructionView currentView = instructionViews.get(currentPosition);
            if (currentView != null) {
                if (visibility == VISIBLE) {
                    if (currentView.getVisibility() != VISIBLE) {
                        currentView.start();
                        currentView.setVisibility(VISIBLE);
                    }
                } else {
                    if (currentView.getVisibility() != INVISIBLE) {
                        currentView.stop();
                        currentView.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }
}
