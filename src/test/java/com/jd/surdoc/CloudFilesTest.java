/*
 * Checks FileListActivity's cloud folder list against a StandInServer. setUp fills an account with
 * a "Reports" folder holding q1 and a root document "notes", and signIn() stores what a real login
 * stores, then launches straight into the root list. The helpers find list items by their shown
 * name, tap or long-press them, pick dialog options, answer the latest dialog and fire menu items
 * by fixed id, each followed by Host.settle or a 10000 ms poll. Tests then check both the visible
 * list and the server's account objects, because each action has to reach both.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.ui.CopyShareLinkActivity;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.dmv.ui.FileViewerActivity;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.start.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.ProgressDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Document;
import standin.Folder;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud folder list and what it does with folders and documents. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
	// FileListActivity's options menu ids
	private static final int MENU_REFRESH = 1;
	/**
	 * These are plain numbers, so they have to follow any renumbering of the screen's menu.
	 */
	private static final int MENU_NEW_FOLDER = 2;
	private static final int MENU_SORT_TITLE = 5;
	private static final int MENU_SORT_PAGES = 7;
	// FileListActivity's wait dialog id
	private static final int DIALOG_WAIT = 1;

	private StandInServer server;
	private Account account;
	/**
	 * The server's own objects are kept so tests can read renames and deletions on them directly,
	 * such as notes.name.
	 */
	private Folder reports;
	private Document notes;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		account = server.addAccount("anna@example.com", "secret12");
		reports = account.addFolder(account.root.id, "Reports");
		account.addDocument(reports.id, "q1", ".txt", "first quarter".getBytes("UTF-8"));
		notes = account.addDocument(account.root.id, "notes", ".txt", "some notes".getBytes("UTF-8"));
	}

	/** what a sign-in stores: account, password, servers, the account's folder ids; stay signed in */
	private FileListActivity signIn() throws Exception {
		Context app = Host.app();
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		state.destroyFirstStart(app);
		state.setUserAccount(app, account.name);
		state.setPassword(app, account.password);
		state.setPrivateKey(app, account.privateKey);
		// The same server address is stored for all three server settings.
		state.setServerName(app, server.address());
		state.setSvgServerName(app, server.address());
		state.setWebServerName(app, server.address());
		state.setStaySignIn(app, true);
		SettingInfo info = new SettingInfo();
		info.setAllSpace(account.allSpace);
		info.setUsedSpace(0L);
		info.setState(1);
		// The received, public and sync folder ids are stored too; with them the root list shows
		// Received, Public and Sync ahead of the account's own folders.
		info.setRootDirID(account.root.id);
		info.setReceivedID(account.received.id);
		info.setPublicDirID(account.publicFolder.id);
		info.setSyncDirId(account.sync.id);
		info.setRootDirModifyTime(String.valueOf(account.root.modified));
		info.persistent(app);
		Host.launch();
		FileListActivity main = (FileListActivity) Host.follow();
		// Returns only once both Reports and notes are listed, so every test starts from a loaded
		// root.
		waitForList(main, "Reports", "notes");
		return main;
	}

	private static List<String> names(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.file_list_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Folders show their dir name and every other item is cast to FileInfo, so an item of
			// any other type throws.
			names.add(item instanceof FolderInfo ? ((FolderInfo) item).getDirName() : ((FileInfo) item).getDocName());
		}
		return names;
	}

	private static void waitForList(final Activity activity, final String... expected) throws Exception {
		// The failure message is the list as it was before the wait began. containsAll allows
		// extra entries.
		assertTrue(names(activity).toString(), Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(activity).containsAll(Arrays.asList(expected));
			}
		}, 10000));
	}

	private static void waitForGone(final Activity activity, final String name) throws Exception {
		assertTrue(names(activity).toString(), Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !names(activity).contains(name);
			}
		}, 10000));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue(Host.waitFor(condition, 10000));
	}

	private static void tap(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.file_list_view);
		// The position is the name's index in names(), so it is -1 when the name is not listed.
		list.performItemClick(null, names(activity).indexOf(name), 0);
	}

	/** a long press on the item, then the option of that label in the list dialog */
	private static void longPress(Activity activity, String name, String option) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.file_list_view);
		int position = names(activity).indexOf(name);
		// The listener is called directly, with the position also passed as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		Host.settle();
		org.holoeverywhere.app.AlertDialog dialog = (org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListView options = dialog.getListView();
		// Every option whose label equals the given text is clicked; there is no break after the
		// first match.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (option.equals(options.getAdapter().getItem(i).toString())) {
				options.performItemClick(null, i, i);
			}
		}
		Host.settle();
	}

	/** types into the dialog's field, if it has one, and presses its positive button */
	private static void answer(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			// A null text is for confirmations that have no field.
			findEdit(dialog.getWindow().getDecorView()).setText(text);
		}
		((org.holoeverywhere.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	/**
	 * A depth-first search that returns the first EditText found, or null if the view holds none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEdit(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the option of the screen's menu, as the user picks it */
	private static void menu(FileListActivity activity, int id) throws Exception {
		// A fresh menu is filled by the activity itself, so the item found by id is the one the
		// screen would show.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		Host.settle();
	}

	@Test
	public void rootListsTheServersFoldersThenDocumentsRefreshesAndSorts() throws Exception {
		FileListActivity main = signIn();
		// The account's three system folders come first, then its own folders, then its documents.
		assertEquals(Arrays.asList("Received", "Public", "Sync", "Reports", "notes"), names(main));
		assertTrue(Host.texts(main).contains("Reports"));

		account.addDocument(account.root.id, "agenda", ".txt", "a".getBytes("UTF-8"));
		// notes gets 9 pages on the server, so after the refresh it sorts ahead of agenda by
		// pages.
		notes.pages = 9;
		menu(main, MENU_REFRESH);
		waitForList(main, "agenda");
		assertEquals(6, names(main).size());
		menu(main, MENU_SORT_TITLE);
		// Positions 4 and 5 follow the four folders; sorting reorders only the documents.
		assertEquals(Arrays.asList("agenda", "notes"), names(main).subList(4, 6));
		menu(main, MENU_SORT_PAGES);
		assertEquals(Arrays.asList("notes", "agenda"), names(main).subList(4, 6));
	}

	/** Up from a folder: its screen closes and Android brings the open root list back, no new one. */
	private static void up(FileListActivity folder, FileListActivity root) {
		// The root is paused and resumed around the Up press, as it would be while the folder
		// screen lies over it.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(root);
		folder.onOptionsItemSelected(new MenuBuilder(folder).add(0, android.R.id.home, 0, "Up"));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(root);
		assertTrue(folder.isFinishing());
		assertTrue(!root.isFinishing());
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
	}

	@Test
	public void aSubfolderOpensAndUpReturnsToTheRoot() throws Exception {
		final FileListActivity main = signIn();
		// the server fails while the folder's list is read: the wait ends and the folder stays shut
		server.failPath = "protect/getDirstoJSON.do";
		tap(main, "Reports");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait dialog must close even though the read failed.
				return shadowOf(main).getDialogById(DIALOG_WAIT) == null;
			}
		});
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		// The second tap opens the folder, so the failure hits only the first read.
		tap(main, "Reports");
		FileListActivity sub = (FileListActivity) waitForNext();
		assertEquals(reports.id, sub.currnetFolder.getDirId());
		waitForList(sub, "q1");
		assertEquals(Arrays.asList("q1"), names(sub));

		up(sub, main);
		tap(main, "Public");
		FileListActivity other = (FileListActivity) waitForNext();
		assertEquals(account.publicFolder.id, other.currnetFolder.getDirId());
		up(other, main);
		// the one root list is still known to the application: closing all file screens closes it
		((SurdocApplication) Host.app()).removeAllActivity();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewFolderIsSeenInTheListAndOnTheServer() throws Exception {
		FileListActivity main = signIn();
		menu(main, MENU_NEW_FOLDER);
		answer("Plans");
		waitForList(main, "Plans");
		assertTrue(account.folderNamed(account.root.id, "Plans") != null);
	}

	@Test
	public void aDocumentAndAFolderAreRenamed() throws Exception {
		FileListActivity main = signIn();
		longPress(main, "notes", "Rename");
		answer("minutes");
		waitForList(main, "minutes");
		assertEquals("minutes", notes.name);
		longPress(main, "Reports", "Rename");
		answer("Results");
		waitForList(main, "Results");
		assertEquals("Results", reports.name);
	}

	@Test
	public void aDocumentAndAFolderAreDeleted() throws Exception {
		FileListActivity main = signIn();
		longPress(main, "Reports", "Delete");
		answer(null);
		waitForGone(main, "Reports");
		assertNull(account.folder(reports.id));
		longPress(main, "notes", "Delete");
		answer(null);
		waitForGone(main, "notes");
		assertNull(account.document(notes.id));
	}

	@Test
	public void aFolderIsEmptied() throws Exception {
		final FileListActivity main = signIn();
		longPress(main, "Reports", "Empty folder");
		answer(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The Reports row's count goes from 1 file to 0, while the folder itself stays on
				// the server.
				return Host.texts(main).contains("0 file") && !Host.texts(main).contains("1 file");
			}
		});
		assertTrue(account.documents(reports.id).isEmpty());
		assertTrue(account.folder(reports.id) != null);
	}

	@Test
	public void theCopiedLinkIsTheServers() throws Exception {
		FileListActivity main = signIn();
		longPress(main, "notes", "Share link");
		Activity copy = waitForNext();
		assertTrue(copy instanceof CopyShareLinkActivity);
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(notes.shareUrl, clip.getText().toString());
	}

	@Test
	public void aDocumentIsPreviewedWhenTheServerCanElseDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Document data = account.addDocument(account.root.id, "data", ".bin", new byte[] { 1, 2, 3, 4, 5 });
		Document later = account.addDocument(account.root.id, "later", ".bin", null);
		Document gone = account.addDocument(account.root.id, "gone", ".bin", new byte[] { 6 });
		final FileListActivity main = signIn();
		tap(main, "notes");
		Activity viewer = waitForNext();
		assertTrue(viewer instanceof FileViewerActivity);
		String url = shadowOf((WebView) viewer.findViewById(R.id.file_viewer_web)).getLastLoadedUrl();
		// A text document opens in the viewer's WebView at the server's printdoc.do address for
		// its id.
		assertTrue(url, url.contains("printdoc.do?doc_id=" + notes.id));

		tap(main, "data");
		final File file = new File(Environment.getExternalStorageDirectory(), "SurDocDownLoads/data.bin");
		Callable<Boolean> opened = new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(Host.app()).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		};
		waitFor(opened);
		assertArrayEquals(data.bytes, Files.readAllBytes(file.toPath()));
		// the account and its keys are not in the download's address
		assertNull(server.downloadQuery);

		// listed while empty, written elsewhere before it is opened
		shadowOf(Host.app()).getNextStartedActivity();
		// later was listed with null bytes; its content is set only now, before the tap.
		account.setBytes(later, new byte[] { 6, 7 });
		tap(main, "later");
		waitFor(opened);
		assertArrayEquals(later.bytes, Files.readAllBytes(new File(file.getParentFile(), "later.bin").toPath()));

		// a document the server no longer has: the failed download says so
		account.removeDocument(gone.id);
		tap(main, "gone");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(main).contains(main.getString(R.string.default_error_string));
			}
		});
	}

	@Test
	public void aDownloadIsCancelledFromItsProgressDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 MiB of data with downloadPause set to 300 keeps the download running long enough to
		// cancel it part-way.
		account.addDocument(account.root.id, "data", ".bin", new byte[1024 * 1024]);
		server.downloadPause = 300;
		FileListActivity main = signIn();
		tap(main, "data");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof ProgressDialog && d.isShowing() && ((ProgressDialog) d).getProgress() > 0;
			}
		});
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		final File file = new File(Environment.getExternalStorageDirectory(), "SurDocDownLoads/data.bin");
		// The partly downloaded file already exists while progress is above 0, and cancelling must
		// delete it.
		assertTrue(file.exists());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !file.exists();
			}
		});
		Host.settle();
		// The dialog is closed, and no newer dialog has appeared after the cancel.
		assertTrue(!progress.isShowing() && ShadowDialog.getLatestDialog() == progress);
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
	}

	@Test
	public void aReceivedDocumentIsAddedToMyDocuments() throws Exception {
		account.addDocument(account.received.id, "invoice", ".txt", "to pay".getBytes("UTF-8"));
		FileListActivity main = signIn();
		tap(main, "Received");
		FileListActivity received = (FileListActivity) waitForNext();
		waitForList(received, "invoice");
		longPress(received, "invoice", "Add to my documents");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The copy in the root is named with its extension, "invoice.txt".
				return account.documentNamed(account.root.id, "invoice.txt") != null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.app().getString(R.string.dmv_add_complete).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aReceivedImageIsAddedThenPreviewed() throws Exception {
		Document photo = account.addDocument(account.received.id, "photo", ".jpg", new byte[] { 1, 2, 3 });
		FileListActivity main = signIn();
		tap(main, "Received");
		FileListActivity received = (FileListActivity) waitForNext();
		waitForList(received, "photo");
		longPress(received, "photo", "Add to my documents");
		Activity viewer = waitForNext();
		assertTrue(viewer instanceof FileViewerActivity);
		// The viewer gets the received document's id, not the id of the copy.
		assertEquals(photo.id, viewer.getIntent().getStringExtra("DOC_ID"));
		assertTrue(account.documentNamed(account.root.id, "photo.jpg") != null);
	}

	@Test
	public void aServerErrorShowsItsDialog() throws Exception {
		final FileListActivity main = signIn();
		// notes is removed on the server only, so the list still shows it and the rename fails on
		// the server.
		account.removeDocument(notes.id);
		longPress(main, "notes", "Rename");
		answer("minutes");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && Host.texts(main).contains(Host.app().getString(R.string.error_message_rename_file));
			}
		});
	}

	private static Activity waitForNext() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		});
		// Host.follow() is called only after an activity has actually been started within 10000
		// ms.
		return Host.follow();
	}
}
