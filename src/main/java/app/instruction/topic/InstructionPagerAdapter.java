/*
 * Exposes the carousel's prebuilt instruction views as ViewPager pages, with the page count taken
 * from the carousel's size and each view acting as its own page key.
 */
package app.instruction.topic;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.instruction.view.BaseInstructionView;

import com.pelmelin.nfc.components.InstructionCarousel;

public class InstructionPagerAdapter extends PagerAdapter {
    public final InstructionCarousel carousel;

    public InstructionPagerAdapter(InstructionCarousel carousel) {
        this.carousel = carousel;
    }

    @Override
    public int getCount() {
        return carousel.getSize();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Views are reused, not inflated, so the same instance is added here and removed again in
        // destroyItem; position must be a valid index into instructionViews.
        BaseInstructionView page = carousel.instructionViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
