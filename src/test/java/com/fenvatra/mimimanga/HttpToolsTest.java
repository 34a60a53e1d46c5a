/*
 * Registers a fresh phone number with a password full of form-reserved characters and logs in with
 * it, then checks that a failing URL gives empty text from every request method.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpTools' own rules; the screens' tests use each of its requests. */
@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest extends AppTest {
	static final String MEMBER = "http://www.comics.example/?c=info&m=member&type=";

	@Test
	public void postEncodesTheFormsReservedCharacters() throws Exception {
		// &, = and the space would split or change the form fields if sent unencoded, and the
		// Chinese characters are not ASCII.
		String mobile = PersonBase.newPhone(), password = "a&b=c 密码";
		HttpTools.post(MEMBER + "register", Arrays.asList(
				new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("password", password)));
		JSONObject user = new JSONObject(HttpTools.post(MEMBER + "login", Arrays.asList(
				new BasicNameValuePair("mobile", mobile), new BasicNameValuePair("password", password))));
		// Login succeeds only if both posts carried the same password, so 1 shows both encoded it
		// alike.
		assertEquals(1, user.getInt("stutas"));
	}

	@Test
	public void aFailedRequestGivesEmptyText() {
		String missing = "http://www.comics.example/no-such-page";
		assertEquals("", HttpTools.getUrl(missing));
		assertEquals("", HttpTools.post(missing, null));
		assertEquals("", HttpTools.toUploadFile(null, "", missing, null));
	}
}
