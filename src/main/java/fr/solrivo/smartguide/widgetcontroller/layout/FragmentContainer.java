/*
 * A FrameLayout that swaps the fragment shown in containerId through the Activity's
 * FragmentManager and remembers the new one. Its context must be an Activity, and initData must
 * run first so that containerId is set.
 */
package fr.solrivo.smartguide.widgetcontroller.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

/**
 * A layout holding one platform fragment, swapped with replaceCurrentFragment.
 */
public class FragmentContainer extends FrameLayout {
    protected Fragment currentFragment;
    protected int containerId;

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(Fragment fragment, int containerId) {
        this.currentFragment = fragment;
        this.containerId = containerId;
    }

    public void replaceCurrentFragment(Fragment fragment, FragmentAnimation animation) {
        FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        if (animation == FragmentAnimation.FLIP) {
            // Any other value, including NULL, replaces the fragment without a custom animation.
            transaction.setCustomAnimations(R.animator.widget_flip_in, R.animator.widget_flip_out);
        }
        // commit is asynchronous and does not add to the back stack, so Back does not restore the
        // previous fragment, and currentFragment is set before the swap happens.
        transaction.replace(containerId, fragment).commit();
        currentFragment = fragment;
    }
}
