/*
 * Drives the app's automatic backup, background folder refresh and language-driven push tags end
 * to end against the StandInServer that Host.prepare() returns. Each test picks Wi-Fi or mobile
 * with network(), writes files into the shadowed external storage with write(), then signs in
 * through the login screen with signIn(), which starts the backup. It then polls with Host.waitFor
 * until sent() finds a file's exact bytes under the expected remote folder, or until finished()
 * returns the finish notification's text. The server and account are rebuilt before every test,
 * while write()'s static clock keeps rising across tests.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.push.LanguageChangeReceiver;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.start.Host;
import com.jd.surdoc.sync.BackupDetailActivity;
import com.jd.surdoc.sync.SyncFileConfig;
import com.jd.util.NotificationUtil;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Account;
import standin.Document;
import standin.Folder;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Automatic backup, background refresh, push tags. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * Slash-joined remote paths that sent() walks one part at a time from the account root: camera
	 * files are expected under GENERATED, all other files under BACKUP.
	 */
	private static final String GENERATED = SyncFileConfig.REMOTE_ROOT_FOLDER + "/" + SyncFileConfig.REMOTE_FOLDER_NAME_GENERATED;
	private static final String BACKUP = SyncFileConfig.REMOTE_ROOT_FOLDER + "/" + SyncFileConfig.REMOTE_FOLDER_NAME_BACKUP;
	private StandInServer server;
	private Account account;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		// The server from Host.prepare() is reset so that every test starts from the same server
		// state before its account is added.
		server.reset();
		account = server.addAccount("bea@example.com", "secret12");
		// Storage is marked mounted before any file is written or the backup starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as on a device, DCIM and the other public folders lie in the storage the backup walks
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// A sticky broadcast at level 80 of scale 100, so any later registration for
		// ACTION_BATTERY_CHANGED gets this intent back and sees the device 80 % charged.
		Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	@Test
	public void backupOnWifiSendsPhotosAndFilesAndReportsThem() throws Exception {
		network(true);
		// camera files are named by their time; the video is over 5 MB, so it goes up in blocks
		final File photo = write(Environment.DIRECTORY_DCIM + "/Camera/p1.jpg", 3000);
		final File video = write(Environment.DIRECTORY_DCIM + "/Camera/v1.mp4", 5300000);
		final File notes = write(Environment.DIRECTORY_DOWNLOADS + "/notes.txt", 100);
		signIn();
		// All three must arrive, with matching bytes, within 60000 ms; the test fails on timeout.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(GENERATED, photo) && sent(GENERATED, video) && sent(BACKUP, notes);
			}
		}, 60000));

		// the finish notification opens the details with the counts
		final NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(NotificationUtil.FINISH_BACKUP_NOTIFICATION_ID);
				// Both camera files count together as "2 photos and videos", and notes.txt is the
				// "1 other files".
				return n != null && n.tickerText.toString().contains("2 photos and videos")
						&& n.tickerText.toString().contains("1 other files");
			}
		}, 20000));
		Notification n = shadowOf(nm).getNotification(NotificationUtil.FINISH_BACKUP_NOTIFICATION_ID);
		// The notification's PendingIntent is opened as the user would open it; the detail screen
		// then splits the camera count into 1 photo and 1 video.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Activity detail = Host.start(open);
		assertTrue(detail instanceof BackupDetailActivity);
		String texts = Host.texts(detail).toString();
		assertTrue(texts, texts.contains("1 photos") && texts.contains("1 videos") && texts.contains("1 other files"));
	}

	@Test
	public void aBigFileResumesAfterABreakInItsBlockUpload() throws Exception {
		network(true);
		final File video = write(Environment.DIRECTORY_DCIM + "/Camera/v2.mp4", 5400000);
		// The server breaks the block upload after 1000000 bytes; the check for 0 further down
		// shows that the server actually reached that break.
		server.bigUploadBreaksAfter = 1000000;
		// the resume answers carry a field more, which the app passes over
		server.resumeAnswersReceived = true;
		signIn();
		// the refused block upload leads to get_offset and a second block upload
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(GENERATED, video);
			}
		}, 60000));
		assertEquals(0, server.bigUploadBreaksAfter);
		// the backup ends with no upload error
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return finished() != null;
			}
		}, 30000));
		// No broadcast sent during the whole test may carry the password-error action.
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			assertFalse("com.jd.surdoc.upload.error_password".equals(i.getAction()));
		}
	}

	@Test
	public void filesThatCannotGoUpNeitherHoldUpNorCountInTheBackup() throws Exception {
		network(true);
		write(Environment.DIRECTORY_DCIM + "/Camera/p3.jpg", 2000);
		write(Environment.DIRECTORY_DCIM + "/Camera/v3.mp4", 5300000);
		final File one = write(Environment.DIRECTORY_DOWNLOADS + "/one.txt", 100);
		final File two = write(Environment.DIRECTORY_DOWNLOADS + "/two.txt", 200);
		// the video's block upload breaks and the server loses it, so its resume finds no offset
		server.bigUploadBreaksAfter = 1000000;
		server.bigUploadBreakLosesIt = true;
		signIn();
		// the walk has seen both texts; the second is deleted while the first goes up
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(BACKUP, one) || sent(BACKUP, two);
			}
		}, 60000));
		// Whichever text has not arrived yet is deleted, so it can never be sent and must not be
		// counted.
		assertTrue((sent(BACKUP, one) ? two : one).delete());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the photo counts, because the lost video cannot resume, and only the one
				// text that went up counts, so both counts are 1.
				return finished() != null && finished().contains("1 photos and videos") && finished().contains("1 other files");
			}
		}, 60000));
	}

	@Test
	public void newCameraFileIsPickedUpByTheMonitor() throws Exception {
		network(true);
		// The camera folder exists before sign-in, so it is already there when the app starts
		// looking at it.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
		signIn();
		pause();
		// a complete file moved in, as a camera app does
		final File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.jpg");
		// The file is written at the storage root and then renamed into the camera folder, so it
		// appears there complete in a single step.
		assertTrue(write("shot.tmp", 2000).renameTo(shot));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(GENERATED, shot);
			}
		}, 30000));
	}

	@Test
	public void wifiOnlyOnAMobileNetworkSendsNothing() throws Exception {
		network(false);
		write(Environment.DIRECTORY_DCIM + "/Camera/p2.jpg", 1000);
		signIn();
		// The condition is never true, so this only lets the app run for 3000 ms before the
		// checks.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 3000);
		assertTrue(account.documentsBelow(account.root.id).isEmpty());
		// The controller itself must also report that the sync conditions fail on a mobile
		// network.
		assertFalse(ServiceContainer.getInstance().getFileSyncController(Host.app()).checkSyncConditions());
	}

	@Test
	public void backgroundRefreshBringsAServerFolderIntoTheLocalStore() throws Exception {
		network(true);
		signIn();
		final Folder added = account.addFolder(account.root.id, "Added later");
		// ConfigService, started with the app, answers the Wi-Fi broadcast with the background sync
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.follow();
		final DMVDAO dao = new DMVDAO(Host.app());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.queryFolderByDirId(added.id) != null;
			}
		}, 20000));
		assertEquals("Added later", dao.queryFolderByDirId(added.id).getDirName());

		// once that refresh is through, its document list breaks off after the first entry: the next
		// refresh fetches the rest
		pause();
		account.addDocument(added.id, "one", ".txt", new byte[1]);
		account.addDocument(added.id, "two", ".txt", new byte[2]);
		refreshCutThenAgain("protect/getDocstoJSON.do");
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one row: the second refresh must bring in the missing document without
				// storing it twice.
				return dao.queryFileByFolderIdFileName(added.id, "two", ".txt").size() == 1;
			}
		}, 20000));
	}

	@Test
	public void folderAddedWhileTheRefreshRunsIsStoredByItsLastStep() throws Exception {
		network(true);
		signIn();
		final Folder[] added = new Folder[1];
		// added after the leaf list was answered, so only UpdateDirTask's list names it
		server.afterLeafList = new Runnable() {
			public void run() {
				added[0] = account.addFolder(account.root.id, "Added meanwhile");
			}
		};
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.follow();
		final DMVDAO dao = new DMVDAO(Host.app());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return added[0] != null && dao.queryFolderByDirId(added[0].id) != null;
			}
		}, 20000));
		assertEquals("Added meanwhile", dao.queryFolderByDirId(added[0].id).getDirName());

		// the next one, whose last step's list breaks off, is brought in by the refresh after
		final Folder[] then = new Folder[1];
		server.afterLeafList = new Runnable() {
			public void run() {
				then[0] = account.addFolder(account.root.id, "Added then");
			}
		};
		refreshCutThenAgain("protect/getNeedUpdateDirList.do");
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.queryFolderByDirId(then[0].id) != null;
			}
		}, 20000));
	}

	/** A refresh whose answer of that path breaks off after its first entry, then another refresh. */
	private void refreshCutThenAgain(String path) throws Exception {
		// On the first pass the wait ends once the server has served the cut answer and cleared
		// the field. On the second pass the field is already null, so that wait returns at once
		// and the pause alone gives that refresh time to finish.
		server.cutNextAnswerOf = path;
		for (int i = 0; i < 2; i++) {
			Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Host.follow();
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return server.cutNextAnswerOf == null;
				}
			}, 20000));
			pause();
		}
	}

	private static void pause() throws Exception {
		// The condition never holds, so this always waits the full 1500 ms and ignores the result.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1500);
	}

	@Test
	public void languageChangeSetsThePushTags() {
		Locale.setDefault(Locale.CHINA);
		new LanguageChangeReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Each change leaves exactly one tag, so the earlier tag is replaced rather than added to.
		assertEquals(Arrays.asList("zh"), PushManager.getTags());
		Locale.setDefault(Locale.US);
		new LanguageChangeReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals(Arrays.asList("en"), PushManager.getTags());
	}

	/** the file is a document of the folder, with its bytes; camera files under their time as name */
	private boolean sent(String path, File file) throws Exception {
		Folder f = account.root;
		for (String part : path.split("/")) {
			// Once a part is missing, f stays null for the rest of the walk.
			f = f == null ? null : account.folderNamed(f.id, part);
		}
		// A camera file's name is its lastModified time formatted as "yyyy-MM-dd HH.mm.ss"
		// followed by the extension from its last dot, for example "v1.mp4" becomes that time plus
		// ".mp4".
		String name = path.equals(GENERATED) ? StringUtil.date2Str(file.lastModified(), "yyyy-MM-dd HH.mm.ss")
				+ file.getName().substring(file.getName().lastIndexOf('.')) : file.getName();
		Document d = f == null ? null : account.documentNamed(f.id, name);
		// Finding the name is not enough: the stored bytes must equal the local file's.
		return d != null && Arrays.equals(d.bytes, Files.readAllBytes(file.toPath()));
	}

	/** the finish notification's text, or null */
	private static String finished() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotificationUtil.FINISH_BACKUP_NOTIFICATION_ID);
		return n == null ? null : n.tickerText.toString();
	}

	/**
	 * Shared clock for file times; each write() moves it on by 60000 ms before use, so every file
	 * gets its own minute and camera names built from those times never collide, even across
	 * tests.
	 */
	private static long time = 1400000000000L;

	private static File write(String path, int size) throws Exception {
		byte[] bytes = new byte[size];
		// The generator is seeded with the size, so the content is repeatable, and two files of
		// the same size get identical bytes.
		new Random(size).nextBytes(bytes);
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		file.setLastModified(time += 60000);
		return file;
	}

	private static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set, with exactly one of them CONNECTED, so the app sees either
		// Wi-Fi only or mobile only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, wifi ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED));
	}

	/** Signs in through the login screen, then opens the first page, which starts the backup's service. */
	private void signIn() throws Exception {
		// First-start state is cleared before launch, so the activity followed next is the login
		// screen whose fields are filled below.
		ServiceContainer.getInstance().getAppStateService().destroyFirstStart(Host.app());
		Host.launch();
		Activity login = Host.follow();
		((EditText) login.findViewById(R.id.login_username)).setText("bea@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("secret12");
		login.findViewById(R.id.login_signin).performClick();
		// The sign-in must start the next activity within 10000 ms; the two follows that come
		// after open it and then the first page.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		}, 10000));
		assertNotNull(Host.follow());
		Host.follow();
	}
}
