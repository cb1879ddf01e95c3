/*
 * Runs the travel-note screens under Robolectric with native graphics. Each test seeds eleven
 * photos with NoteSteps.photos(11), opens the home and signs in. It then goes from a starting
 * screen through the photo album to the editor, and saveNote walks back through those screens. The
 * helpers album and days hand waitFor a condition before they return a view. Start.editYJ holds
 * the note just saved, and the tests watch its url until the upload sets it. The first test checks
 * the page the stub server builds, the second the album and editor limits, and the third the draft
 * screen and a refused upload.
 */
package com.dordero.activitys;

import static com.dordero.activitys.NoteSteps.click;
import static com.dordero.activitys.NoteSteps.home;
import static com.dordero.activitys.NoteSteps.menu;
import static com.dordero.AppRun.returnTo;
import static com.dordero.activitys.NoteSteps.signIn;
import static com.dordero.activitys.NoteSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Travel notes: my notes (E2), the photo album (E3), the note editor and viewer (E4), the draft (E4b), the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YJNoteTest {

	/** The album of the screen, once its thumbnails are all shown. */
	private static GridView album(Activity album) throws Exception {
		final GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Hard-codes 11 to match NoteSteps.photos(11), which every test calls first; if
				// the seeded count changes, this must change with it.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 11;
			}
		});
		return grid;
	}

	/**
	 * Each position is passed as both position and id, with a null view. Picking is a toggle, so
	 * tapping a picked position again unpicks it.
	 */
	private static void pick(GridView grid, int... positions) throws Exception {
		for (int p : positions)
			grid.performItemClick(null, p, p);
	}

	/** The editor, once its photos are prepared (one day view per photo). */
	private static LinearLayout days(Activity detail, final int n) throws Exception {
		final LinearLayout days = (LinearLayout) detail.findViewById(R.id.id_yjdetail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The editor adds one child per chosen photo, so n is the number of photos picked
				// in the album.
				return days.getChildCount() == n;
			}
		});
		return days;
	}

	/** The note saved in the editor goes back through the album and the screen that opened it to the home. */
	private static void saveNote(Activity home, Activity opener, Activity album, Activity detail) throws Exception {
		// The editor closes first and control goes back in reverse order of opening: album, then
		// the opener (my notes or the draft screen), then home.
		click(detail.findViewById(R.id.ok_btn));
		returnTo(album, detail);
		returnTo(opener, album);
		returnTo(home, opener);
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The "\A" delimiter makes the whole body one token, so next() returns the full page; an
		// empty body gives NoSuchElementException.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	@Test
	public void noteOfTwoPhotosIsUploadedAndListedAsUploaded() throws Exception {
		NoteSteps.photos(11);
		Activity home = home();
		signIn(home);
		Activity notes = menu(home, 0);
		assertTrue(notes instanceof MyYJActivity);
		// The row count is taken before anything is added, so the later assertion can check that
		// exactly one note was added.
		int before = ((LinearLayout) notes.findViewById(R.id.id_yjlist)).getChildCount();

		click(notes, notes.getString(R.string.act_newyj));
		Activity album = AppRun.follow(2000);
		// Picks two photos, so days(detail, 2) below expects two day views.
		pick(album(album), 3, 1);
		AppRun.idle(100);
		AppRun.screenshot(album, "yj-1-album");
		click(album, album.getString(R.string.act_ok));
		Activity detail = AppRun.follow(2000);
		assertTrue(detail instanceof YJdetailActivity);
		LinearLayout days = days(detail, 2);
		((EditText) detail.findViewById(R.id.yj_title)).setText("海边两日");
		((EditText) detail.findViewById(R.id.editcontent_id)).setText("晴天，看日落。");
		// The caption field of the first day view is filled only after its picture is clicked.
		click(days.getChildAt(0).findViewById(R.id.yjday_pic)); // shows the caption field
		((EditText) days.getChildAt(0).findViewById(R.id.editpicdetail_id)).setText("第一张");
		AppRun.screenshot(detail, "yj-2-editor");
		saveNote(home, notes, album, detail);

		// the home uploads the note; my notes list it, then as uploaded
		final YJData note = Start.editYJ;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the url is checked; an accepted upload is taken to have happened once the
				// url is longer than 5 characters.
				return note.url.length() > 5;
			}
		});
		// The upload list is stored per account, under the signed-in phone's folder in
		// Start.RUNDIR.
		assertTrue(new File(Start.RUNDIR + "/" + NoteSteps.PHONE + "/.upload/myyj.dat").exists());
		notes = menu(home, 0);
		LinearLayout list = (LinearLayout) notes.findViewById(R.id.id_yjlist);
		assertEquals(before + 1, list.getChildCount());
		AppRun.idle(1200);
		// Row 0 is the newest note: the one just saved.
		assertEquals("海边两日", ((TextView) list.getChildAt(0).findViewById(R.id.yjone_title)).getText().toString());
		assertEquals(notes.getString(R.string.yjone_uploaded),
				((TextView) list.getChildAt(0).findViewById(R.id.yjone_state)).getText().toString());
		AppRun.screenshot(notes, "yj-3-mynotes");

		// the page on the server: title, text, caption and both photos, which it serves back
		String page = get(note.url);
		assertTrue(page.contains("海边两日") && page.contains("晴天，看日落。") && page.contains("第一张"));
		// A page with two img tags splits into three pieces, so the count is 3 - 1 = 2.
		assertEquals(2, page.split("<img src=\"/attached/img").length - 1);
		// Takes the path from the first "/attached/img" up to the closing quote, then fetches it
		// from the stub host to check the image bytes are served back.
		String img = page.substring(page.indexOf("/attached/img")).split("\"")[0];
		assertTrue(get("http://hb-service.example" + img).length() > 100);

		// opened from my notes it is read-only, and shares its url through the chooser
		click(list.getChildAt(0));
		Activity view = AppRun.follow(2000);
		days(view, 2);
		// The editor's title field is hidden when a note is opened from my notes; this is how the
		// test checks the viewer is read-only.
		assertEquals(View.GONE, view.findViewById(R.id.yj_title).getVisibility());
		AppRun.screenshot(view, "yj-4-view");
		click(view.findViewById(R.id.ok_btn));
		Intent chooser = NoteSteps.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text must
		// end with the note's url.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(note.url));

		// logged out, a newly registered account's notes are its own: none
		Activity centre = AccountSteps.header(home);
		AppRun.idle(1000);
		centre.findViewById(R.id.usercenter_logout).performClick();
		Activity login = AppRun.follow(2000);
		login.findViewById(R.id.viplogin_to_vip).performClick();
		Activity reg = AppRun.follow(2000);
		String phone = "13900000017";
		AccountSteps.type(reg, R.id.registeruser_id, phone);
		AccountSteps.type(reg, R.id.registeruser_pw, "secret8");
		AccountSteps.type(reg, R.id.registeruser_confirm_pw, "secret8");
		AccountSteps.toastOf(reg.findViewById(R.id.registeruser_get_smscode));
		// The SMS code is whatever StubServer issued for this phone after the get-code click
		// above.
		AccountSteps.type(reg, R.id.registeruser_phone, StubServer.issuedCode(phone));
		assertEquals("注册已成功", AccountSteps.toastOf(reg, R.string.act_register));
		AppRun.follow(3000); // its user centre
		notes = menu(home, 0);
		// The new account starts with an empty list, although the first account had just uploaded
		// a note.
		assertEquals(0, ((LinearLayout) notes.findViewById(R.id.id_yjlist)).getChildCount());
	}

	@Test
	public void albumAndEditorRules() throws Exception {
		NoteSteps.photos(11);
		Activity home = home();
		signIn(home);
		Activity notes = menu(home, 0);
		click(notes, notes.getString(R.string.act_newyj));
		Activity album = AppRun.follow(2000);
		GridView grid = album(album);

		click(album, album.getString(R.string.act_ok));
		assertEquals("请选取照片。", ShadowToast.getTextOfLatestToast());
		// Confirming with nothing picked only shows the toast and opens no screen.
		assertTrue(AppRun.followFrom(album) == null);

		// ten at most; a tap on a picked one unpicks it
		pick(grid, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		assertEquals("最多选取10张照片。", ShadowToast.getTextOfLatestToast());
		pick(grid, 9, 8, 7, 6, 5, 4, 3, 2);
		click(album, album.getString(R.string.act_ok));
		Activity detail = AppRun.follow(2000);
		LinearLayout days = days(detail, 2);

		// no title, then no photo left
		click(detail.findViewById(R.id.ok_btn));
		assertEquals("请输入游记标题！", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.yj_title)).setText("空");
		for (int i = 0; i < 2; i++) {
			// Each confirmed delete removes child 0, so the next photo moves into index 0. Two
			// rounds empty both day views.
			click(days.getChildAt(0).findViewById(R.id.yjday_del));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.idle(100);
		}
		assertEquals(0, days.getChildCount());
		click(detail.findViewById(R.id.ok_btn));
		assertEquals("请先选择要分享的照片", ShadowToast.getTextOfLatestToast());
		// With no photo left, saving is refused and the editor stays open.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void draftFromHomeCarriedIntoItsNoteAndANoteRefusedByServerStaysNotUploaded() throws Exception {
		NoteSteps.photos(11);
		Activity home = home();
		signIn(home);

		// the draft keeps title and content when the user goes back
		click(home, home.getString(R.string.act_newyj));
		Activity draft = AppRun.follow(2000);
		assertTrue(draft instanceof ShareYJActivity);
		((EditText) draft.findViewById(R.id.yj_title)).setText("草稿");
		((EditText) draft.findViewById(R.id.editcontent_id)).setText("未完");
		// Going back and reopening from home shows the same draft text.
		click(draft, draft.getString(R.string.act_back));
		click(home, home.getString(R.string.act_newyj));
		draft = AppRun.follow(2000);
		assertEquals("草稿", ((EditText) draft.findViewById(R.id.yj_title)).getText().toString());
		assertEquals("未完", ((EditText) draft.findViewById(R.id.editcontent_id)).getText().toString());
		AppRun.screenshot(draft, "yj-5-draft");

		// add pictures: the editor holds the draft's text, and the note made from them is uploaded from the home
		click(draft.findViewById(R.id.image_one));
		Activity album = AppRun.follow(2000);
		pick(album(album), 0);
		click(album, album.getString(R.string.act_ok));
		Activity detail = AppRun.follow(2000);
		days(detail, 1);
		assertEquals("草稿", ((EditText) detail.findViewById(R.id.yj_title)).getText().toString());
		assertEquals("未完", ((EditText) detail.findViewById(R.id.editcontent_id)).getText().toString());
		saveNote(home, draft, album, detail);
		// After the save, the draft screen that opened the album is finished too.
		assertTrue(draft.isFinishing());
		final YJData drafted = Start.editYJ;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drafted.url.length() > 5;
			}
		});
		String page = get(drafted.url);
		assertTrue(page.contains("草稿") && page.contains("未完"));

		// a note begun from my notes starts empty; its upload the server refuses
		Activity notes = menu(home, 0);
		click(notes, notes.getString(R.string.act_newyj));
		album = AppRun.follow(2000);
		pick(album(album), 1);
		click(album, album.getString(R.string.act_ok));
		detail = AppRun.follow(2000);
		days(detail, 1);
		// A note begun from my notes does not take the draft's text.
		assertEquals("", ((EditText) detail.findViewById(R.id.yj_title)).getText().toString());
		assertEquals("", ((EditText) detail.findViewById(R.id.editcontent_id)).getText().toString());
		((EditText) detail.findViewById(R.id.yj_title)).setText("被拒");
		// Refusal is switched on only for this save and switched off once the url is set. So the
		// rest of the test sees a normal server.
		StubServer.refuseShares(true);
		saveNote(home, notes, album, detail);
		final YJData note = Start.editYJ;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Here any non-empty url counts, a weaker check than the 5-character one used for
				// accepted uploads.
				return note.url.length() > 0;
			}
		});
		StubServer.refuseShares(false);
		// The stored note at index 0 is not marked as finished uploading.
		assertFalse(YJFileHandle.getInstance().isfinishupload(0));

		notes = menu(home, 0);
		LinearLayout list = (LinearLayout) notes.findViewById(R.id.id_yjlist);
		assertEquals("被拒", ((TextView) list.getChildAt(0).findViewById(R.id.yjone_title)).getText().toString());
		// The refused note keeps the uploading state instead of uploaded.
		assertEquals(notes.getString(R.string.yjone_uploading),
				((TextView) list.getChildAt(0).findViewById(R.id.yjone_state)).getText().toString());
		// not uploaded: nothing to share in the viewer
		click(list.getChildAt(0));
		Activity view = AppRun.follow(2000);
		// Without a finished upload, the viewer hides its share control.
		assertEquals(View.GONE, view.findViewById(R.id.upload_id).getVisibility());

		// deleted from my notes, after the user confirms
		int n = list.getChildCount();
		click(list.getChildAt(0).findViewById(R.id.yjone_del));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		assertEquals(n - 1, list.getChildCount());
		// Reloading from storage checks that the deletion was written there, not just removed from
		// the view.
		YJFileHandle.getInstance().load();
		assertEquals(n - 1, YJFileHandle.getInstance().getListYJ().size());
	}
}
