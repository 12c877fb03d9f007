package com.alnenex.android;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator (the reader's page switcher) run the framework's own code, as on a device.
 * Robolectric's default shadow keeps the displayed child in a field of its own, which
 * ViewSwitcher.getNextView never reads, so a switcher's next view is always its second child.
 * Registered for every test in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class FrameworkViewAnimator extends ShadowViewGroup {
}
