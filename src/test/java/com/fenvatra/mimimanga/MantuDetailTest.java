/*
 * Opens the wallpaper detail the way the other screens open it and checks its behaviour. The
 * screens hand it either a group id in the intent or rows in the static
 * MiMiMantuDetailActivity.mdatas, and the tests cover both routes. They cover the pager and its
 * index text, and the collect, set-wallpaper, download, like and share buttons acting on the image
 * shown. They also cover the "loading" answer while no image has come yet, a group arriving after
 * its detail closed, and an image whose download was cut short. Requests the tests make themselves
 * (logIn, praise) go straight to the stub server through HttpTools.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.mimimanga.tool.FileUtil;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import com.fenvatra.mimimanga.testing.WallpaperShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The wallpaper detail: its pager and its buttons, acting on the image shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperShadow.class)
public class MantuDetailTest extends MantuSteps {
	/**
	 * Base of the stub server's API, used by logIn and praise to act outside the UI.
	 */
	private static final String INFO_URL = "http://www.comics.example/?c=info&";

	@Test
	public void thePagerShowsTheDownloadedImageAndItsIndex() {
		MiMiMantuDetailActivity detail = loaded("11", "1/6");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		// The image arrives asynchronously, so the test waits until the page in view actually has
		// a drawable.
		until(() -> shown(pager) != null && shown(pager).getDrawable() != null);
		String downloaded = new File(Global.mPath, "1101.jpg").getPath();
		// Comparing with the file decoded from Global.mPath, named after row id 1101, proves that
		// the screen shows what was saved.
		assertTrue(((BitmapDrawable) shown(pager).getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(downloaded)));
		pager.setCurrentItem(1);
		// The index text is the zero-based pager position plus one, so position 1 shows 2/6.
		assertEquals("2/6", ((TextView) detail.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void collectAsksForALoginThenCollectsOnce() {
		MiMiMantuDetailActivity detail = loaded("11", "1/6");
		tap(detail, "收藏");
		// Without a stored user, collect answers with a dialog asking for a login instead of
		// sending a request.
		assertEquals("需要登陆才能操作!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		logIn();
		tap(detail, "收藏");
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(detail, "收藏");
		// Collecting the same image a second time is answered as already collected.
		until(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void setWallDownloadLikeAndShareActOnTheShownImage() {
		MiMiMantuDetailActivity detail = loaded("1", "1/10");
		tap(detail, "设为壁纸");
		// The set-wallpaper action asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// WallpaperShadow keeps the bitmap handed to the wallpaper manager, which shows that the
		// shown image was the one set.
		assertEquals(48, WallpaperShadow.bitmap.getWidth());

		File saved = new File(FileUtil.imgFileFolder(), "101.jpg");
		saved.delete(); // the pager keeps its own copy in the same folder
		tap(detail, "下载");
		// The test taps twice and only requires that the in-progress toast was shown at some point
		// and that the success toast eventually follows.
		tap(detail, "下载");
		until(() -> ShadowToast.showedToast("下载成功"));
		assertTrue(ShadowToast.showedToast("下载中..."));
		assertTrue(saved.exists());
		// Saving also inserts the image into MediaStore's external images, and that insert is the
		// first one on the resolver.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getUri());

		// The count is read from the server before the tap, so exactly one more like must follow
		// from it.
		int praise = praise();
		tap(detail, "赞");
		until(() -> praise() == praise + 1);
		tap(detail, "分享");
		assertEquals(Intent.ACTION_CHOOSER, next(detail).getAction());
	}

	@Test
	public void everyButtonSaysLoadingWhileNothingHasLoaded() {
		// The test expects group 15 never to give the detail an image, so every button must answer
		// with the loading toast.
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class, group("15"));
		for (String button : new String[] { "收藏", "设为壁纸", "下载", "赞", "分享" }) {
			// Resetting first means the assertion sees only this tap's toast, and the button name
			// labels any failure.
			ShadowToast.reset();
			tap(detail, button);
			settle();
			assertEquals(button, "加载中...", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void downloadRefusesAnIdThatIsNoPlainFileName() {
		Map<String, String> row = new HashMap<String, String>();
		// An id that contains a parent-directory step must make the download fail without writing
		// outside the image folder.
		row.put("id", "../escaped");
		row.put("img", "http://www.comics.example/upload/wall/101.jpg");
		// Rows go through the static list, so a bare intent is enough for the detail to read this
		// one.
		MiMiMantuDetailActivity.mdatas.add(row);
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MiMiMantuDetailActivity.class));
		tap(detail, "下载");
		until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(FileUtil.imgFileFolder(), "../escaped.jpg").exists());
	}

	@Test
	public void aTapWhileTheGroupIsStillComingSaysLoading() {
		MiMiMantuDetailActivity detail = Robolectric.buildActivity(MiMiMantuDetailActivity.class, group("11")).create().start().resume().get();
		// no setup(), which would run the main thread: it stays paused until the group has been read
		awaitGroupRead();
		// The group's result is still waiting on the paused main thread, so share runs before any
		// image exists.
		tap(detail, "分享");
		settle();
		// The toast came from the tap, and the following settle then delivered the group, which is
		// why the index already reads 1/6.
		assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
		assertEquals("1/6", ((TextView) detail.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void aGroupClosedBeforeItCameLeavesNothingToTheNextDetail() {
		ActivityController<MiMiMantuDetailActivity> closed = Robolectric.buildActivity(MiMiMantuDetailActivity.class,
				group("11")).create().start().resume();
		closed.get().finish();
		// The activity is fully destroyed while its group load is still running in the background.
		closed.pause().stop().destroy();
		// The load finishes anyway, and settle delivers its result after the activity is gone.
		awaitGroupRead();
		settle();
		// a wall handed over as 热门 hands its grid's walls
		Map<String, String> row = new HashMap<String, String>();
		row.put("id", "101");
		row.put("img", "http://www.comics.example/upload/wall/101.jpg");
		MiMiMantuDetailActivity.mdatas.add(row);
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MiMiMantuDetailActivity.class).putExtra("pos", 0));
		// The new detail must see only the single row it was handed, not the closed one's six.
		assertEquals("1/1", ((TextView) detail.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void anImageCutShortIsDownloadedAgainNextTime() throws Exception {
		// Deleting any earlier copy means the first open has to download.
		new File(Global.mPath, "cut.jpg").delete();
		Map<String, String> row = new HashMap<String, String>();
		row.put("id", "1101");
		row.put("img", "http://www.comics.example/upload/wall/cut.jpg");
		MiMiMantuDetailActivity.mdatas.add(row);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiMiMantuDetailActivity.class);
		// a server that sends the headers and the start of the body, then closes the connection
		try (ServerSocket cut = new ServerSocket(0)) {
			new Thread(() -> {
				while (true) {
					try (Socket s = cut.accept()) {
						s.getInputStream().read(new byte[4096]);
						// Announces a chunk of 0x400 (1024) bytes but sends only four, and the
						// socket closes when the try block ends, so the body is cut short.
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nhalf".getBytes());
					} catch (IOException e) {
						// accept throws once the server socket closes at the end of the outer try,
						// which ends this thread.
						return;
					}
				}
			}).start();
			// Pointing http.proxyPort at this socket sends the app's HTTP requests here. The
			// finally block's StubServer.start() runs even if this part fails, and the second open
			// relies on it.
			System.setProperty("http.proxyPort", "" + cut.getLocalPort());
			ViewPager pager = (ViewPager) start(MiMiMantuDetailActivity.class, intent).findViewById(R.id.view_pager);
			until(() -> pager.getChildCount() > 0);
			// the page's download has failed before the detail is opened again
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Threads are matched by the suffix of their class name, and each is joined for at
				// most 10 s.
				if (t.getClass().getName().endsWith("DownloadThread")) {
					t.join(10000);
				}
			}
		} finally {
			StubServer.start();
		}
		ViewPager pager = (ViewPager) start(MiMiMantuDetailActivity.class, intent).findViewById(R.id.view_pager);
		// A real bitmap on the second open shows that the cut-short file was not kept as if it
		// were complete.
		until(() -> shown(pager) != null && shown(pager).getDrawable() != null
				&& ((BitmapDrawable) shown(pager).getDrawable()).getBitmap() != null);
	}

	/** The detail as the 最新 tab opens it for a group, once its images have come. */
	private static MiMiMantuDetailActivity loaded(String group, String index) {
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class, group(group));
		until(() -> ((TextView) detail.findViewById(R.id.tv_index)).getText().toString().equals(index));
		return detail;
	}

	/** Waits (10 s at most) until the detail's load has read its group, without running the main thread. */
	private static void awaitGroupRead() {
		// The loop stops once mdatas is filled, once the main looper has queued work (the group's
		// result posted), or after 10 s. Thread.yield gives the loader thread a chance to run.
		for (long end = System.currentTimeMillis() + 10000; MiMiMantuDetailActivity.mdatas.isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
	}

	private static Intent group(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), MiMiMantuDetailActivity.class).putExtra("type", 1)
				.putExtra("id", id);
	}

	/** The image of the page in view. */
	private static ImageView shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the pager's horizontal scroll.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ImageView) pager.getChildAt(i).findViewById(R.id.ivview);
			}
		}
		return null;
	}

	/** A new member, registered and logged in on the server, saved as the app saves its user. */
	private static void logIn() {
		// "139" followed by eight zero-padded digits from nanoTime mod 10^8; for example, a
		// remainder of 12345 gives 13900012345. Each call makes a different number, so registering
		// does not run into a used one.
		String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
		String member = INFO_URL + "m=member&password=1&mobile=" + mobile + "&type=";
		// The register reply is ignored; only the login reply is read, for its key and user_id.
		HttpTools.getUrl(member + "register");
		try {
			JSONObject user = new JSONObject(HttpTools.getUrl(member + "login"));
			Global.saveUserInfo(RuntimeEnvironment.getApplication(), user.getString("key"), mobile, "", "",
					user.getString("user_id"));
		} catch (Exception e) {
			// Any failure, such as no reply or a missing field, fails the test.
			throw new AssertionError(e);
		}
	}

	/** Group 1's likes as the server counts them (the first of the 壁纸 groups). */
	private static int praise() {
		try {
			// The first entry of page 1 of the wallpaper list.
			return new JSONObject(HttpTools.getUrl(INFO_URL + "m=wallpaper&type=list&page=1")).getJSONArray("list")
					.getJSONObject(0).getInt("praise");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
