/*
 * Shadows that let Android's real tab shell run under Robolectric. Host and Spec declare no
 * methods, so the framework's own TabHost code runs. Tabs and Group inherit ActivityParent, giving
 * TabActivity and ActivityGroup the same parent handling as every activity. NoSandbox answers
 * false, so screens started inside a group are handled as ordinary activities.
 */
package com.elravo.fingertip;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own shadows of TabHost, TabActivity and ActivityGroup only note the tabs and start
 * none of their activities. These shadows (robolectric.properties names them) leave the tab shell to
 * Android's own code, so MainActivity's tab groups and the screens their LocalActivityManager starts
 * really run, each screen with its group as parent.
 */
public class RealTabShell {

	/**
	 * getParent() gives the parent Android set, the group of a screen inside a tab, and such a
	 * screen's finish() goes to its parent's finishFromChild() as on a device.
	 */
	@Implements(Activity.class)
	public static class ActivityParent extends ShadowActivity {
		/**
		 * Robolectric injects the shadowed instance here, so the methods can read its private
		 * mParent.
		 */
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			// When Android set no parent, the inherited shadow's answer is kept.
			return parent != null ? parent : super.getParent();
		}

		@Implementation
		protected void finish() {
			if (ReflectionHelpers.getField(real, "mParent") != null) {
				// The reflector runs Activity's original finish, skipping this shadow, so the
				// framework can hand the finish to the parent; calling real.finish() would
				// re-enter this shadow.
				reflector(ActivityReflector.class, real).finish();
			} else {
				super.finish();
			}
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void finish();
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ActivityParent {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ActivityParent {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** A screen started by a LocalActivityManager is no SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
