/*
 * Shows one cloud folder, its folders first and then its files, and drives every action on it
 * through the DMVController from ServiceContainer. Each action goes to the controller with this
 * activity's Handler. The controller answers with messages whose arg1 picks a dialog, a list
 * refresh or the next screen. A tapped subfolder opens as a new FileListActivity once
 * MSG_GO_COMPLETE arrives, so the back stack follows the path. Every instance registers with
 * SurdocApplication, which lets goRoot finish them all. The root, opened with
 * BUNDLE_KEY_FIRST_PAGE, also fetches its page, starts the backup service and opens a parked
 * share.
 */
package com.jd.surdoc.dmv.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jd.hardware.FileMonitorService;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.SurdocApplication;
import com.jd.surdoc.dmv.DMVController;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.ShareInfo;
import com.jd.surdoc.dmv.dao.Sort;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.util.SurdocLog;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

/**
 * The main window: the folders, then the files, of one cloud folder.
 */
public class FileListActivity extends BaseActivity {
	private static final String TAG = "FileListActivity";
	/**
	 * Ids for showDialog and onCreateDialog. These dialogs are removed rather than dismissed, so
	 * the next show builds them again with fresh contents.
	 */
	private static final int DIALOG_WAIT = 1;
	private static final int DIALOG_ERROR = 2;
	private static final int DIALOG_DOWNLOAD = 3;

	/**
	 * Option menu ids. MENU_UPLOAD and MENU_UPLOAD_LIST both open LocalFileListActivity and differ
	 * only in the upload-list flag.
	 */
	private static final int MENU_REFRESH = 1;
	private static final int MENU_NEW_FOLDER = 2;
	private static final int MENU_UPLOAD = 3;
	private static final int MENU_UPLOAD_LIST = 4;
	private static final int MENU_SORT_TITLE = 5;
	private static final int MENU_SORT_TIME = 6;
	private static final int MENU_SORT_PAGES = 7;
	private static final int MENU_SETTINGS = 8;
	private static final int MENU_EMPTY_FOLDER = 9;

	private static final int ITEM_RENAME = 1;
	private static final int ITEM_DELETE = 2;
	private static final int ITEM_SHARE = 3;
	private static final int ITEM_ADD = 4;
	private static final int ITEM_EMPTY = 5;
	/**
	 * ITEM_LABELS is indexed by the ITEM_ values, so slot 0 holds a filler 0, and a new action
	 * needs its label at the matching index.
	 */
	private static final int[] ITEM_LABELS = { 0, R.string.dmv_rename, R.string.dmv_delete, R.string.dmv_share_link,
			R.string.dmv_add_to_mine, R.string.dmv_empty_folder };

	/**
	 * The folder shown, taken from the BUNDLE_KEY_FOLDER extra. It must be present, because
	 * onCreate dereferences it at once.
	 */
	public FolderInfo currnetFolder;
	/**
	 * The folder tapped last. It is kept until MSG_GO_COMPLETE arrives, so the new screen opens on
	 * it.
	 */
	private FolderInfo nextFolder;
	private DMVController controller;
	private FileListAdapter adapter;
	private Handler handler;
	private Sort sort = new Sort();
	/**
	 * The last error from MSG_SHOW_ERROR, read when onCreateDialog builds DIALOG_ERROR.
	 */
	private SurdocException exception;
	/**
	 * The download dialog built in onCreateDialog; the title and progress messages write into it.
	 */
	private ProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		currnetFolder = (FolderInfo) getIntent().getSerializableExtra("BUNDLE_KEY_FOLDER");
		((SurdocApplication) getApplication()).addActivity(this);
		controller = ServiceContainer.getInstance().getDMVController(this);
		controller.updatePath(currnetFolder);
		handler = generateHandler();

		getSupportActionBar().setLogo(R.drawable.icon_72);
		getSupportActionBar().setTitle(getFolderName(currnetFolder));
		// Up is offered everywhere except the root, which is marked by allParentid "1", the same
		// value goRoot gives the root it builds.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!"1".equals(currnetFolder.getAllParentid()));

		ListView listView = (ListView) findViewById(R.id.file_list_view);
		// The adapter starts empty, and refreshList fills it from the controller's data.
		adapter = new FileListAdapter(this, new ArrayList<FileInfo>(), new ArrayList<FolderInfo>(), handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// A tapped folder shows the wait dialog while the controller fetches its page, and
				// the new screen opens only at MSG_GO_COMPLETE. A tapped file goes to the
				// controller's browseFile.
				if (item instanceof FolderInfo) {
					nextFolder = (FolderInfo) item;
					showDialog(DIALOG_WAIT);
					controller.fetchNextPage(nextFolder, handler, false);
				} else {
					controller.browseFile((FileInfo) item, handler);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showItemOptions(adapter.getItem(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		// Draws what the controller already holds for the folder at once; data fetched later is
		// drawn through refreshList from the handler.
		refreshList();
		// goRoot sets BUNDLE_KEY_FIRST_PAGE on the root it opens, so the fetch, the service start
		// and the share check run only for such a root.
		if (getIntent().getBooleanExtra("BUNDLE_KEY_FIRST_PAGE", false)) {
			controller.fetchCurrentPage(currnetFolder, handler);
			// Starting a running service delivers only another start command, so beginSync runs
			// again and no second service is created.
			startService(new Intent(this, FileMonitorService.class));
			if (ServiceContainer.getInstance().getAppStateService().getShareFlag(this)) {
				startActivity(LocalFileListActivity.takeParkedShare(this));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// goHome() takes the root list out of the application's list; back in front, it is listed again, once
		((SurdocApplication) getApplication()).removeActivity(this);
		((SurdocApplication) getApplication()).addActivity(this);
		controller.reOpenFile(handler);
	}

	/** The activity leaves the application's list as it finishes, as ActivityStack expects. */
	@Override
	public void finish() {
		((SurdocApplication) getApplication()).removeActivity(this);
		super.finish();
	}

	private String getFolderName(FolderInfo folder) {
		// A folder with a string resource id, such as the root built by goRoot, shows that
		// localized name; any other folder shows its dirName.
		return folder.getDirNameId() > 0 ? getString(folder.getDirNameId()) : folder.getDirName();
	}

	private boolean isReceivedFolder() {
		// Compares the shown folder's id with the stored received-folder id; inside that folder
		// the document menu offers only the add action.
		return currnetFolder.getDirId().equals(ServiceContainer.getInstance().getAppStateService()
				.getReceivedDirId(this));
	}

	private void refreshList() {
		// Folders and files are read again with the current sort, so sortBy only has to change
		// sort and call this.
		adapter.setFolderInfoData(controller.getCurrentPageFolder(currnetFolder, sort));
		adapter.setFileInfoData(controller.getCurrentPageFile(currnetFolder, sort));
		adapter.notifyDataSetChanged();
	}

	private Handler generateHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive while the activity is finishing are dropped, so no dialog
				// is shown on a closing window.
				if (isFinishing()) {
					return;
				}
				// arg1 carries the kind of message; arg2 is read only for download progress.
				switch (msg.arg1) {
				case DMVController.MSG_SHOW_WAIT:
					showDialog(DIALOG_WAIT);
					break;
				case DMVController.MSG_FETCHED_FILES:
				case DMVController.MSG_FETCHED_ALL:
					removeDialog(DIALOG_WAIT);
					refreshList();
					break;
				case DMVController.MSG_DISMISS_WAIT:
				case DMVController.MSG_REMOVE_WAIT:
				case DMVController.MSG_DISMISS_RETRIEVING:
					removeDialog(DIALOG_WAIT);
					break;
				case DMVController.MSG_SHOW_ERROR:
					removeDialog(DIALOG_WAIT);
					// The error travels as a Serializable in the message data under
					// BUNDLE_DATA_ERROR.
					exception = (SurdocException) msg.getData().getSerializable(DMVController.BUNDLE_DATA_ERROR);
					// Removing before showing makes onCreateDialog build the dialog again with the
					// new exception; a plain show would reuse the old title and text.
					removeDialog(DIALOG_ERROR);
					showDialog(DIALOG_ERROR);
					break;
				case DMVController.MSG_GO_COMPLETE:
					removeDialog(DIALOG_WAIT);
					// The subfolder opens as a new screen on top of this one, with nextFolder
					// taken from the tap.
					Intent i = new Intent(FileListActivity.this, FileListActivity.class);
					i.putExtra("BUNDLE_KEY_FOLDER", nextFolder);
					startActivity(i);
					break;
				case DMVController.MSG_GETTED_SHARE_INFO:
					ShareInfo info = (ShareInfo) msg.getData().getSerializable(DMVController.BUNDLE_DATA_SHARE_INFO);
					Intent share = new Intent(FileListActivity.this, CopyShareLinkActivity.class);
					// Only the first document's docUrl is used, since ITEM_SHARE asks for the link
					// of a single document.
					share.putExtra("share_link", info.getDocs().get(0).get("docUrl"));
					startActivity(share);
					break;
				case DMVController.MSG_DOWNLOAD:
					removeDialog(DIALOG_WAIT);
					// showDialog builds downloadDialog through onCreateDialog before the title is
					// set on it.
					showDialog(DIALOG_DOWNLOAD);
					downloadDialog.setTitle(msg.getData().getString("name"));
					break;
				case DMVController.MSG_DOWNLOAD_UPDATE:
					// arg2 is the percentage, matching setMax(100) in onCreateDialog; nothing is
					// drawn before the first download dialog exists.
					if (downloadDialog != null) {
						downloadDialog.setProgress(msg.arg2);
					}
					break;
				case DMVController.MSG_DISMISS_DOWNLOAD:
					removeDialog(DIALOG_DOWNLOAD);
					break;
				case DMVController.MSG_ADD_COMPLETE:
				case DMVController.MSG_SHARE_ADD_COMPLETE:
					removeDialog(DIALOG_WAIT);
					Toast.makeText(FileListActivity.this, R.string.dmv_add_complete, Toast.LENGTH_SHORT).show();
					break;
				case DMVController.MSG_ADD_ERROR:
				case DMVController.MSG_ADD_ERROR2:
					removeDialog(DIALOG_WAIT);
					Toast.makeText(FileListActivity.this, R.string.dmv_add_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_WAIT) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			return pd;
		} else if (id == DIALOG_ERROR) {
			// Without a stored exception, one with code 0 provides the title and the message.
			if (exception == null) {
				exception = new SurdocException(0);
			}
			// The title and the message come from the exception, and the ErrorDialog theme is
			// applied through a ContextThemeWrapper.
			AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorDialog))
					.setTitle(exception.getErrorName())
					.setMessage(exception.getErrorMsgId())
					.setPositiveButton(R.string.Close, null).create();
			dialog.setIcon(R.drawable.ic_dialog_alert);
			return dialog;
		} else if (id == DIALOG_DOWNLOAD) {
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMax(100);
			downloadDialog.setCancelable(false);
			// The dialog cannot be cancelled, so this button is the only way out; it asks the
			// controller to stop.
			downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							controller.cancel();
						}
					});
			return downloadDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item gets a fixed id that onOptionsItemSelected switches on, and android.R.id.home
		// there is the up arrow.
		menu.add(0, MENU_REFRESH, 0, R.string.dmv_refresh);
		menu.add(0, MENU_NEW_FOLDER, 0, R.string.dmv_new_folder);
		menu.add(0, MENU_UPLOAD, 0, R.string.upload);
		menu.add(0, MENU_UPLOAD_LIST, 0, R.string.dmv_upload_list);
		menu.add(0, MENU_SORT_TITLE, 0, R.string.dmv_sort_title);
		menu.add(0, MENU_SORT_TIME, 0, R.string.dmv_sort_time);
		menu.add(0, MENU_SORT_PAGES, 0, R.string.dmv_sort_pages);
		menu.add(0, MENU_EMPTY_FOLDER, 0, R.string.dmv_empty_folder);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goRoot();
			break;
		case MENU_REFRESH:
			// Refresh asks the controller for everything under the folder, and the redraw comes
			// back through the handler.
			controller.fetchAll(handler, currnetFolder);
			break;
		case MENU_NEW_FOLDER:
			askName(R.string.dmv_new_folder, "", new NameListener() {
				public void onName(String name) {
					controller.createFolder(currnetFolder.getDirId(), name, handler);
				}
			});
			break;
		case MENU_UPLOAD:
		case MENU_UPLOAD_LIST:
			Intent i = new Intent(this, LocalFileListActivity.class);
			i.putExtra("BUNDLE_KEY_FOLDER", currnetFolder);
			// Only MENU_UPLOAD_LIST sets the flag to true.
			i.putExtra("BUNDLE_KEY_SHOW_UPLOAD_LIST", item.getItemId() == MENU_UPLOAD_LIST);
			startActivity(i);
			break;
		case MENU_SORT_TITLE:
			sortBy(Sort.SortType.TITLE);
			break;
		case MENU_SORT_TIME:
			sortBy(Sort.SortType.MODIFY_TIME);
			break;
		case MENU_SORT_PAGES:
			sortBy(Sort.SortType.PAGES);
			break;
		case MENU_EMPTY_FOLDER:
			confirm(R.string.dmv_empty_folder_confirm, new Runnable() {
				public void run() {
					// Emptying passes the shown folder's allParentid together with its id.
					controller.cleanupFolder(currnetFolder.getDirId(), currnetFolder.getAllParentid(), handler);
				}
			});
			break;
		case MENU_SETTINGS:
			controller.gotoSettings();
			break;
		}
		// super is called for every item, handled or not, and its return value becomes the result.
		return super.onOptionsItemSelected(item);
	}

	private void sortBy(Sort.SortType type) {
		// The sort belongs to this screen only, since each FileListActivity starts with a new
		// Sort.
		sort.setType(type);
		refreshList();
	}

	/**
	 * Up returns to the root list: the application finishes the open folders; when the root list is
	 * no longer there, it is opened again.
	 */
	private void goRoot() {
		if (((SurdocApplication) getApplication()).goHome()) {
			// The rebuilt root takes its id and modify time from the stored app state, allParentid
			// "1" so no up arrow shows, and the localized root name; BUNDLE_KEY_FIRST_PAGE makes
			// it fetch again.
			FolderInfo root = new FolderInfo();
			root.setDirId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
			root.setTmodifyTime(ServiceContainer.getInstance().getAppStateService().getRootDirMTime(this));
			root.setAllParentid("1");
			root.setDirNameId(R.string.dmv_root_folder_name);
			Intent i = new Intent(this, FileListActivity.class);
			i.putExtra("BUNDLE_KEY_FOLDER", root);
			i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
			startActivity(i);
		}
		// The controller's path is cleared whether or not a new root was opened, and this screen
		// finishes in both cases.
		controller.clearPath();
		finish();
	}

	/**
	 * A long press offers what can be done with the item: rename, delete and empty for a folder;
	 * rename, delete and the share link for a document; add to my documents in the received folder.
	 */
	private void showItemOptions(Object item) {
		// actions lists ITEM_ values in menu order, and the tapped row picks one; for example, row
		// 1 of a folder's menu is ITEM_DELETE.
		final int[] actions;
		if (item instanceof FolderInfo) {
			actions = new int[] { ITEM_RENAME, ITEM_DELETE, ITEM_EMPTY };
		} else if (isReceivedFolder()) {
			actions = new int[] { ITEM_ADD };
		} else {
			actions = new int[] { ITEM_RENAME, ITEM_DELETE, ITEM_SHARE };
		}
		String[] labels = new String[actions.length];
		for (int i = 0; i < actions.length; i++) {
			// Labels come from ITEM_LABELS by action value; for example, ITEM_SHARE, which is 3,
			// gives R.string.dmv_share_link.
			labels[i] = getString(ITEM_LABELS[actions[i]]);
		}
		final Object selected = item;
		new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onItemAction(selected, actions[which]);
			}
		}).show();
	}

	private void onItemAction(Object item, int action) {
		SurdocLog.i(TAG, "item action " + action);
		// Folders and documents get separate switches, because the same action value calls
		// different controller methods on a dirId or a docId.
		if (item instanceof FolderInfo) {
			final FolderInfo folder = (FolderInfo) item;
			switch (action) {
			case ITEM_RENAME:
				askName(R.string.dmv_rename, folder.getDirName(), new NameListener() {
					public void onName(String name) {
						controller.renameFolder(folder.getDirId(), name, handler);
					}
				});
				break;
			case ITEM_DELETE:
				confirm(R.string.dmv_delete_confirm, new Runnable() {
					public void run() {
						controller.deleteFolder(folder.getDirId(), handler);
					}
				});
				break;
			case ITEM_EMPTY:
				confirm(R.string.dmv_empty_folder_confirm, new Runnable() {
					public void run() {
						controller.cleanupFolder(folder.getDirId(), folder.getAllParentid(), handler);
					}
				});
				break;
			}
			return;
		}
		final FileInfo file = (FileInfo) item;
		switch (action) {
		case ITEM_RENAME:
			askName(R.string.dmv_rename, file.getDocName(), new NameListener() {
				public void onName(String name) {
					controller.renameFile(file.getDocId(), name, handler);
				}
			});
			break;
		case ITEM_DELETE:
			confirm(R.string.dmv_delete_confirm, new Runnable() {
				public void run() {
					controller.deleteFile(file.getDocId(), handler);
				}
			});
			break;
		case ITEM_SHARE:
			controller.getShareUrl(file.getDocId(), handler);
			break;
		case ITEM_ADD:
			// The extension is reduced to the form MimeTypeMap expects, without dots and in lower
			// case; for example, ".JPG" gives "jpg" and image/jpeg. A null extension becomes empty
			// and finds no type.
			String ext = file.getSrcExtension() == null ? "" : file.getSrcExtension().replace(".", "").toLowerCase();
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			// Only a known image/ type goes to browseAddImage; unknown and other types go to
			// browseAddFile.
			if (mime != null && mime.startsWith("image/")) {
				controller.browseAddImage(file, handler);
			} else {
				controller.browseAddFile(file, handler);
			}
			break;
		}
	}

	private interface NameListener {
		void onName(String name);
	}

	private void askName(int title, String name, final NameListener listener) {
		final EditText input = new EditText(this);
		input.setText(name);
		new AlertDialog.Builder(this).setTitle(title).setView(input)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed, and an empty name is ignored, so a blank entry
						// closes the dialog without calling the listener.
						String text = input.getText().toString().trim();
						if (text.length() > 0) {
							listener.onName(text);
						}
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	private void confirm(int message, final Runnable action) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The action runs only on Yes; No and dismissing the dialog do nothing.
						action.run();
					}
				}).setNegativeButton(R.string.No, null).show();
	}
}
