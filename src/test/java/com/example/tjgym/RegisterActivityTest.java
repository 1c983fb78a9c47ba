/*
 * Tests the registration screen. getCode asks for an SMS code and types the code the back end
 * recorded for that phone; register fills both password fields and taps register. The tests check
 * a successful sign-up (next screen, toast, stored user, password absent from request addresses),
 * the toast for each bad input before anything is sent, a refused taken phone, and the checks run
 * when focus leaves a field. open() sets screen, which the other helpers read, so each test calls
 * it first.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BackendCase {
	private Activity screen;

	private Activity open() {
		return screen = Robolectric.buildActivity(RegisterActivity.class, new Intent(context, RegisterActivity.class))
				.setup().get();
	}

	private EditText field(int id) {
		return screen.findViewById(id);
	}

	/** Asks for the SMS code and types what the back end sent to the phone. */
	private void getCode(String phone) {
		field(R.id.login_username).setText(phone);
		click(screen.findViewById(R.id.btn_get_captcha));
		// The back end stores each sent code by phone, and captcha() reads it back, so the code
		// typed is the one really issued.
		waitFor(() -> backend.captcha(phone) != null);
		idle(300);
		field(R.id.login_captcha).setText(backend.captcha(phone));
	}

	private void register(String password, String again) {
		field(R.id.login_password).setText(password);
		field(R.id.login_again_password).setText(again);
		screen.findViewById(R.id.btn_register).performClick(); // not click(): that could take the started screen
	}

	/** The text of the app's own top toast. */
	private String topToast() {
		// Reads the text from the toast_tv view inside the app's custom toast layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	@Test
	public void registersLogsInAndStoresUser() throws Exception {
		open();
		getCode("13700000003");
		Button captcha = screen.findViewById(R.id.btn_get_captcha);
		assertFalse(captcha.isEnabled());
		// After the code is sent, the button stays disabled and shows a countdown label.
		assertTrue(captcha.getText().toString().endsWith("秒后可重新获取"));
		register("abc123", "abc123");
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(MyData.class.getName(), next[0].getComponent().getClassName());
		assertEquals("first", next[0].getStringExtra("MyData"));
		assertEquals("注册成功", topToast());
		assertEquals("13700000003", new UserDao(context).viewUser(new String[] { "1" }).get("UserPhone"));
		// The back end records each request's address with its query string, so this shows the
		// password never went into an address.
		assertTrue(backend.requests().stream().noneMatch(r -> r.contains("abc123")));
		RoboMenu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
	}

	@Test
	public void mistakesAreToldBeforeAnythingIsSent() throws Exception {
		open();
		getCode("13700000003");
		// Each case holds phone, password, repeated password and the expected toast, and each
		// trips a single check: empty phone, empty password, mismatch, then the 5-digit phone.
		String[][] cases = { { "", "abc123", "abc123", "手机号不能为空" }, { "13700000003", "", "", "密码不能为空" },
				{ "13700000003", "abc123", "abc124", "两次输入的密码不一致" }, { "12345", "abc123", "abc123", "手机号格式不正确" } };
		for (String[] c : cases) {
			field(R.id.login_username).setText(c[0]);
			register(c[1], c[2]);
			assertEquals(c[3], topToast());
		}
		field(R.id.login_username).setText("13700000003");
		// Always types a code that differs from the issued one: "111111" if the real code is
		// "000000", otherwise "000000".
		field(R.id.login_captcha).setText("000000".equals(backend.captcha("13700000003")) ? "111111" : "000000");
		register("abc123", "abc123");
		assertEquals("验证码错误", topToast());
		// user() returning null shows that the back end added no account for the wrong code.
		assertNull(user("13700000003"));
		field(R.id.login_username).setText("");
		click(screen.findViewById(R.id.btn_get_captcha));
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenPhoneIsRefused() throws Exception {
		open();
		getCode("13800000001");
		register("abc123", "abc123");
		waitFor(() -> ShadowToast.showedToast("手机号已存在"));
	}

	@Test
	public void leavingPhoneOrPasswordFieldChecksIt() throws Exception {
		open();
		EditText phone = field(R.id.login_username);
		EditText password = field(R.id.login_password);
		phone.setText("13700000003");
		phone.requestFocus();
		// Moving focus from the phone field to the password field runs the phone check; a valid
		// number leaves no error.
		password.requestFocus();
		assertNull(phone.getError());
		phone.setText("");
		phone.requestFocus();
		password.requestFocus();
		assertEquals("手机号不能为空", phone.getError().toString());
		// Moving focus back to the phone field runs the password check on the still-empty
		// password.
		phone.requestFocus();
		assertEquals("密码不能为空", password.getError().toString());
	}
}
