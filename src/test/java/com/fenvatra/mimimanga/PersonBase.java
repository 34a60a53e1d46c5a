/*
 * Provides the shared steps for the person-screen tests. click finds a clickable view by its text
 * with a depth-first walk of the window and runs the main looper, and open clicks a view and
 * builds the activity that the click started. signUpAndIn registers a number over HTTP and then
 * signs in through the real sign-in screen, so later requests can use the stored user id and key;
 * jpeg writes a small one-colour JPEG under external storage for image-picking tests.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Steps the person-screen tests share: clicks by label, a new account, signing in through the sign-in screen. */
public abstract class PersonBase extends AppTest {
	/**
	 * One generator is shared by every test in the JVM.
	 */
	private static final Random RANDOM = new Random();

	/** An 11-digit number starting with 1 that no one has used (the stand-in lives as long as the JVM). */
	static String newPhone() {
		// A zero-padded 9-digit tail keeps the number at 11 digits: if nextInt returns 42, the
		// result is "15000000042".
		return "15" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	static String random() {
		// Returns a decimal string from 0 to 999999.
		return String.valueOf(RANDOM.nextInt(1000000));
	}

	/** Clicks the view with this text that has a click handler (android:onClick or a listener). */
	static void click(Activity activity, String text) {
		// Searches the whole decor view, so a match in a dialog or in a hidden layout outside the
		// content view is found too; the first match in depth-first order wins.
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		// Idling runs whatever the click posted to the main looper before the test reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// hasOnClickListeners keeps a plain label that has the same text from being picked over
		// the button itself.
		if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(text))
			return v;
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and
		// returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and builds the activity it started. */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// getNextStartedActivity also removes the intent from the shadow's queue, so each call to
		// open sees only the activity that its own click started.
		from.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs the number up on the stand-in (password 123456) and in through the sign-in screen. */
	static void signUpAndIn(String phone) {
		// The password here must match the one typed into the sign-in screen below.
		HttpTools.post("http://www.comics.example/?c=info&m=member&type=register", Arrays.asList(
				new BasicNameValuePair("mobile", phone), new BasicNameValuePair("password", "123456")));
		final MiMiActivityLogin login = Robolectric.buildActivity(MiMiActivityLogin.class).setup().get();
		type(login, R.id.et_name, phone);
		type(login, R.id.et_password, "123456");
		click(login, "登陆");
		// Sign-in is done when the login screen finishes itself; until then the user id and key
		// may not be stored.
		waitFor(login::isFinishing);
	}

	/** A small real JPEG of one colour, as a gallery, camera or crop app would leave it. */
	static File jpeg(String name, int rgb) throws Exception {
		// The parent directory is created first, because ImageIO cannot write into a directory
		// that does not exist.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				image.setRGB(x, y, rgb);
		// A 16×16 TYPE_INT_RGB image is written as a real JPEG, so decoding code reads genuine
		// image bytes.
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
