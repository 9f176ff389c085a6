/*
 * Feeds the result pager its pages: a data tab is always present and a security tab is added only
 * when the constructor flag is set. The fragments and titles are built once in the constructor,
 * and getItem, getCount and getPageTitle read them from tabItems by position.
 */
package app.nfc.result;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelmelin.core.fragments.BaseResultFragment;

import eu.quamera.passportreader.R;

import java.util.ArrayList;
import java.util.List;

public class ResultPagerAdapter extends FragmentPagerAdapter {

    public final List<TabItem> tabItems = new ArrayList<>();

    public ResultPagerAdapter(Context context, FragmentManager fragmentManager, boolean isSecurityTabEnabled) {
        // With this behavior only the visible page's fragment is resumed; the other page stays
        // started.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        BaseResultFragment nfcResultFragment = new NfcResultFragment();
        tabItems.add(new TabItem(context.getString(R.string.readid_data), nfcResultFragment));
        // The flag comes from the result fragment's showSecurity value, so a false value leaves a
        // single data page.
        if (isSecurityTabEnabled) {
            BaseResultFragment nfcSecurityResultFragment = new NfcSecurityResultFragment();
            tabItems.add(new TabItem(context.getString(R.string.readid_security), nfcSecurityResultFragment));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return tabItems.get(position).fragment;
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabItems.get(position).title;
    }

    public static class TabItem {
        public final String title;
        public final BaseResultFragment fragment;

        public TabItem(String title, BaseResultFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }
}
