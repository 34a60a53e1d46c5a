/*
 * Shows one news item chosen by the "id" extra. A background load parses the item and its comments
 * from JSON into the shared map and comments fields, and onUpdate then builds the screen from
 * them. addContent splits the HTML body into alternating text views and image views. Each image is
 * recorded in mImages, so tapping it opens popDlg, a pager over all images. Choosing a page there
 * leads to downloadbypos and a confirmed file download. onComments posts a new comment on a worker
 * thread and, on success, appends it locally with setLayout instead of reloading.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.image.AbImageLoader;
import com.fenvatra.mimimanga.adapter.IDialogDismiss;
import com.fenvatra.mimimanga.adapter.ManxunImageAdapter;
import com.fenvatra.mimimanga.imgload.ImageLoader;
import com.fenvatra.mimimanga.tool.FileUtil;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.tool.MiMiTool;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.util.MyDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiManxunDetailActivity extends Activity {
	private LinearLayout ll_content, ll_result;
	private TextView title, addTime;
	private ProgressBar pb;
	private RelativeLayout bottom;
	private String id = "";
	private Handler mHandler = new Handler();
	private LinearLayout ll_comments, ll_comments_layout;
	private String describe = "";
	/**
	 * Filled by onGet and read by onUpdate; each entry holds time, img, nikename and content.
	 */
	private List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
	private LayoutInflater lay;
	private EditText et_comments;
	/**
	 * Holds title, content, release and time of the item, copied from the "detail" object by
	 * onGet.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * One entry per added image view, in page order, each with "url" and "name"; position i here
	 * is the page that image i opens in the pager.
	 */
	private List<Map<String, String>> mImages;
	/**
	 * Position of the next image; it is incremented only when an image view is actually added, so
	 * it tracks the size of mImages.
	 */
	private int index = 0;
	private AbImageLoader abImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes for the keyboard and starts with it hidden, so the bottom comment box
		// stays reachable while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.mimi_manxun_detail);
		// init runs first because the load callbacks and click handlers below use the views, the
		// inflater and mImages that it sets up.
		init();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		final String minimg = intent.getStringExtra("image");
		describe = intent.getStringExtra("describe");
		Button btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Before the load finishes the title is empty, so sharing falls back to a fixed
				// title; an empty description falls back to the title and is stored back in
				// describe, so later shares reuse it.
				String va = title.getText().toString();
				if (va == null || va.equals("")) {
					va = "Mangaroo动漫分享";
				}
				if (describe == null || describe.equals("")) {
					describe = va;
				}
				MiMiTool.showShare(MiMiManxunDetailActivity.this, va, describe,
						minimg, "http://wap.mangaroo.example/news/detail/" + id);
			}
		});
		loadTask();
	}

	private void loadTask() {

		// onGet fills comments and map and sets failed on any request or parse error; onUpdate
		// reads that shared state, so it is only meaningful after onGet has run.
		new LoadDataThread(mHandler, new LoadDataThread.OnDownloadListener() {
			// Set when the request or its parse fails.
			boolean failed = false;

			@Override
			public void onUpdate() {
				// On failure only the spinner is removed and a toast shown; the content area stays
				// hidden.
				if (failed) {
					pb.setVisibility(View.GONE);
					Text("请检查网络连接");
					return;
				}
				ll_result.setVisibility(View.VISIBLE);
				title.setText(map.get("title"));
				// One line combines publisher, converted time and the comment count from the same
				// load.
				addTime.setText(map.get("release") + "   "
						+ Global.serverToClientTime(map.get("time")) + "    "
						+ comments.size() + "评论");
				ll_content.removeAllViews();
				addContent(map.get("content"));
				pb.setVisibility(View.GONE);
				bottom.setVisibility(View.VISIBLE);
				// Any exception while building comment rows hides the whole comment section rather
				// than leaving it half filled.
				try {
					ll_comments.removeAllViews();
					int size = comments.size();
					Log.e("tag", "--size = " + size);
					if (size > 0) {
						ll_comments_layout.setVisibility(View.VISIBLE);
					} else {
						ll_comments_layout.setVisibility(View.GONE);
					}
					for (int km = 0; km < size; km++) {
						Map<String, String> ma = comments.get(km);
						Log.e("tag", "---->obj = " + ma.toString());
						String na = ma.get("nikename");
						setLayout(na, ma.get("content"), ma.get("img"),
								ma.get("time"));
					}
				} catch (Exception e) {
					ll_comments_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onGet() {
				String url = "http://www.mangaroo.example/?c=info&m=news&id=" + id;
				Log.e("tag", "--->url = " + url);
				String result = HttpTools.getUrl(url);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Cleared before parsing so a reload replaces entries instead of appending; a
					// failure partway leaves only the comments parsed so far.
					comments.clear();
					// "comment" holds a JSON array as a string, so it is parsed a second time;
					// every entry needs all four keys, or getString throws and the whole load
					// counts as failed.
					String commentString = jsonObject.getString("comment");
					JSONArray commentsObj = new JSONArray(commentString);
					int len1 = commentsObj.length();
					for (int i = 0; i < len1; i++) {
						Map<String, String> comment = new HashMap<String, String>();
						JSONObject object = commentsObj.getJSONObject(i);
						comment.put("time", object.getString("time"));
						comment.put("img", object.getString("img"));
						comment.put("nikename", object.getString("nikename"));
						comment.put("content", object.getString("content"));
						Log.e("tag", "===>map = " + comment.toString());
						comments.add(comment);
					}
					// "detail" is likewise a string that is parsed again into an object; a missing
					// field marks the load as failed.
					String data = jsonObject.getString("detail");
					JSONObject dataObject = new JSONObject(data);
					map.put("title", dataObject.getString("title"));
					map.put("content", dataObject.getString("content"));
					map.put("release", dataObject.getString("release"));
					map.put("time", dataObject.getString("time"));
				} catch (Exception e) {
					failed = true;
				}
			}

		}).start();

	}

	private void addContent(String text) {
		// Handles one image per call and recurses on the rest. Example: `<p>A</p><img
		// src="/x.jpg"/><p>B</p>` adds "<p>A</p>" as text. pos + 10 skips the nine characters of
		// `<img src=` plus the opening quote, leaving `/x.jpg"/><p>B</p>`. The part before the
		// first ">" (`/x.jpg"/`) goes to addImageView, and `<p>B</p>` is handled by the next call.
		int pos = text.indexOf("<img src=");
		if (pos < 0) {
			addTextView(text);
		} else {
			String text1 = text.substring(0, pos);
			addTextView(text1);
			// add img
			String text2 = text.substring(pos + 10);
			// The tag ends at ">", written "/>" or ">".
			int k = text2.indexOf(">");
			addImageView(text2.substring(0, k));
			String rest = text2.substring(k + 1);
			addContent(rest);
		}
	}

	private void addTextView(String text) {
		if (!text.equals("")) {
			// Paragraph tags and any leftover image prefix are stripped and the rest is rendered
			// as HTML; empty pieces, such as the text before a leading image, add no view.
			String s = text.replace("<p>", "").replace("</p>", "")
					.replace("<img src=", "");
			View view = lay.inflate(R.layout.manxun_detail, null);
			TextView tView = (TextView) view.findViewById(R.id.content);
			tView.setText(Html.fromHtml(s));
			ll_content.addView(view);
		}
	}

	private void popDlg(int pos) {
		// Opens a dialog whose ViewPager shows every image in mImages, starting at the tapped one;
		// the adapter callbacks either close the dialog or start the download flow for the chosen
		// page.
		final Dialog mDialog = new MyDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.mimi_img_detail,
				null);
		mDialog.setContentView(view);
		mDialog.getWindow().setWindowAnimations(
				R.anim.umeng_socialize_fade_in); // 添加动画
		ManxunImageAdapter adapter = new ManxunImageAdapter(this, mImages,
				new IDialogDismiss() {

					@Override
					public void dismiss() {
						mDialog.dismiss();
						mDialog.cancel();
					}

					@Override
					public void onSelect(int pos) {
						downloadbypos(pos);
					}
				});
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(pos);
		mDialog.show();
	}

	private void downloadbypos(int pos) {
		// The pager position indexes mImages directly, and the user must confirm before anything
		// is fetched.
		final String url = mImages.get(pos).get("url");
		final String imgname = mImages.get(pos).get("name");
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("温馨提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("下载到本地吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AbFileHttpResponseListener fileHttpResponseListener = new AbFileHttpResponseListener() {
							@Override
							public void onStart() {
							}

							// 失败
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								Text("下载失败");
							}

							// 成功
							@Override
							public void onSuccess(int statusCode, File file) {
								// The downloaded file is copied under imgname and then passed to
								// Global.SaveImage with its path in FileUtil.imgFileFolder(); a
								// failed copy shows the same toast as a failed download.
								super.onSuccess(statusCode, file);
								boolean isSuc = ImageLoader.copyFile(file.getPath(),
										imgname);
								if (isSuc) {
									Global.SaveImage(MiMiManxunDetailActivity.this,
											FileUtil.imgFileFolder() + File.separator
													+ imgname, imgname);
									Text("下载成功,路径：SD卡/MIMI动漫壁纸/" + imgname);
								} else {
									Text("下载失败");
								}
							}

							@Override
							public void onFinish() {
							}

						};
						// The request runs asynchronously, and its outcome arrives only through
						// the listener callbacks above.
						AbHttpUtil.getInstance(MiMiManxunDetailActivity.this).get(url,
								null, fileHttpResponseListener);
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	private void Text(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void addImageView(String img) {
		// The URL ends at the first quote: for `/x.jpg"/`, pos1 = 6 gives "/x.jpg". With no quote,
		// or a quote at the start, nothing is added and index does not move.
		int pos1 = img.indexOf("\"");
		if (pos1 > 0) {
			String url = img.substring(0, pos1);
			View view = lay.inflate(R.layout.mimi_manxun_detial_img, null);
			ImageView iView = (ImageView) view.findViewById(R.id.img);
			final ProgressBar pbb = (ProgressBar) view.findViewById(R.id.pb);
			// Each image captures its own position before index advances, so a tap opens the pager
			// on that image.
			final int mypos = index;
			iView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popDlg(mypos);
				}
			});
			index++;
			// Relative paths get the app host prefixed, so mImages always holds absolute URLs.
			if (!url.startsWith("http")) {
				url = "http://app.mangaroo.example" + url;
			}
			Map<String, String> image = new HashMap<String, String>();
			image.put("url", url);
			image.put("name", url.substring(url.lastIndexOf("/")));
			// The loader's loading view is set just before display, so this image's own spinner is
			// the one shown while it loads.
			abImageLoader.setLoadingView(pbb);
			abImageLoader.display(iView, url);
			mImages.add(image);
			ll_content.addView(view);
		}
	}

	private void init() {
		lay = LayoutInflater.from(this);
		mImages = new ArrayList<Map<String, String>>();
		mImages.clear();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		abImageLoader = AbImageLoader.newInstance(this);
		// Decoded image size is capped at the screen dimensions.
		abImageLoader.setMaxHeight(dm.heightPixels);
		abImageLoader.setMaxWidth(dm.widthPixels);
		et_comments = (EditText) findViewById(R.id.et_comments);
		title = (TextView) findViewById(R.id.mTitle);
		addTime = (TextView) findViewById(R.id.addtime);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		pb = (ProgressBar) findViewById(R.id.pb);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		// The bottom bar and the comment section stay hidden until a load succeeds.
		bottom.setVisibility(View.GONE);
		ll_comments_layout = (LinearLayout) findViewById(R.id.ll_comments_layout);
		ll_comments_layout.setVisibility(View.GONE);
		ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
	}

	public void onBack(View v) {
		finish();
	}

	public void onComments(View v) {
		// An empty user id means no login, so a login prompt is shown instead of posting.
		if (Global.getUserId(this).equals("")) {
			Global.popLoginTip(this);
		} else {
			final String comments = et_comments.getText().toString();
			if (comments.equals("")) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				final ProgressDialog pdDialog = ProgressDialog.show(this, null,
						"评论中...");
				// The request runs off the UI thread, and every UI change afterwards is posted
				// back through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String url = "http://www.mangaroo.example/?c=info&m=member&type=comment";
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("news_id", id));
							params.add(new BasicNameValuePair("member_id",
									Global.getUserId(MiMiManxunDetailActivity.this)));
							params.add(new BasicNameValuePair("content", comments));
							params.add(new BasicNameValuePair("key", Global
									.getUserKey(MiMiManxunDetailActivity.this)));
							String result = HttpTools.post(url, params);
							Log.e("tag", "==>result = " + result);
							JSONObject jsonObject = new JSONObject(result);
							// The server's "stutas" field equal to 1 means success; any other
							// value shows a failure toast.
							final int sta = jsonObject.getInt("stutas");
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									pdDialog.dismiss();
									if (sta == 1) {
										Toast.makeText(
												MiMiManxunDetailActivity.this, "评论成功",
												Toast.LENGTH_SHORT).show();
										// 显示评论
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												Locale.CHINA);
										String na = Global.getUserName(MiMiManxunDetailActivity.this);
										ll_comments_layout
												.setVisibility(View.VISIBLE);
										// Adds the new comment locally under the user name, or the
										// phone if the name is empty, with the avatar and the
										// current time in yyyy-MM-dd HH:mm:ss. The section is made
										// visible first because it is hidden when there were no
										// comments.
										setLayout(
												na.equals("") ? Global
														.getUserPhone(MiMiManxunDetailActivity.this)
														: na,
												comments,
												Global.getUseImage(MiMiManxunDetailActivity.this),
												df.format(new Date()));
										et_comments.setText("");
									} else {
										Toast.makeText(
												MiMiManxunDetailActivity.this, "评论失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						} catch (Exception e) {
							// request or parse failed: close the progress dialog
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									pdDialog.dismiss();
								}
							});
						}
					}
				}).start();
			}
		}
	}

	private void setLayout(String name, String text, String img, String time) {
		View view = lay.inflate(R.layout.mimi_comments_item, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		// The name is shown in red before the text; the literal "null" or an empty name becomes a
		// fixed anonymous label.
		content.setText(Html.fromHtml("<font color=\"#FF0000\">"
				+ ((name.equals("null") || name.equals("")) ? "匿名用户" : name)
				+ ": </font> " + text));
		TextView tView = (TextView) view.findViewById(R.id.time);
		tView.setText(Global.serverToClientTime(time));
		MiMiImageView mimiview = (MiMiImageView) view.findViewById(R.id.mimiview);
		// An avatar of "null" becomes an empty URL; the size is 64dp converted to pixels.
		mimiview.setUrl(img.equals("null") ? "" : img, Global.dip2px(this, 64.0F),
				Global.dip2px(this, 64.0F));
		ll_comments.addView(view);
	}

}
