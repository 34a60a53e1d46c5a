/*
 * Static helpers shared across the app: unit conversion, bitmap decoding and corner rounding, the
 * logged-in user's fields, phone and network checks, a login prompt, relative time text, title
 * cleanup, saving to the gallery and a start counter. User fields live in the "user"
 * SharedPreferences file under fixed keys. A missing field reads back as an empty string, so
 * callers test for empty rather than null.
 */
package com.fenvatra.mimimanga.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvatra.mimimanga.MiMiActivityLogin;
import com.fenvatra.mimimanga.tool.PreferencesService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Global {
	/** 壁纸下载目录 */
	public static String mPath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "MIMI动漫壁纸";

	private static final String USER = "user";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 10 dp at density 1.5 gives
		// 15, and 3 dp at density 1.33 is 3.99, which gives 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** null when the file is missing or is not an image */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws an anti-aliased rounded rectangle on a transparent ARGB canvas. SRC_IN then keeps
		// the source bitmap's pixels only where that shape was drawn, so the corners come out
		// transparent. pixels is the corner radius on both axes.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// 登录用户
	public static void saveUserInfo(Context context, String key, String phone, String name,
			String image, String userId) {
		// All five fields go into one edit, and commit writes them synchronously.
		context.getSharedPreferences(USER, Context.MODE_PRIVATE).edit().putString("key", key)
				.putString("phone", phone).putString("name", name).putString("image", image)
				.putString("user_id", userId).commit();
	}

	public static void saveUserName(Context context, String name) {
		context.getSharedPreferences(USER, Context.MODE_PRIVATE).edit().putString("name", name).commit();
	}

	public static void saveUserImage(Context context, String image) {
		context.getSharedPreferences(USER, Context.MODE_PRIVATE).edit().putString("image", image).commit();
	}

	private static String getUser(Context context, String name) {
		// A key that was never saved reads as an empty string.
		return context.getSharedPreferences(USER, Context.MODE_PRIVATE).getString(name, "");
	}

	public static String getUserKey(Context context) {
		return getUser(context, "key");
	}

	public static String getUserId(Context context) {
		return getUser(context, "user_id");
	}

	public static String getUserName(Context context) {
		return getUser(context, "name");
	}

	public static String getUserPhone(Context context) {
		return getUser(context, "phone");
	}

	public static String getUseImage(Context context) {
		return getUser(context, "image");
	}

	/** 11位、以1开头的手机号 */
	public static boolean isMobileNO(String mobiles) {
		// matches must cover the whole string, so only a 1 followed by exactly ten digits passes;
		// spaces, a country prefix or an extra digit fail.
		return mobiles.matches("1\\d{10}");
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isAvailable();
	}

	public static void popLoginTip(final Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle("温馨提示")
		.setMessage("需要登陆才能操作!")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				activity.startActivity(new Intent(activity, MiMiActivityLogin.class));
				// Closes the calling activity after starting the login screen.
				activity.finish();
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" (the server's and a new comment's time) as 刚刚 / N分钟前 /
	 * N小时前 / yyyy-MM-dd; other text stays as it is.
	 */
	public static String serverToClientTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
			// Whole minutes elapsed since the parsed time. 59 gives 59分钟前, 60 gives 1小时前, 1439
			// gives 23小时前, and a full day or more gives the date. A future time gives a negative
			// count and so 刚刚.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		} catch (Exception e) {
			// Text that does not parse in that pattern is returned unchanged.
			return time;
		}
	}

	/** 全角标点换成半角并去掉『』, 卡片标题折行整齐 */
	public static String stringFilter(String str) {
		return str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":")
				.replace("『", "").replace("』", "").trim();
	}

	/** 加入系统图库 */
	public static void SaveImage(Context context, String path, String name) {
		try {
			// insertImage copies the file into the system gallery; failures such as a missing file
			// are only logged.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
		} catch (Exception e) {
			Log.e("tag", "==>SaveImage " + e.getMessage());
		}
	}

	/** 记录启动次数 */
	public static void updateInstall(Context context) {
		PreferencesService service = new PreferencesService(context);
		// Reads the stored count and writes it back one higher.
		service.setStartCount(service.getStartCount() + 1);
	}
}
