/*
 * Drives the sign-up and sign-in screens through activities built by Robolectric. Each test types
 * into their fields, clicks their word buttons and reads back the latest toast. The field-check
 * tests walk tables whose rows each fill one more field than the row before, so every click has to
 * stop at the next check in order. The server-backed tests take a fresh number from newPhone so
 * that it starts unregistered. They follow the screen chain (mine, register, login) by building
 * each next activity from the intent the previous one started, so its extras come along.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvatra.mimimanga.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends PersonBase {

	@Test
	public void signUpChecksEachFieldInTurn() {
		MiMiActivityRegister register = Robolectric.buildActivity(MiMiActivityRegister.class).setup().get();
		// Each row holds phone, password, confirmation and the expected toast. Row k fills just
		// what the first k checks need: the second row's ten-digit number passes the empty check
		// but fails the validity check. The rows must stay in this order for the test to prove the
		// checks run in sequence.
		String[][] cases = { { "", "", "", "请输入您的手机号" }, { "1380000000", "", "", "请输入合法的手机号" },
				{ "13800000009", "", "", "请输入密码" },
				{ "13800000009", "12345", "", "密码长度至少6位" }, { "13800000009", "123456", "", "请再次输入您的密码" },
				{ "13800000009", "123456", "1234567", "两次输入密码不一致" } };
		for (String[] c : cases) {
			// All three fields are rewritten every round, so text left over from the previous row
			// never carries into the next case.
			type(register, R.id.et_phone, c[0]);
			type(register, R.id.et_password, c[1]);
			type(register, R.id.et_confim_password, c[2]);
			click(register, "注册");
			assertEquals(c[3], toast());
		}
		// Since no row passed every check, the register screen must not have started any activity.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void newNumberSignsUpAndOpensSignInUsedNumberIsRefused() {
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		// The same number is used in both rounds, so the second round is the duplicate
		// registration.
		String phone = newPhone();
		for (int round = 0; round < 2; round++) {
			// Each round reaches register the way a user does, through the intent the mine screen
			// started.
			click(mine, "注册");
			final MiMiActivityRegister register = Robolectric
					.buildActivity(MiMiActivityRegister.class, shadowOf(mine).getNextStartedActivity()).setup().get();
			type(register, R.id.et_phone, phone);
			type(register, R.id.et_password, "abcdef");
			type(register, R.id.et_confim_password, "abcdef");
			click(register, "注册");
			if (round == 0) {
				// Registration answers asynchronously, and the screen finishing is the sign that
				// it succeeded.
				waitFor(register::isFinishing);
				assertEquals("成功注册,请登陆", toast());
				Intent next = shadowOf(register).getNextStartedActivity();
				// A successful sign-up hands on to the login screen.
				assertEquals(MiMiActivityLogin.class.getName(), next.getComponent().getClassName());
			} else {
				// The refusal shows only as a toast, and the register screen must stay open.
				waitFor(() -> "该手机号已注册,请登录".equals(toast()));
				assertFalse(register.isFinishing());
			}
		}
	}

	@Test
	public void signInChecksEachFieldInTurn() {
		MiMiActivityLogin login = Robolectric.buildActivity(MiMiActivityLogin.class).setup().get();
		// Sign-in has only the phone and password checks, so each row is one field shorter than in
		// the sign-up table.
		String[][] cases = { { "", "", "请输入您的手机号" }, { "1380000000", "", "请输入合法手机号" },
				{ "13800000009", "", "请输入密码" } };
		for (String[] c : cases) {
			type(login, R.id.et_name, c[0]);
			type(login, R.id.et_password, c[1]);
			click(login, "登陆");
			assertEquals(c[2], toast());
		}
	}

	@Test
	public void signInAnswersUnknownNumberWrongPasswordAndSuccess() {
		// The number is new, so the first sign-in must report an unknown user.
		String phone = newPhone();
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		click(mine, "登陆");
		final MiMiActivityLogin login = Robolectric
				.buildActivity(MiMiActivityLogin.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		type(login, R.id.et_name, phone);
		type(login, R.id.et_password, "123456");
		click(login, "登陆");
		waitFor(() -> "用户名不存在,请注册".equals(toast()));

		click(login, "没有账号?注册");
		final MiMiActivityRegister register = Robolectric
				.buildActivity(MiMiActivityRegister.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(register, R.id.et_phone, phone);
		type(register, R.id.et_password, "123456");
		type(register, R.id.et_confim_password, "123456");
		click(register, "注册");
		waitFor(register::isFinishing);

		// The login screen is built from the intent that the finished register screen started.
		final MiMiActivityLogin again = Robolectric
				.buildActivity(MiMiActivityLogin.class, shadowOf(register).getNextStartedActivity()).setup().get();
		type(again, R.id.et_name, phone);
		// A wrong password comes first, so the later success shows that the right one is still
		// accepted after a refusal.
		type(again, R.id.et_password, "654321");
		click(again, "登陆");
		waitFor(() -> "密码错误".equals(toast()));
		type(again, R.id.et_password, "123456");
		click(again, "登陆");
		// The login screen finishes only on success.
		waitFor(again::isFinishing);
		assertEquals("登陆成功", toast());
		// A successful login stores the phone, key and id through Global, and the test reads them
		// back from the same context.
		assertEquals(phone, Global.getUserPhone(again));
		assertFalse(Global.getUserKey(again).equals(""));
		assertFalse(Global.getUserId(again).equals(""));
	}
}
