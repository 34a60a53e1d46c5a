/*
 * Checks the main screen: that it opens on the home tab, that each bottom radio button swaps the
 * fragment in the content container and the title, and that a newer version reported by the server
 * is offered and then downloaded. The TabHost shadows from RealTabHostShadows are configured so
 * that tab switching actually takes place.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class MainActivityTest extends AppTest {

	@Test
	public void startsOnHomeAndEachRadioButtonShowsItsTab() {
		MiMiActivityMain activity = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		// Work posted during setup, such as fragment transactions, stays queued on the paused main
		// looper until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals("ManMi动漫壁纸", title.getText().toString());
		assertTrue(current(activity) instanceof MiMiFragmentHome);

		// The three arrays are parallel, so button i must show fragment i and title i. Home comes
		// last, which also proves that switching back works.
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

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the installed versionCode to 0 makes any version the server reports newer, which
		// triggers the update offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		MiMiActivityMain activity = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		// The version check answers asynchronously, so the dialog only appears later.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		// Accepting the offer starts the download, which ends by viewing the saved apk.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("mimimanga.apk", install.getData().getLastPathSegment());
	}

	// Returns the fragment currently in the realcontent container, which is the tab on show.
	private static Fragment current(MiMiActivityMain activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realcontent);
	}
}
