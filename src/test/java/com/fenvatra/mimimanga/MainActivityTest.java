package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class MainActivityTest extends AppTest {

	@Test
	public void startsOnHomeAndEachRadioButtonShowsItsTab() {
		MiMiActivityMain activity = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals("ManMi动漫壁纸", title.getText().toString());
		assertTrue(current(activity) instanceof MiMiFragmentHome);

		int[] buttons = { R.id.rb_manxun, R.id.rb_mantu, R.id.rb_manyue, R.id.rb_home };
		Class<?>[] fragments = { MiMiFragmentManxun.class, MiMiFragmentMantu.class, MimiFragmentManyue.class,
				MiMiFragmentHome.class };
		int[] titles = { R.string.manxun, R.string.mantu, R.string.manyue, R.string.home };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) activity.findViewById(buttons[i])).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(fragments[i].isInstance(current(activity)));
			assertEquals(activity.getString(titles[i]), title.getText().toString());
		}
	}

	private static Fragment current(MiMiActivityMain activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realcontent);
	}
}
