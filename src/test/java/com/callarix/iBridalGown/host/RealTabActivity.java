package com.callarix.iBridalGown.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part: replaces Robolectric's TabActivity shadow, so the real TabActivity and its TabHost
 * start each tab's activity.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
