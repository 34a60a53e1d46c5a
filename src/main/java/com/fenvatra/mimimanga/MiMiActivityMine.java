/*
 * Shows the user's profile screen, choosing a logged-out or logged-in layout by whether Global
 * holds a phone number, and routes menu items, login, registration and logout. The avatar flow
 * runs from a choice dialog to the gallery or camera, then through the system crop activity into a
 * file named after the avatar URL. That file is then uploaded on a worker thread, and the reply is
 * posted back to the main thread through the Handler. Request codes tie each
 * startActivityForResult call to its branch in onActivityResult, and userId and cur_file carry
 * state between these steps.
 */
package com.fenvatra.mimimanga;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.fenvatra.mimimanga.newupload.MiMiImageUpActivity;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的设置界面
 * 
 *
 */
public class MiMiActivityMine extends MiMiBaseActivity {
	private MiMiImageView mimiview;
	private TextView user_name;
	private Button btn_login;
	private LinearLayout ll_login,ll_info;
	private LinearLayout ll_baseinfo;
	private ImageView im_modify;
	/**
	 * Request codes must stay distinct, because each one selects a branch in onActivityResult.
	 */
	private static final int REQUEST_NAME = 100;
	private static final int REQUEST_CUT = 101;
	/**
	 * Set from the stored user key in onImage; startPhotoZoom uses it to build the avatar URL that
	 * names the crop target.
	 */
	private String userId = "";
	private static final int IMAGE_REQUEST_CODE = 102;
    private static final int CAMERA_REQUEST_CODE = 103;
    private static final int RESULT_REQUEST_CODE = 104;
    /**
     * Camera output name under external storage; the camera branch of onActivityResult reads the
     * same file back.
     */
    private static final String IMAGE_FILE_NAME = "temp.jpg";
    private String[] items = new String[] { "本地相册", "拍照" };
    /**
     * Path of the cropped avatar file, written by startPhotoZoom and read by getImageToView after
     * the crop returns.
     */
    private String cur_file = "";
    private Handler mHandler = new Handler();
	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_my);
		ll_login = (LinearLayout)findViewById(R.id.ll_login);
		ll_info = (LinearLayout)findViewById(R.id.ll_info);
		ll_baseinfo = (LinearLayout)findViewById(R.id.ll_baseinfo);
		mimiview = (MiMiImageView)findViewById(R.id.mimiview);
		user_name = (TextView)findViewById(R.id.user_name);
		btn_login = (Button)findViewById(R.id.btn_login);
		im_modify = (ImageView)findViewById(R.id.im_modify);
				
		// An empty stored phone counts as logged out: only the login panel shows and the avatar is
		// cleared. The name-edit icon shows only when the user is logged in with no nickname
		// saved.
		if(Global.getUserPhone(this).equals("")){
			ll_info.setVisibility(View.GONE);
			ll_login.setVisibility(View.VISIBLE);
			ll_baseinfo.setVisibility(View.GONE);
			btn_login.setVisibility(View.GONE);
			mimiview.setUrl("", 0, 0);
		}else{
			ll_info.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			ll_baseinfo.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.VISIBLE);
			String userName = Global.getUserName(this);
			if(!userName.equals("")){
				user_name.setText(userName);
				im_modify.setVisibility(View.GONE);
			}else{
				im_modify.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so an avatar saved by the upload is reloaded at 70
		// dp square, converted to pixels by Global.dip2px.
		String image = Global.getUseImage(this);
		if(image.equals("")){
			mimiview.setUrl("", Global.dip2px(this,70),Global.dip2px(this,70));
		}else{
			mimiview.setUrl(image, Global.dip2px(this,70),Global.dip2px(this,70));
		}
		super.onResume();
	}

	public void onItem(View v) {
		Intent intent = null;
		// Bookmarks and upload need a stored user key; without one a login prompt appears and no
		// screen starts.
		switch (v.getId()) {
		case R.id.rl_mybizhi:
			if(Global.getUserKey(this).equals("")){
				popLoginTip(this);
				return;
			}
			intent = new Intent(this,MiMiActivityMineWall.class);
			break;

		case R.id.rl_gonggao:
			intent = new Intent(this,MiMActivityGongGao.class);
			break;
			
		case R.id.rl_upload:
			if(Global.getUserKey(this).equals("")){
				popLoginTip(this);
				return;
			}
			intent = new Intent(this,MiMiImageUpActivity.class);
			break;
		}
		startActivity(intent);
	}

	
	private void popLoginTip(final Context context){
		new AlertDialog.Builder(context)
		.setTitle("温馨提示")
		.setMessage("需要登陆才能操作!")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Finishes this screen after opening login, as onLogin and onRegister also do.
				context.startActivity(new Intent(context,MiMiActivityLogin.class));
				finish();
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
	}
	
	public void onLogin(View v){
		Intent intent = new Intent(this,MiMiActivityLogin.class);
		startActivity(intent);
		finish();
	}
	
	public void onExit(View v){
		// The avatar path is read before the stored info is cleared, because the cached file can
		// only be found from it. The local path is the download dir, then the URL's cache file
		// name, then the URL's own extension, the same scheme startPhotoZoom uses.
		String imgurl = "http://app.wallpaper.example" + Global.getUseImage(this);
		Global.saveUserInfo(this, "", "", "", "", "");
		ll_info.setVisibility(View.GONE);
		ll_login.setVisibility(View.VISIBLE);
		mimiview.setUrl("", 0, 0);
		ll_baseinfo.setVisibility(View.GONE);
		btn_login.setVisibility(View.GONE);
		String pa = AbFileUtil.getImageDownloadDir(this)
		+ AbFileUtil.getCacheFileNameFromUrl(imgurl) 
		+ imgurl.substring(imgurl.lastIndexOf("."));
		File file = new File(pa);
		if(file.exists()){
			file.delete();
		}
		
		Toast.makeText(this, "已注销登陆", Toast.LENGTH_SHORT).show();
	}
	
	public void onRegister(View v){
		Intent intent = new Intent(this,MiMiActivityRegister.class);
		startActivity(intent);
		finish();
	}
	
	public void onModify(View v){
		String name = Global.getUserName(this);
		
		Intent intent = new Intent(this,MiMiActivityModifyName.class);
		intent.putExtra("name", name);
		startActivityForResult(intent, REQUEST_NAME);
	}
	
	public void onImage(View v){
		// The stored key serves both as the login check and as the name part of the avatar URL.
		userId = Global.getUserKey(this);
		if(userId.equals("")){
			Global.popLoginTip(this);
		}else{
			showDialog();
		}
	}

	
	private void showDialog(){
		
		new AlertDialog.Builder(this)
		.setTitle("设置您的头像")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
	                intentFromGallery.setType("image/*"); // 设置文件类型
	                intentFromGallery
	                        .setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(intentFromGallery,
	                		IMAGE_REQUEST_CODE);
					break;

				case 1:
					Intent intentFromCapture = new Intent(
	                        MediaStore.ACTION_IMAGE_CAPTURE);
	                // 判断存储卡是否可用，存储照片文件
	                if (Global.hasSdcard()) {
	                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
	                            Uri.fromFile(new File(Environment
	                                    .getExternalStorageDirectory(),
	                                    IMAGE_FILE_NAME)));
	                }
	                
	                startActivityForResult(intentFromCapture,
	                		CAMERA_REQUEST_CODE);
					break;
				}
			}
		})
		.setNegativeButton("取消", null)
		.create().show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code; super is still called afterwards.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's Uri in data, which is passed straight to
				// the crop step.
				startPhotoZoom(data.getData());
				break;

			case CAMERA_REQUEST_CODE:
				// The camera writes to the fixed temp file rather than returning a Uri, so that
				// file is reopened here.
				if (Global.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(MiMiActivityMine.this, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG)
							.show();
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case REQUEST_NAME:
				// The name editor returns the new name under "name"; it is shown, saved through
				// Global, and the edit icon is hidden.
				if(data != null){
					String modifyName = data.getStringExtra("name");
					user_name.setText(modifyName);
					im_modify.setVisibility(View.GONE);
					Global.saveUserName(this, modifyName);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {
		// The crop target is the download dir plus the cache file name of this key's avatar URL
		// plus ".jpg". An existing file there is deleted; otherwise an empty file is created.
		String url = "http://app.wallpaper.example/upload/touxiang/" + userId + ".jpg";
		cur_file = AbFileUtil.getImageDownloadDir(this)
				+ AbFileUtil.getCacheFileNameFromUrl(url)
				+ url.substring(url.lastIndexOf("."));
		File file = new File(cur_file);
		if(file.exists()){
			file.delete();
		}else{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a square 1:1 crop scaled to 120×120, written as JPEG to the target file and
		// also returned in the result extras.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// Proceeds only when the crop result carries extras; the upload reads the file at
		// cur_file, not the returned bitmap.
		if (extras != null) {
			Log.e("tag", "==>cut_file = " + cur_file);
			final File file = new File(cur_file);
			if(!file.exists()){
				AbToastUtil.showToast(this, "图片出错");
			}else{
				final ProgressDialog pd = ProgressDialog.show(this, null,
						"提交中...");
				pd.setCancelable(false);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "http://www.wallpaper.example/?c=info&m=member&type=revise";
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("key", Global.getUserKey(MiMiActivityMine.this)));
						params.add(new BasicNameValuePair("id", Global.getUserId(MiMiActivityMine.this)));
						// Uploads the file as part "img" with the stored key and id; this call
						// blocks the worker thread until the reply arrives.
						final String reslut = HttpTools.toUploadFile(file, "img", url, params);
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(reslut);
									// Status 1 stores the returned "url" as the avatar and shows
									// the local crop with corners rounded at radius 15. Any other
									// status, or a parse error, shows the failure toast.
									if(jsonObject.getInt("stutas") == 1){
										String thumb = jsonObject.getString("url");
										Global.saveUserImage(MiMiActivityMine.this, thumb);
										Toast.makeText(MiMiActivityMine.this, "修改头像成功", Toast.LENGTH_SHORT).show();
										final Bitmap photo = Global.toRoundCorner(BitmapFactory.decodeFile(file.getPath()), 15);
										mimiview.setImageBitmap(photo);
										
									}else{
										Toast.makeText(MiMiActivityMine.this, "提交失败,请检查网络", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(MiMiActivityMine.this, "提交失败,请检查网络", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
				thread.start();
			}
		}
	}
	
}
