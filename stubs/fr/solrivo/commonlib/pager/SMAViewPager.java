// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: a ViewPager over
// platform fragments (support-v13's FragmentPagerAdapter is not available), whose swipe can be
// turned off.
package fr.solrivo.commonlib.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through a list of platform fragments. fragmentManager and setFragments must be called
 * before create, because the adapter that create installs reads both. The adapter gathers each
 * page's add, attach and detach into one transaction, which finishUpdate commits and runs at once.
 * Only the primary page keeps its menu and user-visible hint on. When swipeable is false, touches
 * are neither handled nor intercepted, so swiping is off.
 */
public class SMAViewPager extends ViewPager {
    protected FragmentManager fragmentManager;
    protected List<Fragment> fragments;
    protected boolean swipeable = true;

    public SMAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAViewPager fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public SMAViewPager setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public void create() {
        setAdapter(new FragmentAdapter());
    }

    public void swipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    // Adds each page's fragment into the pager once, then detaches / re-attaches it as the pager
    // drops and rebuilds pages, like FragmentPagerAdapter.
    protected class FragmentAdapter extends PagerAdapter {
        protected FragmentTransaction transaction;
        protected Fragment primaryFragment;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // The tag finds the fragment again after a detach, or the one restored with the activity.
            String tag = "android:switcher:" + container.getId() + ":" + position;
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = fragments.get(position);
                transaction.add(container.getId(), fragment, tag);
            }
            if (fragment != primaryFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != primaryFragment) {
                if (primaryFragment != null) {
                    primaryFragment.setMenuVisibility(false);
                    primaryFragment.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                primaryFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
