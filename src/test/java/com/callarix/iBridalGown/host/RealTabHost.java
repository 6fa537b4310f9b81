package com.callarix.iBridalGown.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: replaces Robolectric's TabHost shadow with the real tab logic.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Replaces Robolectric's TabSpec shadow with the real one. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
