/*
 * Tests three ways of putting files on the server: ticking files on device storage in
 * LocalFileListActivity, sharing files into ShareFileActivity from other apps, and the
 * UploadErrorActivity opened by a password failure. setUp resets the StandInServer and the
 * UpdateTaskQueue singleton, adds an account with a Reports folder, and marks storage mounted.
 * signIn writes the credentials straight into AppStateService instead of going through the login
 * screen. Tests write files under external storage, reach the upload screens through
 * openFromReports or upload, and then call waitForQueue. That count covers every task queued in
 * the test, so its argument grows from step to step. Holding the server's monitor stalls its
 * answers, which keeps an upload in flight while the test acts.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.dmv.ui.LocalFileListActivity;
import com.jd.surdoc.dmv.ui.ShareFileActivity;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.signup.QuickSignupActivity;
import com.jd.surdoc.signup.SplashActivity;
import com.jd.surdoc.start.Host;
import com.jd.surdoc.sync.SyncFileConfig;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.surdoc.upload.UpdateTaskQueue;
import com.jd.surdoc.upload.UploadErrorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Document;
import standin.Folder;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload from the device, share into the app, the upload error screen. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/**
	 * Rebuilt by Host.prepare for each test; its accounts hold what was stored.
	 */
	private StandInServer server;
	/**
	 * The account whose folders the device-upload tests inspect.
	 */
	private Account anna;
	/**
	 * The folder openFromReports opens, and so the target of every device upload.
	 */
	private Folder reports;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		// The queue is a process-wide singleton that outlives a test; clearing it makes
		// waitForQueue's counts start at zero.
		UpdateTaskQueue.getInstance().clear();
		anna = server.addAccount("anna@example.com", "secret12");
		reports = anna.addFolder(anna.root.id, "Reports");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Stores the server address, account, password and private key so uploads authenticate without
	 * the login screen; it does not set stay-sign-in, which the share tests add themselves.
	 */
	private void signIn() {
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		state.setServerName(Host.app(), server.address());
		state.setUserAccount(Host.app(), "anna@example.com");
		state.setPassword(Host.app(), "secret12");
		state.setPrivateKey(Host.app(), anna.privateKey);
	}

	/**
	 * Overwrites a file of the same name, which is how uploadingAgainFollowsTheServersCodes
	 * changes notes.txt between uploads.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return f;
	}

	/** FileListActivity on Reports, then its menu item (3 upload, 4 upload list). */
	private Activity openFromReports(int menuId) throws Exception {
		FolderInfo folder = new FolderInfo();
		folder.setDirId(reports.id);
		folder.setDirName("Reports");
		Intent i = new Intent(Host.app(), FileListActivity.class);
		i.putExtra("BUNDLE_KEY_FOLDER", folder);
		FileListActivity list = (FileListActivity) Host.start(i);
		list.onOptionsItemSelected(new ActionMenuItem(list, 0, menuId, 0, 0, "menu"));
		return Host.follow();
	}

	private boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Every wait in this class shares the 15 s limit.
		return Host.waitFor(condition, 15000);
	}

	/** Waits until the upload queue holds that many tasks and none is waiting or running. */
	private void waitForQueue(final int tasks) throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UpdateTaskQueue q = UpdateTaskQueue.getInstance();
				return q.taskSize() == tasks && q.isComplete();
			}
		}));
		// Settling afterwards lets the main thread apply the queue's final state to the screens
		// before the test reads them.
		Host.settle();
	}

	/** Ticks the named files' boxes in the local list and clicks the upload button. */
	private Activity upload(String... names) throws Exception {
		// Each matching row is built afresh with getView and its checkbox clicked; names are
		// compared with File.getName, so the adapter's items must be File objects.
		Activity local = openFromReports(3);
		ListView files = (ListView) local.findViewById(R.id.local_dmv_list_view);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (Arrays.asList(names).contains(((File) files.getAdapter().getItem(i)).getName())) {
				files.getAdapter().getView(i, null, files).findViewById(R.id.file_upload_checkbox).performClick();
			}
		}
		local.findViewById(R.id.local_dmv_upload).performClick();
		return local;
	}

	/** The texts of the upload list's rows, titles and files. */
	private static List<String> uploadRows(Activity a) {
		// Two seconds of looper time let delayed list refreshes run before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = (ListView) a.findViewById(R.id.local_upload_list_view);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	/**
	 * Invisible views end the walk, so children of a hidden group are skipped as well; empty texts
	 * are left out.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	// ---- upload from the device ----

	@Test
	public void tickedFilesAreUploadedIntoTheChosenFolder() throws Exception {
		signIn();
		// storage that cannot be listed opens as an empty list
		assertTrue(Environment.getExternalStorageDirectory().delete());
		Activity empty = openFromReports(3);
		assertEquals(0, ((ListView) empty.findViewById(R.id.local_dmv_list_view)).getAdapter().getCount());
		write("notes.txt", "first notes");
		// A non-ASCII name checks that the name reaches the server unchanged, as the srcFileName
		// check below shows.
		write("pl\u00e4n.txt", "the plan");
		write(".hidden", "not listed");
		Activity local = openFromReports(3);
		assertTrue(local instanceof LocalFileListActivity);
		assertTrue(Host.texts(local).containsAll(Arrays.asList("notes.txt", "pl\u00e4n.txt")));
		assertFalse(Host.texts(local).contains(".hidden"));

		ListView files = (ListView) local.findViewById(R.id.local_dmv_list_view);
		// Row 0 is ticked alone first, giving Upload(1); select all then gives Upload(2), because
		// .hidden is not a row.
		files.getAdapter().getView(0, null, files).findViewById(R.id.file_upload_checkbox).performClick();
		Button upload = (Button) local.findViewById(R.id.local_dmv_upload);
		assertEquals("Upload(1)", upload.getText().toString());
		((LocalFileListActivity) local).onOptionsItemSelected(new ActionMenuItem(local, 0, R.id.action_select_all, 0, 0, "all"));
		assertEquals("Upload(2)", upload.getText().toString());
		upload.performClick();
		waitForQueue(2);

		assertEquals(2, anna.documents(reports.id).size());
		assertArrayEquals(bytes("first notes"), anna.documentNamed(reports.id, "notes.txt").bytes);
		assertArrayEquals(bytes("the plan"), anna.documentNamed(reports.id, "pl\u00e4n.txt").bytes);
		assertTrue(server.uploadFields.toString(), server.uploadFields.toString().contains("srcFileName=pl\u00e4n.txt"));
		assertTrue(uploadRows(local).containsAll(Arrays.asList("Uploaded(2)", "notes.txt", "pl\u00e4n.txt")));
		// the upload list opened later from the folder shows the same
		List<String> rows = uploadRows(openFromReports(4));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Uploaded(2)", "notes.txt", "pl\u00e4n.txt")));

		// a ticked file that is gone by its turn fails, and the upload list comes to its end
		write("new.txt", "new");
		File gone = write("old.txt", "old");
		synchronized (server) {
			// the server holds new.txt's upload, so old.txt is still waiting
			local = upload("new.txt", "old.txt");
			assertTrue(gone.delete());
		}
		waitForQueue(4);
		assertTrue(uploadRows(local).contains("Failed(1)"));
	}

	@Test
	public void uploadingAgainFollowsTheServersCodes() throws Exception {
		signIn();
		write("notes.txt", "first notes");
		// Every upload call adds a task even when the server stores nothing new, so the counts go
		// 1, 2, 3, 4.
		upload("notes.txt");
		waitForQueue(1);
		Document notes = anna.documentNamed(reports.id, "notes.txt");

		// unchanged: nothing new; changed: the same document gets the new bytes
		upload("notes.txt");
		waitForQueue(2);
		assertEquals(1, anna.documents(reports.id).size());
		write("notes.txt", "second notes");
		upload("notes.txt");
		waitForQueue(3);
		assertEquals(1, anna.documents(reports.id).size());
		// The Document fetched after the first upload now holds the new bytes, so the change went
		// into that same document.
		assertArrayEquals(bytes("second notes"), notes.bytes);

		// bytes the server has elsewhere: the document is only created, with those bytes
		Folder other = anna.addFolder(anna.root.id, "Other");
		// The same bytes already sit in another folder under another name.
		anna.addDocument(other.id, "copy", ".txt", bytes("kept elsewhere"));
		write("same.txt", "kept elsewhere");
		upload("same.txt");
		waitForQueue(4);
		assertArrayEquals(bytes("kept elsewhere"), anna.documentNamed(reports.id, "same.txt").bytes);
	}

	@Test
	public void cancelAsksThenStopsWhatHasNotStarted() throws Exception {
		signIn();
		write("a.txt", "a");
		write("b.txt", "b");
		write("c.txt", "c");
		// Three files make tasks 0 to 2, of which only the first is allowed to start.
		final Activity local;
		synchronized (server) {
			// the server answers nothing while the test holds it, so the first upload stays in flight
			local = upload("a.txt", "b.txt", "c.txt");
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return UpdateTaskQueue.getInstance().getTaskSizeByStatus(SyncTask.TASK_STATUS_START) == 1;
				}
			}));
			local.findViewById(R.id.local_dmv_cancel).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(Host.texts(local).contains(local.getString(R.string.cancel_ongoing_upload_ask)));
			((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Once the server is released, all three tasks end canceled, the one that had started
		// included.
		waitForQueue(3);
		assertEquals(3, UpdateTaskQueue.getInstance().getTaskSizeByStatus(SyncTask.TASK_STATUS_CANCEL));
		// The pause gives any late request from the started task time to reach the server before
		// the test checks that nothing was stored.
		Thread.sleep(500);
		assertTrue(anna.documents(reports.id).isEmpty());
		List<String> rows = uploadRows(local);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Failed(3)", "Canceled")));

		// cleared, as at log out, while an upload is in flight: its finish still counts as done
		final SyncTask[] inFlight = new SyncTask[1];
		synchronized (server) {
			upload("a.txt");
			// its digest is made just before its first request
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					UpdateTaskQueue q = UpdateTaskQueue.getInstance();
					// Index 3 is the fourth task in the queue, the new upload of a.txt.
					return q.taskSize() == 4 && q.getTask(3).getDigest() != null;
				}
			}));
			inFlight[0] = UpdateTaskQueue.getInstance().getTask(3);
			// The queue is cleared through the upload controller while the server still holds the
			// request.
			ServiceContainer.getInstance().getUploadFileController(Host.app()).clear();
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inFlight[0].getStatus() != SyncTask.TASK_STATUS_START;
			}
		}));
		Host.settle();
		// After the clear, the task's finish still sets it to complete rather than leaving it
		// started or canceled.
		assertEquals(SyncTask.TASK_STATUS_COMPLETE, inFlight[0].getStatus());
	}

	// ---- share into the app ----

	private Intent share(File... files) {
		Intent i = new Intent(Host.app(), ShareFileActivity.class);
		if (files.length == 1) {
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(files[0]));
		} else {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File f : files) {
				uris.add(Uri.fromFile(f));
			}
			i.setAction(Intent.ACTION_SEND_MULTIPLE);
			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		return i;
	}

	/**
	 * Shared files land in a folder named by SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD inside
	 * "Mobile Devices via SurDoc" under the root.
	 */
	private Folder sharedFolder(Account a) {
		Folder mobile = a.folderNamed(a.root.id, "Mobile Devices via SurDoc");
		return a.folderNamed(mobile.id, SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD);
	}

	/**
	 * Used where the next activity is started only after a server answer on another thread, so a
	 * bare follow could find nothing yet.
	 */
	private static Activity followWhenStarted() throws Exception {
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		}, 15000));
		return Host.follow();
	}

	@Test
	public void aSharedFileIsUploadedWhenSignedIn() throws Exception {
		signIn();
		// With stay-sign-in set, the share goes straight to the upload list.
		ServiceContainer.getInstance().getAppStateService().setStaySignIn(Host.app(), true);
		Host.start(share(write("photo.jpg", "photo bytes")));
		assertTrue(Host.follow() instanceof LocalFileListActivity);
		waitForQueue(1);
		assertArrayEquals(bytes("photo bytes"), anna.documentNamed(sharedFolder(anna).id, "photo.jpg").bytes);
		// an address with a raw space, as some apps send it
		File spaced = write("my photo.jpg", "more bytes");
		// The added EXTRA_STREAM replaces the encoded Uri that share put in with one parsed from a
		// path that keeps its space.
		Host.start(share(spaced).putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + spaced.getPath())));
		assertTrue(Host.follow() instanceof LocalFileListActivity);
		waitForQueue(2);
		assertArrayEquals(bytes("more bytes"), anna.documentNamed(sharedFolder(anna).id, "my photo.jpg").bytes);
	}

	@Test
	public void sharesWhileSignedOutAreHandedOnAfterQuickSignupAndTheGuideOrSignIn() throws Exception {
		// With no account set, sharing two files leads to quick signup instead of an upload.
		Host.start(share(write("one.txt", "one"), write("two.txt", "two")));
		Activity signup = Host.follow();
		assertTrue(signup instanceof QuickSignupActivity);
		((EditText) signup.findViewById(R.id.signup_email)).setText("ben@example.com");
		signup.findViewById(R.id.quick_signup).performClick();
		Activity splash = followWhenStarted();
		assertTrue(splash instanceof SplashActivity);
		((ViewPager) splash.findViewById(R.id.daohang_viewpager)).setCurrentItem(5, false);
		Host.settle();
		splash.findViewById(R.id.btn_continue).performClick();
		assertTrue(followWhenStarted() instanceof LocalFileListActivity);
		// Both parked files reach the new account once the guide is left.
		waitForQueue(2);
		Account ben = server.account("ben@example.com");
		assertArrayEquals(bytes("two"), ben.documentNamed(sharedFolder(ben).id, "two.txt").bytes);
		assertEquals(2, ben.documents(sharedFolder(ben).id).size());

		// a returning user who logged out shares one file: parked, then handed on by the main window
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		// With first start past and stay-sign-in off, the share leads to the login screen, and
		// after sign-in the file list passes it on to the upload list.
		state.destroyFirstStart(Host.app());
		state.setStaySignIn(Host.app(), false);
		Host.start(share(write("three.txt", "three")));
		Activity login = Host.follow();
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_username)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("secret12");
		login.findViewById(R.id.login_signin).performClick();
		assertTrue(followWhenStarted() instanceof FileListActivity);
		assertTrue(Host.follow() instanceof LocalFileListActivity);
		waitForQueue(3);
		assertArrayEquals(bytes("three"), anna.documentNamed(sharedFolder(anna).id, "three.txt").bytes);
		// The share flag is cleared once the parked share has been handed on.
		assertFalse(state.getShareFlag(Host.app()));
	}

	@Test
	public void sharesWithoutAStreamOrOfTheAppsOwnFilesAreRefused() throws Exception {
		signIn();
		ServiceContainer.getInstance().getAppStateService().setStaySignIn(Host.app(), true);
		Intent text = new Intent(Intent.ACTION_SEND).setClass(Host.app(), ShareFileActivity.class);
		text.putExtra(Intent.EXTRA_TEXT, "just text");
		File own = new File(Host.app().getApplicationInfo().dataDir, "private.txt");
		new FileOutputStream(own).close();
		// a provider that gives no file path
		Uri content = Uri.parse("content://com.example.files/doc/1");
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(Arrays.asList("_display_name"));
		noPath.setResults(new Object[][] { { "doc.txt" } });
		shadowOf(Host.app().getContentResolver()).setCursor(content, noPath);
		Intent single = new Intent(Intent.ACTION_SEND).setClass(Host.app(), ShareFileActivity.class).putExtra(Intent.EXTRA_STREAM, content);
		Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(Host.app(), ShareFileActivity.class)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(content)));
		// Five refused shares: text with no stream, one or two files from the app's own data
		// directory, and a content Uri whose cursor has only a display name, sent both single and
		// multiple.
		for (Intent refused : new Intent[] { text, share(own), share(own, own), single, multiple }) {
			// Resetting the toasts makes the check read the toast from this start only.
			ShadowToast.reset();
			Host.start(refused);
			// A refusal shows the toast and starts no other activity.
			assertEquals("This file cannot be shared.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(Host.app()).getNextStartedActivity());
		}
	}

	// ---- the upload error ----

	@Test
	public void aPasswordErrorFromTheServerOpensTheUploadErrorScreen() throws Exception {
		signIn();
		// The server's password changes after signIn stored the old one, so the upload's request
		// is rejected.
		anna.password = "changed1";
		write("notes.txt", "first notes");
		Activity local = upload("notes.txt");
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(Host.app()).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(UploadErrorActivity.class.getName());
			}
		}, 15000));
		Activity error = Host.follow();
		assertTrue(Host.texts(error).contains("Wrong password"));
		// The failed task still counts as finished in the queue, and nothing is stored.
		waitForQueue(1);
		assertTrue(anna.documents(reports.id).isEmpty());
		assertTrue(uploadRows(local).contains("Failed(1)"));
	}
}
