package com.obnomex.pdf.engine;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obnomex.pdf.PdfReaderActivity;

/** The reader's pager positions: one {@link PdfViewPageFragment} per page or spread. */
public class PdfPagerAdapter extends FragmentStatePagerAdapter {
    private final PdfReaderActivity activity;
    private Fragment currentFragment;

    public PdfPagerAdapter(FragmentManager fm, PdfReaderActivity activity) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.getSpreadCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PdfViewPageFragment.newInstance(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /** The fragment of the page shown, once the pager has laid it out. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
