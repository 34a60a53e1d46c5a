/*
 * Pages through wallpaper entries, each a map with "id", "img" and "imgs" keys. Buttons collect,
 * praise, share, download or set the current entry as wallpaper. Entries live in the static mdatas
 * list in one of two ways. With the default type, whoever starts the activity fills mdatas and
 * passes a start position. With type 1 and an id, the activity fetches the list itself on a
 * background task. currentitem follows the visible page, and the collect, wallpaper, share, praise
 * and download handlers all read the entry at that index. Each of them answers "加载中..." while the
 * list is empty. Network results reach the views through mHandler or the task's update callback,
 * and onDestroy clears both the adapter and the shared list.
 */
package com.fenvatra.mimimanga;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.adapter.ImageAdapter;
import com.fenvatra.mimimanga.imgload.ImageLoader;
import com.fenvatra.mimimanga.tool.FileUtil;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.tool.MiMiTool;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiMantuDetailActivity extends MiMiBaseActivity {
    /**
     * Shown while a collect request or a wallpaper download and set is in progress, and cancelled
     * or dismissed from UI-thread code.
     */
    private ProgressDialog pDialog;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from worker
     * threads run where views and dialogs may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Static so an opening screen can hand over its list before starting this activity; replaced
     * with a fresh list for type 1 and cleared in onDestroy.
     */
    public static List<Map<String, String>> mdatas = new ArrayList<Map<String, String>>();
    private ViewPager mViewPager = null;
    private ImageAdapter adapter = null;

    private String titleString;
    /**
     * Index into mdatas of the page shown; it stays -1 until initActivity sets a position or a
     * type 1 load returns entries.
     */
    private int currentitem = -1;
    private AbHttpUtil abHttpUtil;
    private TextView tv_index;

    /**
     * Guards onDownload against starting a second download before the first one reports back.
     */
    private boolean isDownloading = false;

    @Override
    public void initActivity() {
        // The content view must be set before any findViewById, and init() runs before the
        // branches because both use adapter and mViewPager.
        setContentView(R.layout.mimi_mantu_list_detail);
        tv_index = (TextView) findViewById(R.id.tv_index);
        Intent intent = getIntent();

        int type = intent.getIntExtra("type", 0);
        init();
        // Type 1 loads the list from the network by id; any other value uses the entries already
        // in mdatas.
        if (type == 1) {
            // 外部传入数据
            String idstring = intent.getStringExtra("id");
            // A fresh list keeps whatever an earlier screen left in mdatas from being appended to
            // or later cleared by this screen.
            mdatas = new ArrayList<Map<String, String>>();
            loadTask(idstring);
        } else {
            // With no "pos" extra the pager opens on the first entry, so position 2 of 10 entries
            // shows "3/10".
            currentitem = intent.getIntExtra("pos", 0);
            adapter.addData(mdatas);
            mViewPager.setCurrentItem(currentitem);
            tv_index.setText((currentitem + 1) + "/" + mdatas.size());
        }

        // Read only for onShare, which passes it as the share text.
        titleString = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText("出处：图源来自网络");
    }

    /**
     * Builds a request for page 1 of the entries for the given id and parses them into maps off
     * the UI thread before they reach the pager.
     */
    private void loadTask(final String idstring) {
        final AbTaskQueue queue = new AbTaskQueue();
        // Filled on the worker thread and handed to mdatas on the UI thread in update().
        final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        AbTaskItem item1 = new AbTaskItem(new AbTaskListener() {
            @Override
            public void get() {
                super.get();

                String url = "http://www.comics.example/?c=info&m=wallpaper&type=newest&id="
                        + idstring + "&page=1";
                String result = HttpTools.getUrl(url);
                Log.e("tag", "==url = " + url);
                // On a parse or network error the items parsed before it stay and a toast says so.
                // An empty result leaves every button answering "加载中...".
                try {

                    // Expects an object whose "list" field holds a JSON array; each element must
                    // carry "id", "img" and "imgs", or a JSONException ends the loop.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray listArray = new JSONArray(
                            jsonObject.getString("list"));
                    int len = listArray.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject obj = listArray.getJSONObject(index);
                        Map<String, String> m = new HashMap<String, String>();
                        m.put("id", obj.getString("id"));
                        m.put("img", obj.getString("img"));
                        m.put("imgs", obj.getString("imgs"));

                        items.add(m);
                    }
                } catch (Exception e) {
                    To("请检查网络连接");
                }
            }

            @Override
            public void update() {
                super.update();
                // A screen closed before its load came hands nothing to the shared list, which the
                // next screen fills for its own detail.
                if (isFinishing()) {
                    return;
                }
                mdatas.addAll(items);
                // Only a non-empty result moves currentitem from -1 to 0 and fills the pager, so
                // after an empty result the pager stays blank.
                if (mdatas.size() > 0) {
                    currentitem = 0;
                    adapter.addData(mdatas);
                    tv_index.setText("1/" + mdatas.size());
                }
            }

        });

        queue.execute(item1);
    }

    /**
     * Collecting needs a logged-in user: an empty user id opens the login prompt, and no request
     * is sent.
     */
    public void onCollectWall(View v) {
        if (mdatas.size() <= 0) {
            To("加载中...");
        } else {
            String user_id = Global.getUserId(this);
            if (user_id.equals("")) {
                Global.popLoginTip(this);
            } else {
                // The dialog is shown before the task starts and is cancelled in the posted
                // runnable once a reply, or an empty one, arrives.
                pDialog.show();
                final StringBuilder sbBuilder = new StringBuilder();
                sbBuilder
                        .append("http://www.comics.example/?c=info&m=member&type=collect");
                sbBuilder.append("&user_id=" + user_id);
                sbBuilder.append("&key=" + Global.getUserKey(this));
                // Reads the id at currentitem when the button is pressed, not when the reply
                // arrives.
                sbBuilder
                        .append("&id=" + mdatas.get(currentitem).get("id"));
                AbTask task = new AbTask();

                AbTaskItem item = new AbTaskItem(new AbTaskListener() {
                    @Override
                    public void get() {
                        super.get();
                        final String result = HttpTools.getUrl(sbBuilder
                                .toString());

                        // Parsing and toasting happen in a runnable posted to mHandler because
                        // they touch the dialog and show toasts.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                pDialog.cancel();
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            result);
                                    // Reads the "stutas" field: 1 shows "收藏成功", any other number
                                    // "已收藏", and unparsable text or a missing field "收藏失败".
                                    int stutas = jsonObject.getInt("stutas");
                                    if (stutas == 1) {
                                        To("收藏成功");
                                    } else {
                                        To("已收藏");
                                    }

                                } catch (Exception e) {
                                    To("收藏失败");
                                }
                            }
                        });
                    }
                });
                task.execute(item);
            }
        }
    }

    public void onSetWall(View v) {
        if (mdatas.size() <= 0) {

            To("加载中...");

        } else {
            final String imgurl = mdatas.get(currentitem).get("img");

            // Named the same way MiMiImageView.loadImage names its file, so a copy already in the
            // download directory is used without downloading again.
            final String filename = AbFileUtil.getImageDownloadDir(this)
                    + AbFileUtil.getCacheFileNameFromUrl(imgurl)
                    + imgurl.substring(imgurl.lastIndexOf("."));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示").setMessage("确定设置当前动漫图片为壁纸吗?")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is changed until the user confirms; the cancel button passes
                            // no listener and just closes the dialog.
                            final File localfile = new File(filename);
                            if (localfile.exists()) {
                                pDialog.show();
                                // Decoding and setting the wallpaper run on a new thread, and only
                                // the result is posted back to close the dialog and show a toast.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        final boolean isSuccess = setWall(localfile
                                                .getPath());

                                        mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                pDialog.cancel();
                                                Toast.makeText(
                                                        MiMiMantuDetailActivity.this,
                                                        isSuccess ? "设置成功"
                                                                : "设置失败",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });

                                    }
                                }).start();

                            } else {
                                // When no local copy exists, the image is downloaded; the dialog
                                // is shown in onStart and hidden in onFinish through helpers that
                                // post to mHandler.
                                abHttpUtil.get(imgurl, null,
                                        new AbFileHttpResponseListener() {

                                            @Override
                                            public void onStart() {
                                                showDialg();
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    String content,
                                                    Throwable error) {
                                                To("设置失败");
                                            }

                                            @Override
                                            public void onFinish() {
                                                hideDialog();
                                            }

                                            @Override
                                            public void onSuccess(
                                                    int statusCode, File file) {
                                                super.onSuccess(statusCode,
                                                        file);
                                                boolean isSuccess = setWall(file
                                                        .getPath());
                                                To(isSuccess ? "设置成功" : "设置失败");
                                            }

                                        });

                            }

                        }
                    }).create().show();
        }
    }

    private void showDialg() {
        // Posted rather than called directly, so the dialog is only touched on the UI thread
        // whatever thread the download listener runs on.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (pDialog != null) {
                    pDialog.show();
                }
            }
        });
    }

    private void hideDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (pDialog != null) {
                    // Dismisses only a dialog that is showing, so a second hide or a hide without
                    // a show does nothing.
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the file decodes and WallpaperManager accepts it; a file that does
     * not decode, or any exception, gives false with no other report.
     */
    private boolean setWall(String path) {
        boolean isSuccess = false;

        try {
            Bitmap bmp = Global.decodeFile(path);

            if (bmp != null) {
                WallpaperManager wpm = WallpaperManager
                        .getInstance(MiMiMantuDetailActivity.this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The size asked for is the current display in pixels, for example 1080 by 1920,
                // taken from the default display's metrics.
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                wpm.suggestDesiredDimensions(screenWidth, screenHeight);// 设置想要的大小
                wpm.setBitmap(bmp);
                // The bitmap is recycled as soon as setBitmap returns, since nothing here uses it
                // again.
                bmp.recycle();
                isSuccess = true;
            }

        } catch (Exception e) {
        }

        return isSuccess;
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    public void onShare(View v) {

        if (mdatas.size() <= 0) {
            To("加载中...");
        } else {
            // Shares the current entry's "imgs" value as the image and a detail page built from
            // its id as the link.
            MiMiTool.showShare(this, "manmi动漫app", titleString,
                    mdatas.get(currentitem).get("imgs"),
                    "http://wap.comics.example/wallpaper/detail/"
                            + mdatas.get(currentitem).get("id"));
        }
    }

    private void init() {
        abHttpUtil = AbHttpUtil.getInstance(this);
        pDialog = new ProgressDialog(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        adapter = new ImageAdapter(this);
        mViewPager.setAdapter(adapter);
        // Keeps currentitem and the index label in step with swipes; every button relies on this
        // to know which entry is shown.
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    public void onBeati(View v) {
        if (mdatas.size() <= 0) {
            To("加载中...");
        } else {
            // The toast appears before the request is sent, so it shows whether or not the server
            // counts the praise.
            Toast.makeText(this, "赞+1", Toast.LENGTH_SHORT).show();
            String praiseUrl = "http://www.comics.example/?c=info&m=wallpaper&type=detail&id="
                    + mdatas.get(currentitem).get("id") + "&item=praise";
            updateCount(praiseUrl);
        }
    }

    /**
     * Sends a GET on a background task that nobody waits for; the reply is only logged, so a
     * failed count goes unnoticed. Both the praise and the download counters use it.
     */
    private void updateCount(final String updateUrl) {
        AbTask task = new AbTask();

        AbTaskItem item = new AbTaskItem(new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                String result = HttpTools.getUrl(updateUrl);
                Log.e("tag", "===>result = " + result);

            }
        });
        task.execute(item);
    }

    public void onDownload(View v) {
        if (mdatas.size() <= 0) {
            To("加载中...");
        } else {
            // Allows one download at a time. The flag is reset in onFailure and in every branch
            // of onSuccess.
            if (isDownloading) {
                To("下载中...");
            } else {
                isDownloading = true;
                final String url = mdatas.get(currentitem).get("img");
                // The extension comes from the last '.' in the image URL, so ".../abc.jpg" gives
                // ".jpg"; a URL without a dot throws here.
                final String ext = url.substring(url.lastIndexOf("."));
                abHttpUtil.get(url, null, new AbFileHttpResponseListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {

                        To("下载失败");
                        isDownloading = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, File file) {
                        super.onSuccess(statusCode, file);
                        // The shared list may have been cleared by onDestroy while the download
                        // ran, leaving currentitem past its end.
                        if (currentitem >= mdatas.size()) {
                            To("下载失败");
                            isDownloading = false;
                        } else {

                            String ids = mdatas.get(currentitem).get("id");
                            // The file name is joined onto FileUtil.imgFileFolder() below, so a
                            // name with a path separator or NUL, or one that is "." or "..", is
                            // refused.
                            if (!isPlainFileName(ids + ext)) {
                                To("下载失败");
                                isDownloading = false;
                                return;
                            }
                            boolean isSuc = ImageLoader.copyFile(file.getPath(),
                                    ids + ext);

                            if (isSuc) {
                                // Passes the full path of the copy in the image folder, together
                                // with the entry id.
                                Global.SaveImage(MiMiMantuDetailActivity.this,
                                        FileUtil.imgFileFolder() + File.separator
                                                + ids + ext, ids);
                                // The download counter is bumped only after a successful copy.
                                String downUrl = "http://www.comics.example/?c=info&m=wallpaper&type=detail&id="
                                        + ids + "&item=down";
                                updateCount(downUrl);

                                To("下载成功");
                            } else {
                                To("下载失败");
                            }
                            isDownloading = false;
                        }
                    }

                });
            }
        }
    }

    /**
     * For example "12.jpg" passes, while "", "../a.jpg" and "a\\b.jpg" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0
                && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !name.equals(".") && !name.equals("..");
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int index) {
            // Page index 4 of 20 entries shows "5/20"; the total is read from mdatas each time.
            currentitem = index;
            tv_index.setText((currentitem + 1) + "/" + mdatas.size());
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list means an opening screen must refill mdatas before each start
        // with the default type.
        adapter.clear();
        mdatas.clear();
        super.onDestroy();
    }
}
