package com.callarix.iBridalGown.host;

import com.android.internal.policy.DecorView;
import com.android.internal.policy.PhoneWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPhoneWindow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host part: on the platforms this app was written for, an activity's decor view has the
 * activity as its context, and the *Root groups read their screens back from pushed decor views.
 * Android 7 and later give it a DecorContext instead; this keeps the activity.
 */
@Implements(className = "com.android.internal.policy.PhoneWindow", isInAndroidSdk = false)
public class ActivityDecorContextWindow extends ShadowPhoneWindow {

	@Implementation
	protected DecorView generateDecor(int featureId) {
		ReflectionHelpers.setField(realWindow, "mUseDecorContext", false);
		return reflector(PhoneWindowReflector.class, realWindow).generateDecor(featureId);
	}

	@ForType(PhoneWindow.class)
	interface PhoneWindowReflector {
		@Direct
		DecorView generateDecor(int featureId);
	}
}
