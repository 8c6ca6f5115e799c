package com.obmenia.sdk.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that only needs onAnimationEnd: the platform's no-op adapter.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
