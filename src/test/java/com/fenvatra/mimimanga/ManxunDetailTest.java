/*
 * Drives the news detail screen MiMiManxunDetailActivity under Robolectric, always reaching it the
 * way a user does. card builds the main screen, waits for its four news cards and taps one, and
 * the intent that tap records is used to build the detail. The first test checks the article body,
 * where text blocks alternate with images, along with the comments, the share chooser and the
 * full-screen image pager with its download. The second checks the sign-in and empty-text guards
 * on posting a comment, and that a posted comment is still there after reopening. The third checks
 * the failure path when the load runs inside offline.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;
import com.fenvatra.mimimanga.tool.FileUtil;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.util.MyDialog;

import java.io.File;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The RealTabHostShadows classes apply to every activity built here, including the main screen
 * that card builds before any detail exists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved image
public class ManxunDetailTest extends AppTest {

	@Test
	public void showsTheArticleInOrderWithItsCommentsAndItsImagePager() {
		// Card 0 is an article with two images and two comments, as the waits and counts below
		// rely on.
		final Activity a = open(0);
		final ViewGroup content = (ViewGroup) a.findViewById(R.id.ll_content);
		final ViewGroup comments = (ViewGroup) a.findViewById(R.id.ll_comments);
		// Waits for both comments and three pictures: the article images at children 1 and 3,
		// which alternate with text blocks at 0 and 2, and the first commenter's avatar. The
		// second commenter has no picture, so there is none to wait for.
		waitFor(() -> comments.getChildCount() == 2 && HomeTest.image(content.getChildAt(1), R.id.img)
				&& HomeTest.image(content.getChildAt(3), R.id.img) && HomeTest.image(comments.getChildAt(0), R.id.ivview));
		assertEquals("海贼王新剧场版定档", text(a, R.id.mTitle));
		String addTime = text(a, R.id.addtime);
		// The time line joins category, date and comment count, so only its start and its end are
		// fixed here.
		assertTrue(addTime, addTime.startsWith("漫迷快报   2015-03-08") && addTime.endsWith("2评论"));
		assertEquals(4, content.getChildCount()); // the second image's tag ends with ">", the first's with "/>"
		assertEquals("海贼王新剧场版宣布定档七月。", HomeTest.text(content.getChildAt(0), R.id.content));
		assertEquals("海报同时公开。", HomeTest.text(content.getChildAt(2), R.id.content));
		assertEquals("漫迷小白: 期待已久!", HomeTest.text(comments.getChildAt(0), R.id.content));
		assertEquals("2015-03-08", HomeTest.text(comments.getChildAt(0), R.id.time));
		// the second commenter has neither a name nor a picture
		assertEquals("匿名用户: 七月见", HomeTest.text(comments.getChildAt(1), R.id.content));
		// For a commenter without a picture, iv_defalut is visible.
		assertEquals(View.VISIBLE, comments.getChildAt(1).findViewById(R.id.iv_defalut).getVisibility());

		// btn_share starts a chooser, so the shared text is read from the intent wrapped in
		// EXTRA_INTENT. It is the title, one space, then the news link.
		a.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("海贼王新剧场版定档 http://wap.mangaroo.example/news/detail/1", share.getStringExtra(Intent.EXTRA_TEXT));

		// Tapping the second article image opens the pager on that image. The pager holds both
		// images, so the current item is index 1.
		content.getChildAt(3).findViewById(R.id.img).performClick();
		Dialog pager = ShadowDialog.getLatestDialog();
		assertTrue(pager instanceof MyDialog && pager.isShowing());
		ViewPager vp = (ViewPager) pager.findViewById(R.id.view_pager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		// ViewPager creates its pages during layout, so both must exist before child 0 is used.
		waitFor(() -> vp.getChildCount() == 2);
		vp.getChildAt(0).findViewById(R.id.img).performLongClick(); // a page asks to download its own image
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载到本地吗?", shadowOf(ask).getMessage().toString());
		// Confirming saves the image. The toast ends with the saved file's name, which is
		// recovered by stripping everything up to the last slash, and that file must not be empty.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功,路径：SD卡/MIMI动漫壁纸/"));
		String name = ShadowToast.getTextOfLatestToast().replaceAll(".*/", "");
		assertTrue(new File(FileUtil.imgFileFolder(), name).length() > 0);
		assertEquals(1, shadowOf(a.getContentResolver()).getInsertStatements().size()); // and the gallery
		// A plain tap on a page closes the pager dialog.
		vp.getChildAt(0).findViewById(R.id.img).performClick();
		assertFalse(pager.isShowing());
	}

	@Test
	public void aCommentNeedsASignedInUserAndTextThenShowsAtOnceAndOnReopening() throws Exception {
		// Card 1 has no comments yet, so after one post exactly one comment row shows.
		Activity a = open(1);
		final ViewGroup comments = (ViewGroup) a.findViewById(R.id.ll_comments);
		// Waits for ll_result to show, so the page has loaded before btn_com is tried.
		waitFor(() -> a.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_com).performClick();
		// With no saved user, btn_com only shows the sign-in prompt and posts nothing.
		assertEquals("需要登陆才能操作!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// signed in as the login screen does it
		JSONObject user = new JSONObject(HttpTools.post("http://www.wallpaper.example/?c=info&m=member&type=login",
				Arrays.asList(new BasicNameValuePair("mobile", "13800000001"), new BasicNameValuePair("password", "123456"))));
		// Logs in with the same server call the login screen makes, then stores key, phone,
		// nickname, image and user id through Global. Once these are stored, btn_com moves past
		// the sign-in prompt.
		Global.saveUserInfo(a, user.getString("key"), "13800000001", user.getString("nikename"), user.getString("image"),
				user.getString("user_id"));
		a.findViewById(R.id.btn_com).performClick();
		// Signed in but with an empty box, the post stops at a toast.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_comments)).setText("画得真好");
		a.findViewById(R.id.btn_com).performClick();
		// On success the comment row is added at once with the user's nickname and the relative
		// time label, and the input box is cleared.
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, comments.getChildCount());
		assertEquals("漫迷小白: 画得真好", HomeTest.text(comments.getChildAt(0), R.id.content));
		assertEquals("刚刚", HomeTest.text(comments.getChildAt(0), R.id.time));
		assertEquals("", text(a, R.id.et_comments));

		// Reopening with the same intent loads from the server again. The comment and the count of
		// 1 prove that the post was stored, not only drawn on screen.
		final Activity again = Robolectric.buildActivity(MiMiManxunDetailActivity.class, a.getIntent()).setup().get();
		final ViewGroup shown = (ViewGroup) again.findViewById(R.id.ll_comments);
		waitFor(() -> shown.getChildCount() == 1);
		assertEquals("漫迷小白: 画得真好", HomeTest.text(shown.getChildAt(0), R.id.content));
		assertTrue(text(again, R.id.addtime).endsWith("1评论"));
	}

	@Test
	public void aFailedLoadSaysSo() throws Exception {
		// The card is found before going offline, so the main screen's grid can load; only the
		// detail's own load runs without a network.
		Intent news = card(0);
		offline(() -> {
			Activity a = Robolectric.buildActivity(MiMiManxunDetailActivity.class, news).setup().get();
			waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
			// On failure the progress bar pb is hidden as well as the toast being shown.
			assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the news card at this position on the home tab. */
	private static Activity open(int card) {
		return Robolectric.buildActivity(MiMiManxunDetailActivity.class, card(card)).setup().get();
	}

	/** Taps the news card at this position on the home tab; returns the detail it starts. */
	private static Intent card(int card) {
		// Builds a fresh main screen on every call. performItemClick receives the position both as
		// the position and as the id.
		MiMiActivityMain main = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		final GridView cards = (GridView) main.findViewById(R.id.newsGridView);
		waitFor(() -> cards.getChildCount() == 4);
		cards.performItemClick(cards.getChildAt(card), card, card);
		// Returns the recorded intent without starting anything; callers build the detail from it.
		return shadowOf(main).getNextStartedActivity();
	}
}
