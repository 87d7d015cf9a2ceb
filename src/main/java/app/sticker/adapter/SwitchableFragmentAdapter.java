package app.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Fragment Adapter class.
 */
public abstract class SwitchableFragmentAdapter extends PagerAdapter {
    /**
     * One shared FragmentTransaction is created lazily by the first destroyItem or instantiateItem of an update pass
     * and kept until finishUpdate commits it and clears it.
     */
    private FragmentTransaction transaction;
    private Fragment currentFragment;
    private final FragmentManager fragmentManager;

    SwitchableFragmentAdapter(FragmentManager fm) {
        transaction = null;
        currentFragment = null;
        fragmentManager = fm;
    }

    /**
     * Gets the fragment at the specified index.
     *
     * @param position The position.
     * @return The fragment.
     */
    public abstract Fragment getItem(int position);

    /**
     * Gets the item ID for the fragment at the specified index.
     *
     * @param position The position.
     * @return The Item ID.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tags combine the container id with getItemId: container id 12 and item id 3 give
     * "android:switcher:12:3". Overriding getItemId therefore changes every tag.
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // destroyItem and instantiateItem can come in any order within a pass, so each of them
        // creates the shared transaction if it is still null.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the transaction from the current pass, so all adds and removals of one pass go through the
        // same object.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        Fragment fragment = getItem(position);
        transaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));
        // Any fragment other than the current one is added with setMenuVisibility(false) and setUserVisibleHint(false). Only
        // setPrimaryItem sets them to true.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only when getView() on the fragment returns this exact view instance.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        // Only the newly primary fragment gets setMenuVisibility(true) and setUserVisibleHint(true). The previous one is set back
        // to false first, so at most one fragment holds true at a time.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }
}
