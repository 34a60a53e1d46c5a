/*
 * Tests the person screen MiMiActivityMine while signed out and signed in. The signed-in tests
 * first call the inherited signUpAndIn with a new phone, then build the screen, which then shows
 * the user's data. The rename and picture tests play the other activities' part themselves: they
 * take the intent started for a result, build or fake the answer, and feed it back with
 * receiveResult. Each picture upload is checked on a newly built screen, by the red level of the
 * centre pixel.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.RealTabHostShadows;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: which picture the person screen shows
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class MineTest extends PersonBase {

	@Test
	public void signedOutOffersSignInAndUpAndRowsAskToSignIn() {
		MiMiActivityMain main = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		click(main, "我的");
		// Signed out, ll_login shows while ll_info and btn_login stay hidden.
		MiMiActivityMine mine = Robolectric
				.buildActivity(MiMiActivityMine.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_info).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_login).getVisibility());
		// Each of these rows only shows the sign-in prompt. Each prompt is dismissed before the
		// next row is tried, and the null check after the loop proves nothing was started.
		for (int id : new int[] { R.id.rl_mybizhi, R.id.rl_upload, R.id.mimiview }) {
			mine.findViewById(id).performClick();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("需要登陆才能操作!", shadowOf(prompt).getMessage());
			prompt.dismiss();
		}
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		// The notice row works without signing in.
		MiMActivityGongGao notice = open(mine, R.id.rl_gonggao, MiMActivityGongGao.class);
		assertEquals("公告信息", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, notice.findViewById(R.id.pb).getVisibility()); // no notices to wait for
	}

	@Test
	public void penSetsTheNicknameWhichTheScreenShowsAndKeeps() {
		signUpAndIn(newPhone());
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		assertEquals(View.GONE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_login).getVisibility());
		mine.findViewById(R.id.im_modify).performClick();
		// The pen starts the rename screen for a result. The test later hands that result back
		// itself.
		IntentForResult toModify = shadowOf(mine).getNextStartedActivityForResult();
		final MiMiActivityModifyName modify = Robolectric.buildActivity(MiMiActivityModifyName.class, toModify.intent)
				.setup().get();
		// Three refusals in order: an empty name, a name with a space, and a name already taken on
		// the server.
		String[][] cases = { { "", "请输入修改昵称" }, { "漫 迷", "昵称中不能包含空格" }, { "漫迷小白", "用户名已存在,请重新输入" } };
		for (final String[] c : cases) {
			type(modify, R.id.et_nickname, c[0]);
			click(modify, "确定");
			waitFor(() -> c[1].equals(toast()));
		}
		// A random suffix keeps the new name free on the server.
		String name = "漫友" + random();
		type(modify, R.id.et_nickname, name);
		click(modify, "确定");
		waitFor(modify::isFinishing);
		// Delivers the rename screen's result to the person screen, which then shows the new name
		// and hides the pen.
		shadowOf(mine).receiveResult(toModify.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals(name, ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.im_modify).getVisibility());
		// A newly built screen shows the name too, so it was saved, not only set on the view.
		Activity later = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		assertEquals(name, ((TextView) later.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void pictureFromTheAlbumIsCroppedUploadedAndShownAndASecondOneReplacesIt() throws Exception {
		signUpAndIn(newPhone());
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		// Black first, then white. The centre's red is 0 for black and above 200 for white, which
		// allows for JPEG rounding.
		changePicture(mine, 0x000000);
		assertNotNull(((ImageView) mine.findViewById(R.id.ivview)).getDrawable());
		assertEquals(0, shownRed());
		changePicture(mine, 0xFFFFFF);
		assertTrue(shownRed() > 200);
	}

	/** 本地相册, then the crop app's picture of this colour goes up. */
	private static void changePicture(MiMiActivityMine mine, int rgb) throws Exception {
		// Cleared so that the wait below can only match this upload's toast.
		ShadowToast.reset();
		mine.findViewById(R.id.mimiview).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "本地相册", "拍照" }, choice.getItems());
		// Item 0 starts an ACTION_GET_CONTENT pick.
		choice.clickOnItem(0);
		IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = jpeg("photo.jpg", rgb);
		// The picked photo comes back as a file Uri, and the screen then starts the crop action on
		// that same Uri.
		shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result is faked here: a JPEG of the same colour is moved to the EXTRA_OUTPUT
		// path, and "data" carries a blank 120 by 120 bitmap. The blank bitmap's red is 0, so red
		// above 200 later shows that the file was what went up.
		jpeg("x.jpg", rgb).renameTo(new File(out.getPath()));
		shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "修改头像成功".equals(toast()));
	}

	/** The red of the middle of the picture that a newly opened person screen shows. */
	private static int shownRed() {
		// A newly built screen loads the user's saved picture, not the one already on the open
		// screen.
		ImageView picture = (ImageView) Robolectric.buildActivity(MiMiActivityMine.class).setup().get()
				.findViewById(R.id.ivview);
		waitFor(() -> picture.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Reads the red of the pixel at the bitmap's centre, e.g. (60, 60) for a 120 by 120
		// bitmap.
		return Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void signOutForgetsTheUser() {
		signUpAndIn(newPhone());
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		// Sign-out clears the stored user: phone and key read back empty, and the screen falls
		// back to the signed-out layout.
		click(mine, "注销登陆");
		assertEquals("已注销登陆", toast());
		assertEquals("", Global.getUserPhone(mine));
		assertEquals("", Global.getUserKey(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_baseinfo).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_login).getVisibility());
	}
}
