/*
 * Wraps a platform FragmentManager to add, switch between and remove fragments in container views.
 * The manager is either the activity's own or a parent fragment's child manager. Fragments added
 * through addFragment or addTaggedFragment go into a tracking list. showFragment hides everything
 * in that list before showing one fragment, and the remove methods work on the same list. The
 * helper also remembers the last fragment shown, so showing it again does nothing.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import java.util.ArrayList;

public class FragmentHelper {


    /**
     * Compared by reference in showFragment to skip a transaction when the same fragment is shown
     * again.
     */
    private Fragment currentFragment;
    /**
     * Fragments added through this helper, in the order they were added; the contains checks keep
     * the same instance from being added twice.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public Fragment parentFragment;
    public FragmentManager fragmentManager;
    public Context context;


    public FragmentHelper(Activity activity) {
        this.context = activity;
        this.fragmentManager = activity.getFragmentManager();
    }

    public FragmentHelper(android.app.Fragment fragment) {
        this.parentFragment = fragment;
        this.context = fragment.getActivity();
        // The child manager makes these fragments live inside the parent fragment's views and
        // follow its lifecycle.
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public void replace(int resourceId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(resourceId, fragment);
        // commitAllowingStateLoss lets this run after the host has saved its state, but the change
        // can be lost if the host is later restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    public void replaceWithBackStack(int resourceId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(resourceId, fragment);
        // With a null back-stack name, pressing back pops this replacement and brings back the
        // previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    public ArrayList<Fragment> addFragment(int resId, Fragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
            // Unlike the replace methods, a plain commit() throws IllegalStateException when
            // called after the host has saved its state.
            fragmentManager.beginTransaction().add(resId, fragment).commit();
        }
        return fragments;
    }

    public void addTaggedFragment(int resId, Fragment fragment, String tag) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
            fragmentManager.beginTransaction().add(resId, fragment, tag).commit();
        }

    }

    public void showFragment(Fragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment other : fragments) {
                // Hides every tracked fragment, including the target, then shows the target in the
                // same transaction, so only the target stays visible.
                transaction.hide(other);
            }
            transaction.show(fragment);//show fragment
            transaction.commitAllowingStateLoss();//commit
            currentFragment = fragment;
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragments.contains(fragment)) {
            fragments.remove(fragment);
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public void removeAll() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        // The list is cleared before the commit, but the removals were already queued on the
        // transaction.
        fragments.clear();
        transaction.commitAllowingStateLoss();
    }

    public void removeByTag(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            // Fragments removed here stay in the tracking list, so a later showFragment or
            // removeAll still acts on them.
            if (fragment.getTag() != null && fragment.getTag().equals(tag)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void removeExceptTag(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            // Fragments without a tag are kept, as is the one whose tag matches.
            if (fragment.getTag() != null) {
                if (!fragment.getTag().equals(tag)) {
                    transaction.remove(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
