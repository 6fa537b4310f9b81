package com.callarix.iBridalGown;

import android.view.View;
import android.view.ViewGroup;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import org.junit.Test;

public class DebugTest extends AppHarness {
	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " ctx=" + v.getContext().getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test public void debug() {
		MainActivity m = enterApp();
		dump(m.getWindow().getDecorView(), "");
		System.out.println("group " + MyDressesRoot.group);
		dump(MyDressesRoot.group.getWindow().getDecorView(), "G ");
	}
}
