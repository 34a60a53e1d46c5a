/*
 * Lets the user enter a title and pick images, then uploads each picked file and publishes the
 * title with the returned image URLs. The grid shows one thumbnail for each path in the static
 * ImageUtil.selectedPaths, plus an add tile at the end. Tapping the add tile opens
 * MiMiAbulmActivity, and tapping a thumbnail opens MiMiImageReviewActivity at that position.
 * onResume redraws the grid so it matches the shared list on return. onUpload does its network
 * work on an AbTask background thread and posts every UI change back through mHandler.
 */
package com.fenvatra.mimimanga.newupload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbToastUtil;
import com.fenvatra.mimimanga.R;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MiMiImageUpActivity extends Activity {
	private EditText et_title;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * upload thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		Init();

	}

	public void onBack(View v) {
		finish();
	}

	protected void onResume() {
		// adapter is set in Init, which onCreate calls before onResume, so it is not null here.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	public void Init() {
		et_title = (EditText) findViewById(R.id.et_title);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The add tile sits at index selectedPaths.size(); with two paths, positions 0 and
				// 1 are thumbnails and position 2 opens the album picker.
				if (position == ImageUtil.selectedPaths.size()) {
					Intent intent = new Intent(MiMiImageUpActivity.this,
							MiMiAbulmActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MiMiImageUpActivity.this,
							MiMiImageReviewActivity.class);
					// The clicked index is passed as the ID extra and equals that path's index in
					// selectedPaths.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	public void onUpload(View v) {
		final String title = et_title.getText().toString();
		// Both checks run before any dialog or task starts, so an empty title or an empty
		// selection ends with only a toast.
		if (title.equals("")) {
			AbToastUtil.showToast(this, "请输入标题");
			return;
		}

		final int size = ImageUtil.selectedPaths.size();

		if (size <= 0) {
			AbToastUtil.showToast(this, "请选择图片");
			return;
		}

		// The progress dialog is shown on the UI thread here and dismissed in the task's update
		// callback.
		final ProgressDialog pd = ProgressDialog.show(this, null, null);
		pd.setMessage("上传图片中...");
		AbTask mAbTask = new AbTask();
		mAbTask.execute(new AbTaskItem(new AbTaskListener() {
			@Override
			public void get() { // 在新的线程中执行
				super.get();

				final StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					// pos copies i so each posted runnable shows its own 1-based number; the third
					// file shows 上传第3张.
					final int pos = i;
					// 显示正在上传的进度
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							pd.setMessage("上传第" + (pos+1) + "张");
						}
					});

					String path = ImageUtil.selectedPaths.get(i);
					String imageUrl = "";
					File mfile = new File(path);
					// Each file is sent alone as the img part, and the reply is parsed as JSON
					// whose url field holds the uploaded image's address.
					String uploadResult = HttpTools.toUploadFile(mfile, "img",
							"http://www.comicshare.example/?c=info&m=member&type=upload",
							null);

					try {
						JSONObject json = new JSONObject(uploadResult);
						imageUrl = json.getString("url");
						// URLs are joined with commas and no comma after the last, so three
						// uploads give "u1,u2,u3".
						if (i == size - 1) {
							sb.append(imageUrl);
						} else {
							sb.append(imageUrl + ",");
						}
					} catch (Exception e) {
						// 一张失败则整组不发布
						sb.setLength(0);
						// Emptying the builder and leaving the loop makes sb empty, and the check
						// below treats an empty sb as failure.
						break;
					}

				}

				// An empty builder means no URL was collected, so only a network toast is shown
				// and nothing is published.
				if (sb.toString().equals("")) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AbToastUtil.showToast(MiMiImageUpActivity.this,
									"失败,请检查网络");
						}
					});
				} else {
					// The publish request carries the user's key and id from Global, the title,
					// and the comma-joined URLs, with no file attached.
					final List<BasicNameValuePair> mlist = new ArrayList<BasicNameValuePair>();
					mlist.add(new BasicNameValuePair("key", Global
							.getUserKey(MiMiImageUpActivity.this)));
					mlist.add(new BasicNameValuePair("title", title));
					mlist.add(new BasicNameValuePair("image", sb.toString()));
					mlist.add(new BasicNameValuePair("id", Global
							.getUserId(MiMiImageUpActivity.this)));

					final String publishResult = HttpTools
							.toUploadFile(
									null,
									"img",
									"http://www.comicshare.example/?c=info&m=member&type=newest",
									mlist);

					// The publish reply is parsed on the UI thread: a stutas of 1 shows the
					// success dialog, while any other value or an unparsable reply shows the
					// failure toast.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject(publishResult);
								int stutas = json.getInt("stutas");
								if (stutas == 1) {
									AlertDialog mAlertDialog = new AlertDialog.Builder(
											MiMiImageUpActivity.this)
											.setTitle("上传成功")
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setCancelable(false)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Confirming resets the form: the title is cleared,
															// the shared selection is emptied, and the grid is
															// redrawn with only the add tile.
															et_title.setText("");
															ImageUtil.selectedPaths
																	.clear();
															adapter.notifyDataSetChanged();

														}
													}).create();
									mAlertDialog.show();
								} else {
									AbToastUtil.showToast(
											MiMiImageUpActivity.this, "失败,请检查网络");
								}
							} catch (Exception e) {
								AbToastUtil.showToast(MiMiImageUpActivity.this,
										"失败,请检查网络");
							}
						}
					});

				}
			}

			@Override
			public void update() {
				super.update();
				// The progress dialog is closed only in this update callback, not in any branch of
				// get.
				pd.cancel();
			}
		}));

	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Adapter over the shared selection list, with one more item than there are paths; the extra
	 * last item is the add tile.
	 */
	@SuppressLint("HandlerLeak")
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (ImageUtil.selectedPaths.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled, and the ViewHolder kept in the tag saves a findViewById call
			// when a view is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == ImageUtil.selectedPaths.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// When ten paths are selected, the add tile at position 10 is hidden.
				if (position == 10) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String path = ImageUtil.selectedPaths.get(position);
				// The thumbnail is looked up in MediaStore on every bind and is null when the path
				// is not in the media index.
				holder.image.setImageBitmap(getImageThumbnail(
						MiMiImageUpActivity.this, path));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	/**
	 * Finds the MediaStore image row whose DATA column equals the path, then asks for its mini
	 * thumbnail by _id; returns null when no row matches.
	 */
	private Bitmap getImageThumbnail(Context context, String Imagepath) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String whereClause = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				whereClause, new String[] { String.valueOf(Imagepath) }, null);
		int _id = 0;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		if (cursor.moveToFirst()) {

			int _idColumn = cursor
					.getColumnIndex(MediaStore.Images.Media._ID);

			// If several rows match, the loop leaves _id set to the id of the last row.
			do {
				_id = cursor.getInt(_idColumn);

			} while (cursor.moveToNext());
		}
		cursor.close();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// RGB_565 without dithering uses two bytes per pixel, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, _id,
				MediaStore.Images.Thumbnails.MINI_KIND, options);
		return bitmap;
	}
}
