/*
 * Robolectric tests that drive the account, favourites, More, search-history and feedback screens
 * through clicks and typed text. They then check toasts, finishing state, started intents and what
 * the shared User holds. Each test starts from a fresh device user made in device(). The private
 * helpers build rows, type text and send Enter the way a user would.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorraro.shoes.activity.AboutActivity;
import com.dorraro.shoes.activity.AdviseActivity;
import com.dorraro.shoes.activity.MoreActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.SearchHistoryActivity;
import com.dorraro.shoes.activity.ShoeShelfActivity;
import com.dorraro.shoes.activity.ShoeShelfListActivity;
import com.dorraro.shoes.activity.ShoesDetailActivity;
import com.dorraro.shoes.activity.ShowSearchListActivity;
import com.dorraro.shoes.activity.UserLogin;
import com.dorraro.shoes.bean.User;

/** Login and register, favourites, the More screen, search history and feedback. */
public class AccountTest extends AppTestCase {
	private Application app;
	private User user;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// The tests read login state through this User after the screens act, so its getters must
		// reflect what the screens save.
		user = newDevice();
	}

	@Test
	public void loginStoresUserOrShowsRefusal() {
		UserLogin login = start(UserLogin.class, null);
		// A wrong password must keep the screen open and the user logged out.
		type(login, R.id.login_account_edittext, "demo");
		type(login, R.id.login_password_edittext, "wrong");
		login.findViewById(R.id.login_commit_btn).performClick();
		assertEquals("密码错误", lastToast());
		assertFalse(login.isFinishing());
		assertFalse(user.isLogin());

		// Only the password field changes; the same screen retries with the right password.
		type(login, R.id.login_password_edittext, "123456");
		login.findViewById(R.id.login_commit_btn).performClick();
		assertEquals("登录成功", lastToast());
		assertTrue(login.isFinishing());
		assertTrue(user.isLogin());
		assertEquals("demo", user.getUsername());
		assertEquals("1", user.getUserId());
		// A new login screen pre-fills the last account name.
		assertEquals("demo", text(start(UserLogin.class, null), R.id.login_account_edittext));
	}

	@Test
	public void registerSwapsPanelsMovesOnEnterAndLogsIn() {
		UserLogin login = start(UserLogin.class, null);
		View loginPanel = login.findViewById(R.id.login_panel_login);
		View registerPanel = login.findViewById(R.id.login_panel_register);
		login.findViewById(R.id.login_user_register_btn).performClick();
		assertEquals(View.GONE, loginPanel.getVisibility());
		assertEquals(View.VISIBLE, registerPanel.getVisibility());

		View account = login.findViewById(R.id.register_account);
		account.requestFocus();
		// Enter on the account field must move focus to the password field, and Enter there to the
		// confirm field.
		enter(account);
		assertTrue(login.findViewById(R.id.register_password).hasFocus());
		enter(login.findViewById(R.id.register_password));
		assertTrue(login.findViewById(R.id.register_confirm_password).hasFocus());

		// The back button swaps the panels back.
		login.findViewById(R.id.login_back_btn).performClick();
		assertEquals(View.VISIBLE, loginPanel.getVisibility());
		assertEquals(View.GONE, registerPanel.getVisibility());
		login.findViewById(R.id.login_user_register_btn).performClick();

		// A nanoTime suffix gives a name that no earlier run has registered.
		String name = "tf" + System.nanoTime();
		type(login, R.id.register_account, name);
		type(login, R.id.register_password, "pw1");
		type(login, R.id.register_confirm_password, "pw2");
		login.findViewById(R.id.register_commit_btn).performClick();
		// Mismatched passwords keep the user logged out and the screen open.
		assertEquals("两次输入的密码不一致", lastToast());
		assertFalse(login.isFinishing() || user.isLogin());

		type(login, R.id.register_confirm_password, "pw1");
		login.findViewById(R.id.register_commit_btn).performClick();
		assertEquals("注册成功", lastToast());
		assertTrue(login.isFinishing() && user.isLogin());
		assertEquals(name, user.getUsername());
		// A new account gets its own id, neither the demo account's 1 nor empty.
		assertNotEquals("1", user.getUserId());
		assertNotEquals("", user.getUserId());
	}

	@Test
	public void shelfWithoutLoginOpensLogin() {
		ShoeShelfListActivity list = start(ShoeShelfListActivity.class, null);
		// The favourites list refuses at once, finishes and sends the user to login.
		assertEquals("请先登录", lastToast());
		assertTrue(list.isFinishing());
		follow(list, UserLogin.class);

		ShoeShelfActivity shelf = start(ShoeShelfActivity.class, null);
		// The shelf's first row leads to the same login check.
		clickRow(shelf, R.id.shoe_shelf_navigation_list, 0);
		assertEquals("请先登录", lastToast());
		follow(shelf, UserLogin.class);
	}

	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		registerNewUser();
		collect("s01");
		collect("s03");

		ShoeShelfActivity shelf = start(ShoeShelfActivity.class, null);
		clickRow(shelf, R.id.shoe_shelf_navigation_list, 0);
		final ShoeShelfListActivity favs = follow(shelf, ShoeShelfListActivity.class);
		final ListView list = (ListView) favs.findViewById(R.id.shoes_list_listview);
		// The list fills asynchronously, so the test waits for its adapter before counting.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		final View row = list.getAdapter().getView(0, null, list);
		String shown = texts(row);
		assertTrue(shown, shown.contains("李宁 男子轻便跑步鞋") && shown.contains("￥:259 - ￥:299"));
		final ImageView picture = (ImageView) row.findViewById(R.id.image);
		waitFor(() -> picture.getDrawable() != null);

		// Row 1 holds s01, the first shoe collected, so the newest favourite comes first.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("s01", next(favs, ShoesDetailActivity.class).getStringExtra("uukey"));

		// Deleting hides the row in place. A second tap on the same hidden row must report the
		// shoe as no longer a favourite.
		row.findViewById(R.id.del_button).performClick();
		assertEquals("删除成功", lastToast());
		assertEquals(View.GONE, row.getVisibility());
		row.findViewById(R.id.del_button).performClick();
		assertEquals("该商品不在您的收藏中", lastToast());
	}

	@Test
	public void moreEntries() throws Exception {
		final MoreActivity more = start(MoreActivity.class, null);
		String entries = texts(more.getWindow().getDecorView());
		assertTrue(entries, entries.contains("分享给好友") && entries.contains("意见反馈"));
		// Rows 0, 2 and 3 open About, search history and feedback; feedback first demands login.
		clickRow(more, R.id.more_navigation_list, 0);
		next(more, AboutActivity.class);

		clickRow(more, R.id.more_navigation_list, 2);
		follow(more, SearchHistoryActivity.class);

		clickRow(more, R.id.more_navigation_list, 3);
		assertEquals("请先登录", lastToast());
		follow(more, UserLogin.class);
		// Setting name and id directly is enough for the screen to treat the user as logged in.
		user.setUsername("demo");
		user.setUserId("1");
		clickRow(more, R.id.more_navigation_list, 3);
		follow(more, AdviseActivity.class);

		clickRow(more, R.id.more_navigation_list, 1);
		// Sharing starts asynchronously, so the test waits for the chooser intent.
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.shoefinder.example/download/shoefinder.apk"));

		// A release offered without its link: the dialog closes and the share keeps the link it had.
		System.setProperty("shoeserver.release.url", "");
		try {
			clickRow(more, R.id.more_navigation_list, 1);
			waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		} finally {
			// Cleared in finally, so later tests see the default release again.
			System.clearProperty("shoeserver.release.url");
		}
		share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.shoefinder.example/download/shoefinder.apk"));
		// The offer dialog must close without any click.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchHistoryListSearchAgainDelete() throws Exception {
		File pic = new File(app.getCacheDir(), "shot.png");
		// Copies a stub shoe photo into the cache and runs the same search twice, so history holds
		// two rows.
		Files.copy(new File("stubs/data/img/shoe/s05a_default_size.png").toPath(), pic.toPath());
		loaded(list("image", "actionPath", pic.getPath(), "pathType", "path", "source", "photograph", "type", "manPumps"), null);
		loaded(list("image", "actionPath", pic.getPath(), "pathType", "path", "source", "photograph", "type", "manPumps"), null);

		final SearchHistoryActivity history = start(SearchHistoryActivity.class, null);
		final ListView list = (ListView) history.findViewById(R.id.shoes_list_listview);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, list);
		// Each row shows a timestamp in year-month-day hour:minute form.
		assertTrue(texts(row), texts(row).matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
		final ImageView picture = (ImageView) row.findViewById(R.id.image);
		waitFor(() -> picture.getDrawable() != null);

		picture.performClick();
		// Tapping the picture reruns the search as a history search with the stored image type.
		Intent again = next(app, ShowSearchListActivity.class);
		assertEquals("history", again.getStringExtra("listshowtype"));
		assertEquals("manPumps", again.getStringExtra("imageType"));
		String shoes = cells(loaded(start(ShowSearchListActivity.class, again), null));
		assertTrue(shoes, shoes.startsWith("匡威 经典男子帆|"));
		// The rerun must list four shoes, starting with the expected name.
		assertEquals(4, shoes.split("\n").length);

		row.findViewById(R.id.del_button).performClick();
		// The second row's delete is tapped while the first reply still waits for the main thread.
		Handler replies = ReflectionHelpers.getField(rows, "handler");
		// Polls for up to 10 s until the adapter's handler holds message 0, meaning the first
		// delete's reply is queued. The second delete then runs while that reply is pending, and
		// both rows must still end up removed.
		for (long end = System.currentTimeMillis() + 10000; !replies.hasMessages(0) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		rows.getView(1, null, list).findViewById(R.id.del_button).performClick();
		waitFor(() -> rows.getCount() == 0 && "删除成功".equals(lastToast()));

		// Reopening with no history shows the empty-history toast.
		start(SearchHistoryActivity.class, null);
		waitFor(() -> "暂无您的搜索历史".equals(lastToast()));
	}

	@Test
	public void feedbackSendsTextOrAsksForIt() throws Exception {
		user.setUsername("demo");
		user.setUserId("1");
		final AdviseActivity advise = start(AdviseActivity.class, null);
		View send = advise.findViewById(R.id.advise_send);
		// Whitespace-only feedback is refused, and the send button stays usable.
		type(advise, R.id.advise_content, "  ");
		send.performClick();
		assertEquals("请输入反馈内容", lastToast());
		assertTrue(send.isEnabled());
		assertFalse(advise.isFinishing());

		type(advise, R.id.advise_content, "拍照搜索很好用");
		send.performClick();
		// Sending is asynchronous; the screen finishes once the server replies.
		waitFor(() -> advise.isFinishing());
		assertEquals("感谢您的反馈", lastToast());
	}

	/**
	 * Registers a fresh account through the UI, so the favourites belong to a new, empty user.
	 */
	private void registerNewUser() {
		UserLogin login = start(UserLogin.class, null);
		login.findViewById(R.id.login_user_register_btn).performClick();
		type(login, R.id.register_account, "tf" + System.nanoTime());
		type(login, R.id.register_password, "pw");
		type(login, R.id.register_confirm_password, "pw");
		login.findViewById(R.id.register_commit_btn).performClick();
		// Fails the calling test at once if registering did not log the user in.
		assertTrue(user.isLogin());
	}

	/** Adds a shoe to the favourites with the detail screen's button. */
	private void collect(String uukey) throws Exception {
		Intent i = new Intent();
		i.putExtra("uukey", uukey);
		ShoesDetailActivity detail = start(ShoesDetailActivity.class, i);
		detail.findViewById(R.id.detail_fav_button).performClick();
		// Waits for the confirmation toast before the next shoe is collected.
		waitFor(() -> "收藏成功".equals(lastToast()));
	}

	/**
	 * Builds a fresh row view for the position and clicks it with an id equal to the position.
	 * Listeners receive that view, not one on screen.
	 */
	private static void clickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void enter(View v) {
		// Sends only the key-down event, so the screens must act on it without a key-up.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

}
