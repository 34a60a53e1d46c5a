/*
 * Runs blocking HTTP requests with HttpURLConnection: a plain GET, a URL-encoded form POST, a
 * multipart upload and a lyrics GET. All of them share open, which sets the timeouts, and read,
 * which drains the response into a UTF-8 string and disconnects. The calls block, so they must run
 * off the UI thread, as MiMiTool.HttpData arranges.
 */
package com.fenvatra.mimimanga.tool;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求: 返回响应内容, 失败时返回 "" (JSON 解析会拒绝它)
 */
public class HttpTools {

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 seconds to connect and 20 seconds per read; a timeout surfaces as an exception
		// that each public method turns into its failure value.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		conn.disconnect();
		// Bytes are collected first and decoded once, so a multi-byte character split across two
		// chunks still decodes correctly.
		return new String(bos.toByteArray(), ComConstants.ENCODE_TYPE_UTF_8);
	}

	public static String getUrl(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			Log.e("tag", "==>getUrl error = " + e.getMessage());
			return "";
		}
	}

	public static String post(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// Builds name=value pairs joined by &, with each side URL-encoded as UTF-8: name q
				// and value a b give q=a+b. A null list sends an empty body.
				for (BasicNameValuePair p : params) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(p.getName(), ComConstants.ENCODE_TYPE_UTF_8)).append("=")
							.append(URLEncoder.encode(p.getValue(), ComConstants.ENCODE_TYPE_UTF_8));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod(ComConstants.HTTP_METHOD_POST);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes(ComConstants.ENCODE_TYPE_UTF_8));
			os.close();
			return read(conn);
		} catch (Exception e) {
			Log.e("tag", "==>post error = " + e.getMessage());
			return "";
		}
	}

	/**
	 * multipart/form-data: 文件(不为null时)以 fileKey 上传, params 作为表单字段
	 */
	public static String toUploadFile(File file, String fileKey, String url,
			List<BasicNameValuePair> params) {
		// The boundary includes the current time, which makes it unlikely to appear inside the
		// uploaded data.
		String boundary = "----MiMiBoundary" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod(ComConstants.HTTP_METHOD_POST);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (BasicNameValuePair p : params) {
					// Each field is its own part: boundary line, Content-Disposition header, a
					// blank line, then the value, which is written without encoding.
					ds.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ p.getName() + "\"\r\n\r\n" + p.getValue() + "\r\n")
							.getBytes(ComConstants.ENCODE_TYPE_UTF_8));
				}
			}
			if (file != null) {
				ds.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(ComConstants.ENCODE_TYPE_UTF_8));
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[2048];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
				fis.close();
				// A CRLF ends the file's bytes before the closing boundary begins.
				ds.write("\r\n".getBytes());
			}
			// The closing boundary with a trailing -- ends the body; it is written even when there
			// are no parts.
			ds.write(("--" + boundary + "--\r\n").getBytes());
			ds.close();
			return read(conn);
		} catch (Exception e) {
			Log.e("tag", "==>toUploadFile error = " + e.getMessage());
			return "";
		}
	}

	/** 歌词文本, 失败时 null (FileHelper.writeFile 不保存) */
	public static String getLrc(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			Log.e("tag", "==>getLrc error = " + e.getMessage());
			return null;
		}
	}
}
