package com.fenvatra.mimimanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest extends AppTest {
	static final String MEMBER = "http://www.comics.example/?c=info&m=member&type=";

	@Test
	public void getReadsTheBodyAsUtf8AndAFailureGivesEmptyText() throws Exception {
		JSONObject page = new JSONObject(HttpTools.getUrl("http://www.comics-portal.example/?c=info&m=news&page=2"));
		assertEquals(2, page.getInt("pageNum"));
		assertEquals("海贼王漫画休刊一周", page.getJSONArray("list").getJSONObject(0).getString("title"));
		assertEquals("", HttpTools.getUrl("http://www.comics.example/no-such-page"));
	}

	@Test
	public void postEncodesItsFormAndMultipartSendsFieldsAndTheFile() throws Exception {
		String password = "a&b=c 密码";
		assertEquals(1, status(HttpTools.post(MEMBER + "register", Arrays.asList(
				new BasicNameValuePair("mobile", "13900000077"), new BasicNameValuePair("password", password)))));
		JSONObject user = new JSONObject(HttpTools.post(MEMBER + "login", Arrays.asList(
				new BasicNameValuePair("mobile", "13900000077"), new BasicNameValuePair("password", password))));
		assertEquals(1, user.getInt("stutas"));
		assertEquals(-2, status(HttpTools.post(MEMBER + "login", Arrays.asList(
				new BasicNameValuePair("mobile", "13900000077"), new BasicNameValuePair("password", "a")))));

		byte[] bytes = new byte[512];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		File file = File.createTempFile("head", ".jpg");
		Files.write(file.toPath(), bytes);
		JSONObject revised = new JSONObject(HttpTools.toUploadFile(file, "img", MEMBER + "revise", Arrays.asList(
				new BasicNameValuePair("member_id", user.getString("user_id")), new BasicNameValuePair("key", user.getString("key")))));
		assertEquals(1, revised.getInt("stutas"));
		InputStream in = new URL("http://www.comics.example" + revised.getString("url")).openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
	}

	private static int status(String json) throws Exception {
		return new JSONObject(json).getInt("stutas");
	}
}
