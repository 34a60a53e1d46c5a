/*
 * Shows one remote image with a title, a progress spinner and a fallback picture, inside a box
 * that callers size in pixels. Callers go through setValue or setUrl, which size the box and then
 * resolve the URL. An empty URL shows the fallback at once, and a relative one gets the site root
 * prefixed. loadImage first decodes a file in the image download directory named from the URL and
 * downloads only when that fails. The download listener then swaps the spinner for the bitmap, or
 * for the fallback picture on a failed request or an undecodable file.
 */
package com.fenvatra.mimimanga;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.view.SelectableRoundedImageView;

import java.io.File;

public class MiMiImageView extends FrameLayout {
    private Context mContext;

    private SelectableRoundedImageView ivview;
    private TextView title;
    private ProgressBar pb;
    private RelativeLayout rl_view;
    private ImageView ivdefault;

    /**
     * Used only by loadImage, for downloads when no decodable local file exists.
     */
    private AbHttpUtil mAbHttpUtil;

    public MiMiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiMiImageView(Context context, boolean isTop) {
        super(context);
        init(context);
    }

    public MiMiImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout root's layout_ attributes are dropped and
        // addView gives it FrameLayout's default parameters.
        View view = inflater.inflate(R.layout.mimi_common_view, null);
        this.addView(view);

        mAbHttpUtil = AbHttpUtil.getInstance(context);
        // 设置默认超时时间
        mAbHttpUtil.setTimeout(10 * 1000);

        // These lookups search the inflated children, so they only work after the addView above.
        ivview = (SelectableRoundedImageView) findViewById(R.id.ivview);
        title = (TextView) findViewById(R.id.title);
        pb = (ProgressBar) findViewById(R.id.pb);
        ivdefault = (ImageView) findViewById(R.id.iv_defalut);
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
    }

    /**
     * The cast needs rl_view's parent in the layout to be a FrameLayout, or it throws
     * ClassCastException; width and height are in pixels.
     */
    public void setViewWidthHeight(int width, int height) {

        LayoutParams param = (LayoutParams) rl_view.getLayoutParams();
        param.width = width;
        param.height = height;
        rl_view.setLayoutParams(param);
    }

    /**
     * Makes the title visible on every call, whatever its visibility in the layout.
     */
    private void setTitle(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    public void setTitleAndUrl(String title, String url) {
        setTitle(title);
    }

    public void setTitleAndBitmap(String title, Bitmap bitmap) {
        setTitle(title);
    }

    public void loadImage(String url) {
        // The URL must contain a '.', because substring(-1) throws; for a URL ending "/a/b.jpg"
        // the name ends in ".jpg".
        String filename = AbFileUtil.getImageDownloadDir(mContext)
                + AbFileUtil.getCacheFileNameFromUrl(url)
                + url.substring(url.lastIndexOf("."));
        Bitmap bmp = Global.decodeFile(filename);
        // A local hit hides the spinner here, because no download listener will run to do it.
        if (bmp != null) {
            pb.setVisibility(View.GONE);
            ivview.setImageBitmap(bmp);
        } else {
            AbFileHttpResponseListener fileHandler = new AbFileHttpResponseListener() {

                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, File file) {
                    // A downloaded file that does not decode shows the fallback, and onFinish
                    // still hides the spinner.
                    Bitmap bmp = Global.decodeFile(file.getPath());
                    if(bmp == null){
                        ivdefault.setVisibility(View.VISIBLE);
                    }else{
                        ivview.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onStart() {

                }

                // 完成后调用，失败，成功，都要调用
                @Override
                public void onFinish() {
                    pb.setVisibility(View.GONE);
                }

                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content,
                        Throwable error) {
                    ivdefault.setVisibility(View.VISIBLE);
                }

            };
            mAbHttpUtil.get(url, fileHandler);
        }
    }

    /**
     * The title is set first, then the box is sized, and only then does loading start.
     */
    public void setValue(String url, String title, int width, int height) {
        setTitle(title);
        setUrl(url, width, height);
    }

    private void loadImageFromUrl(String url) {
        // The URL must not be null, since equals is called on it.
        if (url.equals("")) {
            pb.setVisibility(View.GONE);
            ivdefault.setVisibility(View.VISIBLE);
        } else {
            // Both "http" and "https" URLs pass unchanged; a path such as "covers/1.jpg" is
            // prefixed with the site root.
            if (url.startsWith("http")) {
                loadImage(url);
            } else {
                loadImage("http://www.comics.example/" + url);
            }
        }
    }

    public void setUrl(String url, int rWidht, int rHeight) {
        // The box is sized before loading, so the spinner and fallback appear at the final size.
        setViewWidthHeight(rWidht, rHeight);
        loadImageFromUrl(url);
    }

    /**
     * Shows a caller-supplied bitmap without any network work, and hides the spinner that would
     * otherwise stay up.
     */
    public void setImageBitmap(Bitmap bm) {
        pb.setVisibility(View.GONE);
        ivview.setImageBitmap(bm);
    }
}
