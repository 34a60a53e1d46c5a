/*
 * Drives the picture upload flow. Pictures are written as files and listed in MediaRows, picked
 * through the album or put straight into ImageUtil.selectedPaths, reviewed, and sent to the
 * server. selectedPaths is static and shared by all these screens, so each test starts with it
 * empty and checks its size after each step. The upload tests sign in first and read the result
 * back from the main screen's newest list.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.etsy.android.grid.StaggeredGridView;
import com.fenvatra.mimimanga.newupload.ImageUtil;
import com.fenvatra.mimimanga.newupload.MiMiAbulmActivity;
import com.fenvatra.mimimanga.newupload.MiMiImageReviewActivity;
import com.fenvatra.mimimanga.newupload.MiMiImageUpActivity;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class ImageUpTest extends PersonBase {

	/** The device's media store, as far as the app reads it: rows of _id and _data (the file's path). */
	public static class MediaRows extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key autoincrement, _data text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is ignored: every query goes to the one images table with the caller's
			// projection, filter and order.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the uri with the new row id appended, as a content provider insert does.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed or changed through this provider.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void emptyPicksAndMediaStore() {
		// selectedPaths is static, so picks left by another test would otherwise carry over.
		ImageUtil.selectedPaths.clear();
		// Registers a new MediaRows under the authority media, which
		// MediaStore.Images.Media.EXTERNAL_CONTENT_URI uses, so the app's media store reads land
		// in this table.
		Robolectric.buildContentProvider(MediaRows.class).create("media");
	}

	/** Puts a picture on the device (a file and its media store row) and returns its path. */
	private static String picture(MiMiImageUpActivity up, String name) throws Exception {
		// The file comes from jpeg, and its path goes into the _data column.
		String path = jpeg(name, 0).getPath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		up.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return path;
	}

	@Test
	public void uploadRefusesWithoutTitleOrPictures() {
		MiMiImageUpActivity up = Robolectric.buildActivity(MiMiImageUpActivity.class).setup().get();
		click(up, "上传");
		assertEquals("请输入标题", toast());
		type(up, R.id.et_title, "标题");
		click(up, "上传");
		assertEquals("请选择图片", toast());
	}

	@Test
	public void addTileOpensTheAlbumWhichAddsAtMostTenInAll() throws Exception {
		ActivityController<MiMiImageUpActivity> controller = Robolectric.buildActivity(MiMiImageUpActivity.class).setup();
		MiMiImageUpActivity up = controller.get();
		for (int i = 0; i < 11; i++)
			picture(up, "p" + i + ".jpg");
		GridView picks = (GridView) up.findViewById(R.id.noScrollgridview);
		// With nothing picked, the grid holds only its add tile, at position 0.
		assertEquals(1, picks.getAdapter().getCount());
		picks.performItemClick(null, 0, 0);
		MiMiAbulmActivity album = Robolectric
				.buildActivity(MiMiAbulmActivity.class, shadowOf(up).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(11, grid.getAdapter().getCount());
		for (int i = 0; i < 11; i++)
			grid.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(9).findViewById(R.id.id_item_select).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(10).findViewById(R.id.id_item_select).getVisibility());
		click(album, "完成");
		assertTrue(album.isFinishing());
		assertEquals(10, ImageUtil.selectedPaths.size());

		// After a pause and a resume, the grid shows the ten picks plus one last slot, 11 items,
		// and that slot's image is hidden once ten are chosen.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, picks.getAdapter().getCount());
		assertEquals(View.GONE, picks.getChildAt(10).findViewById(R.id.item_grida_image).getVisibility());
	}

	@Test
	public void pickedImageOpensItsReviewWhichTakesItOut() throws Exception {
		MiMiImageUpActivity up = Robolectric.buildActivity(MiMiImageUpActivity.class).setup().get();
		String first = picture(up, "a.jpg");
		// The picks go straight into selectedPaths without the album, so position 1 below is
		// b.jpg.
		ImageUtil.selectedPaths.add(first);
		ImageUtil.selectedPaths.add(picture(up, "b.jpg"));
		((GridView) up.findViewById(R.id.noScrollgridview)).performItemClick(null, 1, 1);
		MiMiImageReviewActivity review = Robolectric
				.buildActivity(MiMiImageReviewActivity.class, shadowOf(up).getNextStartedActivity()).setup().get();
		assertNotNull(((ImageView) review.findViewById(R.id.image)).getDrawable());
		// Deleting in the review takes b.jpg out and closes the review, leaving a.jpg in place.
		click(review, "删除");
		assertTrue(review.isFinishing());
		assertEquals(1, ImageUtil.selectedPaths.size());
		assertEquals(first, ImageUtil.selectedPaths.get(0));
	}

	@Test
	public void uploadSendsThePicturesThenTheGroupWhichHeadsTheNewestList() throws Exception {
		// Signs up a new phone number so the upload has a logged-in user.
		signUpAndIn(newPhone());
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		MiMiImageUpActivity up = open(mine, R.id.rl_upload, MiMiImageUpActivity.class);
		ImageUtil.selectedPaths.add(picture(up, "c.jpg"));
		ImageUtil.selectedPaths.add(picture(up, "d.jpg"));
		// random() makes the title unique, so the head of the newest list is not mistaken for an
		// earlier upload.
		String title = "我的上传" + random();
		type(up, R.id.et_title, title);
		click(up, "上传");
		// The upload goes to the server, so the test polls until the success dialog is shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog clears both the picks and the title.
		assertEquals(0, ImageUtil.selectedPaths.size());
		assertEquals("", ((EditText) up.findViewById(R.id.et_title)).getText().toString());

		MiMiActivityMain main = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_mantu)).performClick();
		// Runs the tab switch's pending fragment work so the 漫图 fragment can be found below.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment mantu = main.getSupportFragmentManager().findFragmentById(R.id.realcontent);
		final StaggeredGridView newest = (StaggeredGridView) mantu.getChildFragmentManager()
				.findFragmentById(R.id.mycontent).getView().findViewById(R.id.list);
		// The newest list loads from the server, so the test waits for any item before reading
		// item 0.
		waitFor(() -> newest.getAdapter().getCount() > 0);
		assertEquals(title, ((Map<?, ?>) newest.getAdapter().getItem(0)).get("title"));
	}

	@Test
	public void aPictureThatCannotGoUpFailsTheUploadAndKeepsThePicks() throws Exception {
		signUpAndIn(newPhone());
		MiMiImageUpActivity up = Robolectric.buildActivity(MiMiImageUpActivity.class).setup().get();
		ImageUtil.selectedPaths.add(picture(up, "e.jpg"));
		String gone = picture(up, "f.jpg");
		ImageUtil.selectedPaths.add(gone);
		new File(gone).delete(); // taken off the device after it was picked
		type(up, R.id.et_title, "标题" + random());
		click(up, "上传");
		// The deleted file fails the upload, which shows the network-failure toast and keeps both
		// picks.
		waitFor(() -> "失败,请检查网络".equals(toast()));
		assertEquals(2, ImageUtil.selectedPaths.size());
	}
}
