/*
 * Connects the document-browsing screens, the remote document service and the local folder and
 * file cache in DMVDAO. Each public operation fills a parameters object and sends it through the
 * shared HTTP handler with a CallBack listener. Successful results are written into the cache, and
 * progress and outcome go to the caller's Handler as Messages whose arg1 holds one of the MSG_
 * codes. Folder listings are streamed with a JsonReader and then chained into a file listing for
 * the same directory, so files are requested only after the folders are stored. The controller
 * also keeps a breadcrumb of visited folders, the most recent cancellable request, and a
 * downloaded file waiting until the app is in front again.
 */
package com.jd.surdoc.dmv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.beans.ShareInfo;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.dmv.dao.Sort;
import com.jd.surdoc.dmv.services.AddFileSvgRequest;
import com.jd.surdoc.dmv.services.AddImageSvgRequest;
import com.jd.surdoc.dmv.services.AddSvgParameters;
import com.jd.surdoc.dmv.services.AddSvgResult;
import com.jd.surdoc.dmv.services.CheckPrintDocParameters;
import com.jd.surdoc.dmv.services.CheckPrintDocRequest;
import com.jd.surdoc.dmv.services.ClearFolderParameters;
import com.jd.surdoc.dmv.services.ClearFolderRequest;
import com.jd.surdoc.dmv.services.CreateFolderParameters;
import com.jd.surdoc.dmv.services.CreateFolderRequest;
import com.jd.surdoc.dmv.services.DMVException;
import com.jd.surdoc.dmv.services.DelFileParameters;
import com.jd.surdoc.dmv.services.DelFileRequest;
import com.jd.surdoc.dmv.services.DelFolderParameters;
import com.jd.surdoc.dmv.services.DelFolderRequest;
import com.jd.surdoc.dmv.services.FetchFileParameters;
import com.jd.surdoc.dmv.services.FetchFileRequest;
import com.jd.surdoc.dmv.services.FetchFolderParameters;
import com.jd.surdoc.dmv.services.FetchFolderRequest;
import com.jd.surdoc.dmv.services.RenameFileParameters;
import com.jd.surdoc.dmv.services.RenameFileRequest;
import com.jd.surdoc.dmv.services.RenameFolderParameters;
import com.jd.surdoc.dmv.services.RenameFolderRequest;
import com.jd.surdoc.dmv.services.ShareInfoParameters;
import com.jd.surdoc.dmv.services.ShareInfoRequest;
import com.jd.surdoc.dmv.ui.FileViewerActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.DownloadAsyncTask;
import com.jd.surdoc.services.http.DownloadListener;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.SettingsActivity;
import com.jd.surdoc.sync.background.BackgroundSyncService;
import com.jd.util.FileUtil;
import com.jd.util.JsonUtil;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds state shared by all operations: the DAO, the latest RequestControl used by cancel(), the
 * breadcrumb list and a pending downloaded file. Most UI effects are not performed here; they are
 * sent as Messages, or posted Runnables, to the Handler each caller passes in.
 */
public class DMVController {

	public static final String TAG = "DMVController";

	/**
	 * Codes travel in Message.arg1, not in what, so a receiving Handler must switch on arg1. Some
	 * of these messages carry extras in a Bundle under the keys declared below.
	 */
	public static final int MSG_FETCHED_FILES = 1000;
	public static final int MSG_SHOW_FILE_CONTEXT_MENU = 1001;
	public static final int MSG_GETTED_SHARE_INFO = 1002;
	public static final int MSG_SHOW_WAIT = 1003;
	public static final int MSG_REMOVE_WAIT = 1004;
	public static final int MSG_DISMISS_WAIT = 1005;
	public static final int MSG_SHOW_ERROR = 1006;
	public static final int MSG_SHOW_UPGRADE_CONFIRM = 1007;
	public static final int MSG_FETCHED_ALL = 1008;
	public static final int MSG_DISMISS_RETRIEVING = 1009;
	public static final int MSG_GO_COMPLETE = 1010;
	public static final int MSG_ADD_COMPLETE = 1011;
	public static final int MSG_ADD_ERROR = 1012;
	public static final int MSG_ADD_ERROR2 = 1015;
	public static final int MSG_SHARE_ADD_COMPLETE = 1013;
	public static final int MSG_ADD_TOAST = 1014;
	/**
	 * MSG_DOWNLOAD carries "name" and "ext" string extras, and MSG_DOWNLOAD_UPDATE carries a 0-100
	 * percentage in arg2.
	 */
	public static final int MSG_DOWNLOAD = 1016;
	public static final int MSG_DISMISS_DOWNLOAD = 1017;
	public static final int MSG_DOWNLOAD_UPDATE = 1018;
	
	
	public static final String BUNDLE_DATA_ITEM_LOCATION = "BUNDLE_DATA_ITEM_LOCATION";
	public static final String BUNDLE_DATA_SHARE_INFO = "BUNDLE_DATA_SHARE_INFO";
	/**
	 * The stored key string differs from the constant's name, so receivers must read it through
	 * the constant. In the shown code the value stored under it is always a SurdocException.
	 */
	public static final String BUNDLE_DATA_ERROR = "BUNDLE_DATA_ERROR_TITLE";
	public static final String BUNDLE_DATA_ERROR_MESSAGE = "BUNDLE_DATA_ERROR_MESSAGE";
	public static final String BUNDLE_DATA_LIST_INDEX = "BUNDLE_DATA_LIST_INDEX";
	/**
	 * Used for system services, resources and starting activities. gotoSettings_2 additionally
	 * requires it to be an Activity.
	 */
	private Context context;

	private DMVDAO dmvDAO;
	/**
	 * Handle used by cancel(). It is overwritten by CallBack.onRequestGetControl for every HTTP
	 * request and by the download wrapper in downloadFile, so only the most recent one can be
	 * cancelled.
	 */
	private RequestControl control;
	/**
	 * Breadcrumb of visited folders, ordered from the outermost to the current one. updatePath
	 * maintains it, and getCurrentPath and getCurrentDirId read it.
	 */
	private LinkedList<FolderInfo> folderList = new LinkedList<FolderInfo>();
	boolean isAllFoldersFetched = false;
	boolean isAllFilesFetched = false;
	/**
	 * Starts as false, so startBackgroundSync does nothing until setBackgroundSyncEnabled(true)
	 * has been called.
	 */
	private boolean backgroundSyncEnabled = false;
	/**
	 * Download that finished while another app's activity was on top. reOpenFile opens it later
	 * and resets this field to null.
	 */
	private File downloadFile = null;
	
	
	/**
	 * Each controller opens its own DMVDAO. The caller owns that connection and must call
	 * destroy() when the controller is no longer used.
	 */
	public DMVController(Context context) {
		this.context = context;
		if (dmvDAO != null)
			dmvDAO.closeDB();
		dmvDAO = new DMVDAO(context);
	}

	/**
	 * Request callbacks that are still pending keep calling into this same DAO. Call destroy only
	 * after outstanding requests have finished or been cancelled.
	 */
	public void destroy() {
		dmvDAO.closeDB();
	}

	/**
	 * 读取本地的目录与文件
	 * 
	 * @param currentPageFolderInfo
	 * @param orderBy
	 * @return
	 */
	public List getCurrentPageFolder(FolderInfo currentPageFolderInfo, Sort orderBy) {
		// Reads only the local cache and sends no request. The list reflects whatever
		// fetchCurrentPage, fetchNextPage or fetchAll last stored for this dir id.
		return dmvDAO.queryFolderBydFullPath(currentPageFolderInfo.getDirId(),
				orderBy);
	}
	

	public List getCurrentPageFile(FolderInfo currentPageFolderInfo, Sort orderBy) {
		// File counterpart of getCurrentPageFolder, with the same cache-only behaviour.
		return dmvDAO.queryFileBydFullPath(currentPageFolderInfo.getDirId(),
				orderBy);
	}

	/**
	 * 创建目录
	 * 
	 * @param dirId
	 * @param dirName
	 */
	public void createFolder(String dirId, String dirName,
			final Handler handler) {
		CreateFolderParameters parameter = new CreateFolderParameters(
				context);
		parameter.setDirId(dirId);
		parameter.setDirName(dirName);
		// onRequestComplete always sends MSG_FETCHED_FILES, so the screen re-reads the cache
		// whatever the outcome. A SuccessResult response is reported through the base error path
		// with the create-folder message.
		ServiceContainer.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new CreateFolderRequest(ServiceContainer
								.getInstance().getAppStateService()
								.getServerName(context), parameter),
						new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}
	
							@Override
							public void onRequestResult(HttpResult result) {
								if (result instanceof SuccessResult) {
									super.onRequestError(new SurdocException(
											R.string.default_error_name,
											R.string.error_message_create_folder));
								} else {
									// Any other result is cast to FolderInfo and inserted directly
									// into the cache.
									dmvDAO.addFolder((FolderInfo) result);
								}
							}
	
							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = DMVController.MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}
	
	/**
	 * 获取当前页文件夹
	 * 
	 * @param currentPageFolderInfo
	 * @param handler
	 */
	public void fetchCurrentPage(FolderInfo currentPageFolderInfo,
			final Handler handler, final boolean isForced) {
		FetchFolderParameters folderParam = new FetchFolderParameters(
				context);
		folderParam.setDirId(currentPageFolderInfo.getDirId());
		// Cache-first rule: with cached subfolders and no forcing, no request is sent and the
		// caller just re-reads the cache. Example: count 5 and isForced false sends
		// MSG_FETCHED_FILES at once. A count of 0, or isForced true, goes to the network.
		int count = dmvDAO.getFolderCount(currentPageFolderInfo.getDirId());
		if (count > 0 && !isForced) {
			Message msg = new Message();
			msg.arg1 = DMVController.MSG_FETCHED_FILES;
			handler.sendMessage(msg);
		} else {
			DefaultHttpConfig config = new DefaultHttpConfig();
			FetchFolderRequest request = new FetchFolderRequest(
					ServiceContainer.getInstance().getAppStateService()
							.getServerName(context), folderParam);
			// The callbacks cast the result to JsonStreamResult to read the array entry by entry,
			// so the request is marked as a JSON result.
			request.setJsonResult(true);
			ServiceContainer
					.getInstance()
					.getHttpHandler(config)
					.doRequest(
							request,
							new CallBack(handler) {
								// Any failure of the folder request, whatever its error code, only
								// sends MSG_DISMISS_WAIT. No MSG_SHOW_ERROR is sent, because the
								// base CallBack handler is not called.
								@Override
								public void onRequestError(Exception e) {
									Message msg = new Message();
									msg.arg1 = MSG_DISMISS_WAIT;
									handler.sendMessage(msg);
									if (e instanceof DMVException
											&& ((DMVException) e)
													.getErrorCode() == DMVException.DMV_ERROR_CODE_NOT_NEED_TO_UPDATE) {
									}
								}

								@Override
								public void onRequestStart() {
									// The wait indicator is shown only for forced refreshes.
									// Cache-miss loads run without it.
									if (isForced) {
										Message msg = new Message();
										msg.arg1 = MSG_SHOW_WAIT;
										handler.sendMessage(msg);
									}
								}

								@Override
								public void onRequestResult(HttpResult result) {
									JsonReader reader = ((JsonStreamResult) result)
											.getReader();
									try {
										reader.beginArray();
										int index = 0;
										// An empty array means the directory now has no
										// subfolders, so its cached children are removed.
										if (reader.hasNext() == false) {
											dmvDAO.deleteDirByFullPathId(currentPageFolderInfo
													.getDirId());
										}
										while (reader.hasNext()) {
											FolderInfo insertFolderInfo = (FolderInfo) JsonUtil
													.parseJSON(reader,
															FolderInfo.class);
											// Cached children are deleted just before the first
											// parsed folder is inserted. If reading fails before
											// any entry parses, the old cache is left intact.
											// index counts only non-null entries, so entries that
											// fail to parse never trigger the delete.
											if (insertFolderInfo != null) {
												if (index == 0)
													dmvDAO.deleteDirByFullPathId(currentPageFolderInfo
															.getDirId());
												dmvDAO.addFolder(insertFolderInfo);
												index++;
											}
										}
										reader.endArray();
										reader.close();
										
										// The file listing is requested only after the folder
										// array has been fully consumed. This chaining makes the
										// final MSG_FETCHED_FILES arrive after both folders and
										// files have been stored.
										FetchFileParameters fileParam = new FetchFileParameters(
												context);
										fileParam.setDirId(currentPageFolderInfo.getDirId());
										
										FetchFileRequest getFileRequest = new FetchFileRequest(
												ServiceContainer.getInstance()
														.getAppStateService()
														.getServerName(context),
												fileParam);
										getFileRequest.setJsonResult(true);
										ServiceContainer
												.getInstance()
												.getHttpHandler(
														new DefaultHttpConfig())
												.doRequest(
														getFileRequest,
														new CallBack(
																handler) {
															@Override
															public void onRequestResult(
																	HttpResult result) {
																JsonReader reader = ((JsonStreamResult) result)
																		.getReader();
																try {
																	reader.beginArray();
																	int index = 0;
																	// As with folders, an empty file array clears the
																	// directory's cached files.
																	if (reader.hasNext() == false) {
																		dmvDAO.deleteFileByFullPathId(currentPageFolderInfo
																				.getDirId());
																	}
																	// Unlike the folder loop, index advances for every
																	// entry, including ones that fail to parse. So the
																	// old file rows are cleared as soon as the array has
																	// any element.
																	while (reader.hasNext()) {
																		if (index == 0)
																			dmvDAO.deleteFileByFullPathId(currentPageFolderInfo
																					.getDirId());
																		FileInfo insertFile = (FileInfo) JsonUtil
																				.parseJSON(
																						reader,
																						FileInfo.class);
																		if (insertFile != null) {
																			dmvDAO.addFile(insertFile);
																		}
																		index++;
																	}
																	reader.endArray();
																	reader.close();
																} catch (IOException e) {
																	e.printStackTrace();
																	SurdocLog
																			.e(".onRequestResult(): IOException",
																					e.getMessage());
																}
															}
																// Success and failure of the file request both send
																// MSG_FETCHED_FILES. The screen therefore always
																// re-reads the cache and shows whatever folders and
																// files were stored.
																@Override
																public void onRequestComplete() {
																	Message msg = new Message();
																	msg.arg1 = MSG_FETCHED_FILES;
																	handler.sendMessage(msg);
																}
																@Override
																public void onRequestError(
																		Exception e) {
																	Message msg = new Message();
																	msg.arg1 = MSG_FETCHED_FILES;
																	handler.sendMessage(msg);
																}
														});
									} catch (IOException e) {
										e.printStackTrace();
										SurdocLog
												.e(".onRequestResult(): IOException",
														e.getMessage());
										// An IOException while reading folders is routed to this
										// listener's own onRequestError, which dismisses the wait
										// indicator. The file request is then never sent.
										onRequestError(e);
									}
								}
							});
		}
	}
	
	public void fetchCurrentPage(FolderInfo currentPageFolderInfo,
			final Handler handler) {
		// Non-forced form: it uses the cache whenever the directory already has cached subfolders.
		fetchCurrentPage(currentPageFolderInfo, handler, false);
	}
	
	/**
	 * 获取下级文件夹
	 * 
	 * @param nextPageFolderInfo
	 * @param handler
	 */
	public void fetchNextPage(FolderInfo nextPageFolderInfo,
			final Handler handler, final boolean isForced) {
		FetchFolderParameters folderParam = new FetchFolderParameters(
				context);
		folderParam.setDirId(nextPageFolderInfo.getDirId());
		// When cached children exist and forcing is off, the folder's tmodifyTime is attached to
		// the request; otherwise the full listing is requested. Unlike fetchCurrentPage, a request
		// is always sent here.
		int count = dmvDAO.getFolderCount(nextPageFolderInfo.getDirId());
		if (count > 0 && !isForced) {
			folderParam.setTmodifyTime(nextPageFolderInfo.getTmodifyTime());
		}
		DefaultHttpConfig config = new DefaultHttpConfig();
		FetchFolderRequest request = new FetchFolderRequest(ServiceContainer
				.getInstance().getAppStateService().getServerName(context),
				folderParam);
		request.setJsonResult(true);
		ServiceContainer
				.getInstance()
				.getHttpHandler(config)
				.doRequest(
						request,
						new CallBack(handler) {
							// Every folder-request failure ends the load with
							// MSG_DISMISS_RETRIEVING rather than an error message.
							@Override
							public void onRequestError(Exception e) {
								Message msg = new Message();
								msg.arg1 = MSG_DISMISS_RETRIEVING;
								handler.sendMessage(msg);
								if (e instanceof DMVException
										&& ((DMVException) e).getErrorCode() == DMVException.DMV_ERROR_CODE_NOT_NEED_TO_UPDATE) {
								}
							}

							@Override
							public void onRequestStart() {
								//不显示等待框
							}

							@Override
							public void onRequestResult(HttpResult result) {

								JsonReader reader = ((JsonStreamResult) result)
										.getReader();

								try {
									reader.beginArray();
									int index = 0;
									// Unlike fetchCurrentPage, an empty array leaves the cached
									// children untouched. Old rows are replaced only when at least
									// one folder parses, at which point index 0 triggers the
									// delete.
									while (reader.hasNext()) {
										FolderInfo insertFolderInfo = (FolderInfo) JsonUtil
												.parseJSON(reader,
														FolderInfo.class);
										if (insertFolderInfo != null) {
											if (index == 0)
												dmvDAO.deleteDirByFullPathId(nextPageFolderInfo
														.getDirId());
											dmvDAO.addFolder(insertFolderInfo);
											index++;
										}
									}

									reader.endArray();
									reader.close();
									
									FetchFileParameters fileParam = new FetchFileParameters(
											context);
									fileParam.setDirId(nextPageFolderInfo.getDirId());
									
									FetchFileRequest getFileRequest = new FetchFileRequest(
											ServiceContainer.getInstance()
													.getAppStateService()
													.getServerName(context),
											fileParam);
									getFileRequest.setJsonResult(true);
									ServiceContainer
											.getInstance()
											.getHttpHandler(
													new DefaultHttpConfig())
											.doRequest(
													getFileRequest,
													new CallBack(
															handler) {
														@Override
														public void onRequestResult(
																HttpResult result) {
															JsonReader reader = ((JsonStreamResult) result)
																	.getReader();
															try {
																reader.beginArray();
																int index = 0;
																// index advances on every element, so cached files
																// are cleared once the array has any entry. Entries
																// that fail to parse are then simply not added.
																while (reader.hasNext()) {
																		if (index == 0)
																			dmvDAO.deleteFileByFullPathId(nextPageFolderInfo
																					.getDirId());
																	FileInfo insertFile = (FileInfo) JsonUtil
																			.parseJSON(
																					reader,
																					FileInfo.class);
																	if (insertFile != null) {
																		dmvDAO.addFile(insertFile);
																	}
																	index++;
																}
																reader.endArray();
																reader.close();
															} catch (IOException e) {
																e.printStackTrace();
																SurdocLog
																		.e(".onRequestResult(): IOException",
																				e.getMessage());
															}
														}
														@Override
														public void onRequestComplete() {
															Message msg = new Message();
															// A completed file request reports MSG_GO_COMPLETE,
															// the signal this navigation path uses instead of
															// MSG_FETCHED_FILES.
															msg.arg1 = MSG_GO_COMPLETE;
															handler.sendMessage(msg);
														}
														@Override
														public void onRequestError(
																Exception e) {
															// A failed file request sends
															// MSG_DISMISS_RETRIEVING, the same signal as a
															// failed folder request.
															Message msg = new Message();
															msg.arg1 = MSG_DISMISS_RETRIEVING;
															handler.sendMessage(msg);
														}
											});
								} catch (IOException e) {
									e.printStackTrace();
									SurdocLog
											.e(".onRequestResult(): IOException",
													e.getMessage());
									// An IOException while reading folders ends the chain with
									// MSG_DISMISS_RETRIEVING, and no file request is sent.
									onRequestError(e);
								}
							}
						});
	}
	
	/**
	 * 获取共享信息
	 * 
	 * @param fileid
	 * @param handler
	 */
	public void getShareUrl(String fileid, final Handler handler) {
		ShareInfoParameters parameter = new ShareInfoParameters(
				context);
		// Ids are sent with a "doc_" prefix, so file id 42 goes out as "doc_42".
		parameter.setDocIds("doc_" + fileid);
		parameter.setNeedEncode(false);
		// This is the only request here built with getWebServerName rather than getServerName.
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new ShareInfoRequest(ServiceContainer.getInstance()
								.getAppStateService()
								.getWebServerName(context), parameter),
						new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestCancelled() {
							}

							@Override
							public void onRequestResult(HttpResult result) {
								// MSG_GETTED_SHARE_INFO, with the whole ShareInfo under
								// BUNDLE_DATA_SHARE_INFO, is sent only when at least one doc is
								// listed. A null or empty list produces only the wait dismissal
								// from onRequestComplete.
								if (((ShareInfo) result).getDocs() != null
										&& ((ShareInfo) result).getDocs().size() > 0) {
									Message msg = new Message();
									msg.arg1 = DMVController.MSG_GETTED_SHARE_INFO;
									Bundle data = new Bundle();
									data.putSerializable(BUNDLE_DATA_SHARE_INFO,
											result);
									msg.setData(data);
									handler.sendMessage(msg);
								}
							}

							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = DMVController.MSG_DISMISS_WAIT;
								handler.sendMessage(msg);
							}
						});

	}
	/**
	 * 获取所有文件/夹
	 * 
	 * @param handler
	 */
	public void fetchAll(final Handler handler, FolderInfo currentFolder) {
		// The wait indicator is posted before any request starts. The folder request then chains
		// into the file request from its onRequestComplete.
		Message msg = new Message();
		msg.arg1 = MSG_SHOW_WAIT;
		handler.sendMessage(msg);
		fetchAllFolders(handler, currentFolder);
	}
	
	/**
	 * 获取所有文件夹
	 * 
	 * @param handler
	 * @param currentFolder 
	 */
	private void fetchAllFolders(final Handler handler, final FolderInfo currentFolder) {
		FetchFolderParameters param = new FetchFolderParameters(context);
		param.setDirId(currentFolder.getDirId());
		// As in fetchNextPage, the folder's modify time is attached only when cached children
		// exist for it.
		int count = dmvDAO.getFolderCount(currentFolder.getDirId());
		if (count > 0) {
			param.setTmodifyTime(currentFolder.getTmodifyTime());
		}
		FetchFolderRequest request = new FetchFolderRequest(ServiceContainer
				.getInstance().getAppStateService().getServerName(context),
				param);
		// Replaces the default endpoint path of FetchFolderRequest with the all-directories
		// listing. The result is written under the subtree cleared in onRequestResult.
		request.setUrl("protect/getUserAllDirByJSON.do");
		DefaultHttpConfig config = new DefaultHttpConfig();
		request.setJsonResult(true);
		ServiceContainer.getInstance().getHttpHandler(config)
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestError(Exception e) {
						// The NOT_NEED_TO_UPDATE code counts as "nothing changed" and only sends
						// MSG_FETCHED_FILES. Every other error goes through the base handler,
						// which posts MSG_SHOW_ERROR.
						if (e instanceof DMVException
								&& ((DMVException) e).getErrorCode() == DMVException.DMV_ERROR_CODE_NOT_NEED_TO_UPDATE) {
							Message msg = new Message();
							msg.arg1 = MSG_FETCHED_FILES;
							handler.sendMessage(msg);
						} else {
							super.onRequestError(e);
						}
					}

					@Override
					public void onRequestComplete() {
						// MSG_FETCHED_ALL is sent here and again when the file request completes,
						// so the caller receives it twice per fetchAll. The file fetch is started
						// only from this callback.
						Message msg = new Message();
						msg.arg1 = MSG_FETCHED_ALL;
						handler.sendMessage(msg);
						startBackgroundSyncAfterFetchAll();
						// the files are fetched once the folders' clear of the subtree is done
						fetchAllFiles(handler, currentFolder);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						JsonReader reader = ((JsonStreamResult) result).getReader();
						try {
							reader.beginArray();
							// The subtree is cleared once, before any entry is read, so even an
							// empty array leaves it empty. The key joins the parent chain and the
							// folder's own id with a comma. Example: allParentid "0,12" and dirId
							// "34" give "0,12,34".
							dmvDAO.clearDirLikeFullPathId(currentFolder.getAllParentid() + "," + currentFolder.getDirId());
							while (reader.hasNext()) {
								FolderInfo insertFolderInfo = (FolderInfo) JsonUtil.parseJSON(
												reader, FolderInfo.class);

								if (insertFolderInfo != null) {
									dmvDAO.addFolder(insertFolderInfo);
								}
							}

							reader.endArray();
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
							SurdocLog.e(".onRequestResult(): IOException",
									e.getMessage());
						}
					}
				});
	}
	
	/**
	 * 获取所有文件
	 * 
	 * @param handler
	 * @param currentFolder 
	 */
	private void fetchAllFiles(final Handler handler, final FolderInfo currentFolder) {
		// Uses the all-documents endpoint instead of the per-folder one. Every entry that parses
		// is added to the cache, and no rows are deleted first.
		FetchFileParameters param = new FetchFileParameters(context);
		param.setDirId(currentFolder.getDirId());
		FetchFileRequest request = new FetchFileRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		request.setUrl("protect/getUserAllDocByJSON.do");
		DefaultHttpConfig config = new DefaultHttpConfig();
		request.setJsonResult(true);
		ServiceContainer.getInstance().getHttpHandler(config).doRequest(request, new CallBack(handler) {

			@Override
			public void onRequestResult(HttpResult result) {
				JsonReader reader = ((JsonStreamResult) result).getReader();
				try {
					reader.beginArray();
					while (reader.hasNext()) {
						FileInfo info = (FileInfo) JsonUtil.parseJSON(reader, FileInfo.class);
						if (info != null) {
							dmvDAO.addFile(info);
						}
					}
					reader.endArray();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					SurdocLog.e(".onRequestResult(): IOException", e.getMessage());
				}
			}

			@Override
			public void onRequestComplete() {
				// The second MSG_FETCHED_ALL of a fetchAll sequence, sent after the files have
				// been stored.
				Message msg = new Message();
				msg.arg1 = MSG_FETCHED_ALL;
				handler.sendMessage(msg);
				startBackgroundSyncAfterFetchAll();
			}

			@Override
			public void onRequestCancelled() {
				super.onRequestCancelled();
			}
		});
	}
	
	
	public void startBackgroundSyncAfterFetchAll() {
		if (isAllFoldersFetched && isAllFilesFetched) {
		}
	}
	
	public void startBackgroundSync() {
		// When the flag is off, the call only logs it and returns, and the service is not started.
		if (!backgroundSyncEnabled) {
			SurdocLog.e(TAG, "backgroundSyncEnabled:" + backgroundSyncEnabled);
			return;
		}
		// An explicit Intent for BackgroundSyncService, started from the controller's context.
		Intent i = new Intent(context, BackgroundSyncService.class);
		context.startService(i);
	}

	/**
	 * 复制文档到我的文迪
	 * 
	 * @param sourceInfo
	 * @param handler
	 */
	public void browseShareAddFile(final FileInfo sourceInfo, final Handler handler) {
		// No wait indicator is shown. The only success signal is MSG_SHARE_ADD_COMPLETE with the
		// doc id under "info". A response code other than ADD_SUCCESS sends no message, and errors
		// go through the base handler.
		AddSvgParameters param = new AddSvgParameters(context);
		param.setDocId(sourceInfo.getDocId());

		AddFileSvgRequest request = new AddFileSvgRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestCancelled() {
					}

					@Override
					public void onRequestError(Exception e) {
						super.onRequestError(e);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						AddSvgResult addSvgResult = (AddSvgResult) result;
						if (addSvgResult.getCode().equals(AddSvgResult.ADD_SUCCESS)) {
							Message msg = new Message();
							msg.arg1 = MSG_SHARE_ADD_COMPLETE;
							Bundle bundle=new Bundle();
							bundle.putString("info",sourceInfo.getDocId());
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onRequestComplete() {
					}
				});
	}
	
	/**
	 * 在此目录中复制单个文件到我的文迪
	 * 
	 * @param sourceInfo
	 * @param handler
	 */
	public void browseSelectorAddFile(final FileInfo sourceInfo, final Handler handler) {
		// Each outcome tells the caller which item it concerns by putting the doc id under "info".
		// The wait indicator is shown on start and dismissed in onRequestComplete.
		AddSvgParameters param = new AddSvgParameters(context);
		param.setDocId(sourceInfo.getDocId());

		AddFileSvgRequest request = new AddFileSvgRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					// Cancellation is reported the same way as failure, as MSG_ADD_ERROR with the
					// doc id, so the caller can reset that item.
					@Override
					public void onRequestCancelled() {
						Message msg = new Message();
						msg.arg1 = MSG_ADD_ERROR;
						Bundle bundle=new Bundle();
						bundle.putString("info",sourceInfo.getDocId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestError(Exception e) {
						// The base handler posts MSG_SHOW_ERROR first, then MSG_ADD_ERROR
						// identifies the item.
						super.onRequestError(e);
						Message msg = new Message();
						msg.arg1 = MSG_ADD_ERROR;
						Bundle bundle=new Bundle();
						bundle.putString("info",sourceInfo.getDocId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						AddSvgResult addSvgResult = (AddSvgResult) result;
						// Success sends two messages in order: MSG_ADD_COMPLETE with the doc id,
						// then MSG_ADD_TOAST with isSuccess true. Any other code sends
						// MSG_ADD_ERROR and a toast message with isSuccess false.
						if (addSvgResult.getCode().equals(AddSvgResult.ADD_SUCCESS)) {
							Message msg = new Message();
							msg.arg1 = MSG_ADD_COMPLETE;
							Bundle bundle=new Bundle();
							bundle.putString("info",sourceInfo.getDocId());
							msg.setData(bundle);
							handler.sendMessage(msg);
							Message msg1 = new Message();
							msg1.arg1 = MSG_ADD_TOAST;
							Bundle bundle1=new Bundle();
							bundle1.putBoolean("isSuccess", true);
							msg1.setData(bundle1);
							handler.sendMessage(msg1);
						} else {
							Message msg = new Message();
							msg.arg1 = MSG_ADD_ERROR;
							Bundle bundle=new Bundle();
							bundle.putString("info",sourceInfo.getDocId());
							msg.setData(bundle);
							handler.sendMessage(msg);
							Message msg1 = new Message();
							msg1.arg1 = MSG_ADD_TOAST;
							Bundle bundle1=new Bundle();
							bundle1.putBoolean("isSuccess", false);
							msg1.setData(bundle1);
							handler.sendMessage(msg1);
						}
					}

					@Override
					public void onRequestComplete() {
						Message msg = new Message();
						msg.arg1 = MSG_DISMISS_WAIT;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * 在此目录中复制图片类文件到我的文迪
	 * 
	 * @param sourceInfo
	 * @param handler
	 */
	public void browseSelectorAddImage(final FileInfo sourceInfo, final Handler handler) {
		// After a successful copy the image is previewed at once through browseFile, which posts
		// its own wait and dismissal messages.
		AddSvgParameters param = new AddSvgParameters(context);
		param.setDocId(sourceInfo.getDocId());

		AddImageSvgRequest request = new AddImageSvgRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					// Cancelling only dismisses the wait indicator and does not send
					// MSG_ADD_ERROR.
					@Override
					public void onRequestCancelled() {
						Message msg = new Message();
						msg.arg1 = MSG_DISMISS_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestError(Exception e) {
						super.onRequestError(e);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						AddSvgResult addSvgResult = (AddSvgResult) result;
						if (addSvgResult.getCode().equals(AddSvgResult.ADD_SUCCESS)) {
							browseFile(sourceInfo, handler);
						} else {
							// This MSG_ADD_ERROR carries no "info" bundle, unlike the file
							// variants.
							Message msg = new Message();
							msg.arg1 = MSG_ADD_ERROR;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onRequestComplete() {
					}
				});
	}
	
	/**
	 * 复制单个文件到我的文迪
	 * 
	 * @param sourceInfo
	 * @param handler
	 */
	public void browseAddFile(final FileInfo sourceInfo, final Handler handler) {
		// Same messages as browseSelectorAddFile, but there is no wait indicator and no
		// MSG_ADD_TOAST.
		AddSvgParameters param = new AddSvgParameters(context);
		param.setDocId(sourceInfo.getDocId());

		AddFileSvgRequest request = new AddFileSvgRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestCancelled() {
						Message msg = new Message();
						msg.arg1 = MSG_ADD_ERROR;
						Bundle bundle=new Bundle();
						bundle.putString("info",sourceInfo.getDocId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestError(Exception e) {
						super.onRequestError(e);
						Message msg = new Message();
						msg.arg1 = MSG_ADD_ERROR;
						Bundle bundle=new Bundle();
						bundle.putString("info",sourceInfo.getDocId());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						AddSvgResult addSvgResult = (AddSvgResult) result;
						if (addSvgResult.getCode().equals(AddSvgResult.ADD_SUCCESS)) {
							Message msg = new Message();
							msg.arg1 = MSG_ADD_COMPLETE;
							Bundle bundle=new Bundle();
							bundle.putString("info",sourceInfo.getDocId());
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = MSG_ADD_ERROR;
							Bundle bundle=new Bundle();
							bundle.putString("info",sourceInfo.getDocId());
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onRequestComplete() {
					}
				});
	}
	
	/**
	 * 复制图片类文件到我的文迪
	 * 
	 * @param sourceInfo
	 * @param handler
	 */
	public void browseAddImage(final FileInfo sourceInfo, final Handler handler) {
		// Same flow as browseSelectorAddImage: show wait, copy, then preview through browseFile on
		// success.
		AddSvgParameters param = new AddSvgParameters(context);
		param.setDocId(sourceInfo.getDocId());

		AddImageSvgRequest request = new AddImageSvgRequest(ServiceContainer.getInstance().getAppStateService().getServerName(context), param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestCancelled() {
						Message msg = new Message();
						msg.arg1 = MSG_DISMISS_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestError(Exception e) {
						super.onRequestError(e);
					}

					@Override
					public void onRequestResult(HttpResult result) {
						AddSvgResult addSvgResult = (AddSvgResult) result;
						if (addSvgResult.getCode().equals(AddSvgResult.ADD_SUCCESS)) {
							browseFile(sourceInfo, handler);
						} else {
							Message msg = new Message();
							msg.arg1 = MSG_ADD_ERROR;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onRequestComplete() {
					}
				});
	}
	
	/**
	 * 预览文件
	 * 
	 * @param info
	 * @param handler
	 */
	public void browseFile(final FileInfo info, final Handler handler) {
		CheckPrintDocParameters param = new CheckPrintDocParameters(context);
		param.setDocId(info.getDocId());

		CheckPrintDocRequest request = new CheckPrintDocRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(context), param);
		// The server is first asked whether the document can be previewed. A positive answer opens
		// FileViewerActivity, and any other answer, including a null result, falls back to
		// downloadFile.
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new CallBack(handler) {
					@Override
					public void onRequestStart() {
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
					}

					@Override
					public void onRequestCancelled() {
					}

					@Override
					public void onRequestResult(HttpResult result) {
						final SuccessResult success = (SuccessResult) result;
						if (success != null && success.getSuccess()) {
							// The activity is started inside handler.post, so it runs on the
							// Handler's thread. FLAG_ACTIVITY_NEW_TASK lets context be a
							// non-Activity context.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Intent i = new Intent(context,
											FileViewerActivity.class);
									// FileViewerActivity receives the document through the
									// "DOC_ID" extra.
									i.putExtra("DOC_ID",
											info.getDocId());
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);
								}
							});
						} else {
							// 预览失败，转为下载文件
							downloadFile(info, handler);
						}
					}

					@Override
					public void onRequestComplete() {
						Message msg = new Message();
						msg.arg1 = MSG_DISMISS_WAIT;
						handler.sendMessage(msg);
					}
				});

	}
	
	/**
	 * 下载文件
	 * 
	 * @param info
	 * @param handler
	 */
	public void downloadFile(final FileInfo info, final Handler handler) {
		// The whole body runs as a Runnable on the Handler's thread, including building the form
		// and creating the download folder.
		handler.post(new Runnable() {

			@Override
			public void run() {
				String baseUrl = AppConfig.HTTP_SCHEME
						+ ServiceContainer.getInstance().getAppStateService()
								.getServerName(context)
						+ "/protect/downloadDoc.do";
				// Account, MD5 password and private key are sent as a POST form body, not in the
				// URL. Each run of whitespace in the private key becomes a single %20, so two
				// spaces turn into one %20.
				String form = "doc_id="
						+ info.getDocId()
						+ "&account="
						+ ServiceContainer.getInstance().getAppStateService()
								.getUserAccount(context)
						+ "&apwd="
						+ ServiceContainer.getInstance().getAppStateService()
								.getMD5Password(context)
						+ "&privatekey="
						+ ServiceContainer.getInstance().getAppStateService()
								.getPrivateKey(context)
								.replaceAll("\\s{1,}", "%20");
				SurdocLog.i(TAG, "download doc_id=" + info.getDocId());
				Log.d("size1", "size1=doc_id=" + info.getDocId());
				// When external storage is not mounted, nothing is downloaded and no message is
				// sent.
				boolean isAvailable = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (isAvailable) {
					File rootPath = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "SurDocDownLoads");
					if (!rootPath.exists()) {
						rootPath.mkdirs();
					}
					// The file name is docName followed by srcExtension, with nothing appended
					// when the extension is null. Example: "report" and ".pdf" give
					// SurDocDownLoads/report.pdf.
					File file = new File(rootPath, info.getDocName()
							+ (info.getSrcExtension() == null ? ""
									: info.getSrcExtension()));
					// A name that resolves outside the download folder, such as a docName
					// beginning with "../", is rejected with a generic MSG_SHOW_ERROR before any
					// file is touched.
					if (!isInsideFolder(rootPath, file)) {
						SurdocLog.e(TAG, "invalid download name for doc_id=" + info.getDocId());
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_ERROR;
						Bundle data = new Bundle();
						data.putSerializable(BUNDLE_DATA_ERROR,
								new SurdocException(0));
						msg.setData(data);
						handler.sendMessage(msg);
						return;
					}
					Log.d("size1", "size1+length=" + file.length());
					// An existing non-empty file counts as already downloaded and is opened
					// without a request. onException and onCanncel delete the file, so a partial
					// file is not later taken as finished.
					if (file.exists() && file.length() > 0) {
						openFile(handler,file);
					} else {
						final DownloadAsyncTask downloadTask = new DownloadAsyncTask(
								file, new DownloadListener() {

									@Override
									public void onStart() {
										Message msg=new Message();
										msg.arg1=MSG_DOWNLOAD;
										Bundle bundle=new Bundle();
										bundle.putString("name", info.getDocName());
										bundle.putString("ext", info.getSrcExtension());
										msg.setData(bundle);
										handler.sendMessage(msg);
									}

									@Override
									public void onProcessUpdate(int value) {
										Message msg = new Message();
										msg.arg1 = MSG_DOWNLOAD_UPDATE;
										// The percentage uses a long product so that value*100
										// cannot overflow int. Example: value 512 of size 2048
										// gives 25. A size of 0 reports 0 instead of dividing by
										// zero.
										int size=Integer.parseInt(info.getSize());
										msg.arg2 = size == 0 ? 0 : (int) (value * 100L / size);
										handler.sendMessage(msg);
									}

									@Override
									public void onComplete(File file) {
										// The file is opened, or stashed if the app is in the
										// background, before both the download and wait indicators
										// are dismissed.
										openFile(handler,file);
										Message msg1 = new Message();
										msg1.arg1 = MSG_DISMISS_DOWNLOAD;
										handler.sendMessage(msg1);
										Message msg = new Message();
										msg.arg1 = MSG_DISMISS_WAIT;
										handler.sendMessage(msg);
									}

									@Override
									public void onException(Exception e) {
										// Removing the target here means the next attempt
										// downloads again instead of opening a broken file. A
										// SurdocException is forwarded as is, and any other
										// exception becomes a generic SurdocException(0).
										if (file.exists()) {
											file.delete();
										}
										if (e instanceof SurdocException) {
											SurdocLog
													.e(TAG,
															context.getText(
																	((SurdocException) e)
																			.getErrorMsgId())
																	.toString());
											Message msg = new Message();
											msg.arg1 = MSG_SHOW_ERROR;
											Bundle data = new Bundle();
											data.putSerializable(
													BUNDLE_DATA_ERROR, e);
											msg.setData(data);
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.arg1 = MSG_SHOW_ERROR;
											Bundle data = new Bundle();
											data.putSerializable(
													BUNDLE_DATA_ERROR,
													new SurdocException(0));
											msg.setData(data);
											handler.sendMessage(msg);
										}
									}

									@Override
									public void onCanncel() {
										// Cancellation deletes the partial file and only dismisses
										// the download indicator; no error is shown.
										if (file.exists()) {
											file.delete();
										}
										Message msg1 = new Message();
										msg1.arg1 = MSG_DISMISS_DOWNLOAD;
										handler.sendMessage(msg1);
									}

								});
						// The form is set before execute so that it is included in the POST.
						downloadTask.setPostForm(form);
						try {
							downloadTask.execute(new URL(baseUrl));

							// 处理取消事件
							control = new RequestControl() {

								@Override
								public void cancel() {
									Log.d("cancel", "cancel-1");
									downloadTask.cancel(true);
									downloadTask.setIsCancel(true);
									Log.d("cancel", "cancel-2");
								}

							};
						} catch (MalformedURLException e) {
							SurdocLog.e(TAG, e.getMessage());
						}
					}
				}
			}

		});

	}

	/**
	 * Compares canonical paths, which resolve "." and "..". The separator is appended so a sibling
	 * such as "SurDocDownLoads2/x" does not match the prefix "SurDocDownLoads". An IOException
	 * while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * If it is foreground, open the file. If it isn't foreground, store the
	 * file.
	 * 
	 * @param handler
	 * @param file
	 */
	private void openFile(Handler handler,File file){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The app counts as in front when the top activity of the first task from
		// getRunningTasks(1) belongs to this application's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context
				.getApplicationContext().getPackageName())) {
			Message msg=new Message();
			// The Message is sent only when FileUtil cannot open the file. A successful open sends
			// nothing.
			boolean success=FileUtil.openFile(context, file);
			if(!success){
				msg.arg1 = MSG_SHOW_ERROR;
				Bundle data = new Bundle();
				data.putSerializable(BUNDLE_DATA_ERROR, new SurdocException(
						R.string.default_error_name,
						R.string.error_message_open_file_fail));
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}else {
			// In the background the file is only remembered, so reOpenFile can open it later. A
			// later stash replaces an earlier one.
			downloadFile=file;
		}
	}
	
	/**
	 * 重新打开本地文件。
	 * @param handler
	 */
	public void reOpenFile(final Handler handler){
		// With no pending file, nothing happens. Otherwise downloadFile is reset whether or not
		// opening succeeds, so each stashed file is tried exactly once.
		if(downloadFile!=null){
			boolean success=FileUtil.openFile(context, downloadFile);
			if(success){
				downloadFile=null;
			}else {
				Message msg=new Message();
				msg.arg1 = MSG_SHOW_ERROR;
				Bundle data = new Bundle();
				data.putSerializable(BUNDLE_DATA_ERROR, new SurdocException(
						R.string.default_error_name,
						R.string.error_message_open_file_fail));
				msg.setData(data);
				handler.sendMessage(msg);
				downloadFile=null;
			}
		}
	}
	
	/**
	 * 文件重命名
	 * 
	 * @param docId
	 * @param name
	 * @param handler
	 */
	public void renameFile(final String docId, final String name,
			final Handler handler) {
		RenameFileParameters parameter = new RenameFileParameters(
				context);
		parameter.setDocId(docId);
		parameter.setDocName(name);
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new RenameFileRequest(ServiceContainer.getInstance()
								.getAppStateService()
								.getServerName(context), parameter),
						new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestResult(HttpResult result) {
								SuccessResult successResult = (SuccessResult) result;
								// If the success flag is false, the base handler posts
								// MSG_SHOW_ERROR with the rename-file message. On success only the
								// cached name is updated, through a FileInfo holding just the id
								// and the new name.
								if (!successResult.getSuccess()) {
									super.onRequestError(new SurdocException(
											R.string.default_error_name,
											R.string.error_message_rename_file));
								} else {
									FileInfo fileInfo = new FileInfo();
									fileInfo.setDocId(docId);
									fileInfo.setDocName(name);
									dmvDAO.updateFileName(fileInfo);
								}
							}

							@Override
							public void onRequestComplete() {
								// Sent whatever the outcome, so the list is re-read from the
								// cache.
								Message msg = new Message();
								msg.arg1 = MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}

	/**
	 * 目录重命名
	 * 
	 * @param dirId
	 * @param name
	 * @param handler
	 */
	public void renameFolder(final String dirId, final String name,
			final Handler handler) {
		RenameFolderParameters parameter = new RenameFolderParameters(context);
		parameter.setDirId(dirId);
		parameter.setDirName(name);
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new RenameFolderRequest(ServiceContainer.getInstance()
								.getAppStateService()
								.getServerName(context), parameter),
						new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestCancelled() {
							}

							@Override
							public void onRequestResult(HttpResult result) {
								// Same pattern as renameFile: the cached folder name changes only
								// after the server confirms, and the list is refreshed in every
								// case.
								SuccessResult successResult = (SuccessResult) result;
								if (!successResult.getSuccess()) {
									super.onRequestError(new SurdocException(
											R.string.default_error_name,
											R.string.error_message_rename_folder));
								} else {
									FolderInfo folderInfo = new FolderInfo();
									folderInfo.setDirId(dirId);
									folderInfo.setDirName(name);
									dmvDAO.updateFolderName(folderInfo);

								}
							}

							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}

	/**
	 * 删除文件
	 * 
	 * @param docId
	 * @param handler
	 */
	public void deleteFile(final String docId,
			final Handler handler) {
		DelFileParameters parameter = new DelFileParameters(context);
		parameter.setDocId(docId);
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new DelFileRequest(ServiceContainer.getInstance()
								.getAppStateService().getServerName(context),
								parameter), new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestCancelled() {
							}

							@Override
							public void onRequestResult(HttpResult result) {
								SuccessResult successResult = (SuccessResult) result;
								// The cached row is removed only after the server reports success.
								// A refusal posts the delete-file error message.
								if (!successResult.getSuccess()) {
									super.onRequestError(new SurdocException(
											R.string.default_error_name,
											R.string.error_message_delete_file));
								} else {
									dmvDAO.deleteFile(docId);
								}
							}

							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}
	public void deleteFolder(final String dirId,
			final Handler handler) {
		DelFolderParameters parameter = new DelFolderParameters(context);
		parameter.setDirId(dirId);
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new DelFolderRequest(ServiceContainer.getInstance()
								.getAppStateService().getServerName(context),
								parameter), new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestResult(HttpResult result) {
								// The folder is removed from the cache only on a confirmed
								// success, and the list is refreshed afterwards in every case.
								SuccessResult successResult = (SuccessResult) result;
								if (!successResult.getSuccess()) {
									super.onRequestError(new SurdocException(
											R.string.default_error_name,
											R.string.error_message_delete_folder));
								} else {
									dmvDAO.deleteDir(dirId);
								}
							}

							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}
	
	/**
	 * 清空文件夹
	 * 
	 * @param dirId
	 * @param allParentId
	 * @param handler
	 */
	public void cleanupFolder(final String dirId,final String allParentId,
			final Handler handler) {
		ClearFolderParameters parameter = new ClearFolderParameters(context);
		parameter.setDirId(dirId);
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new ClearFolderRequest(ServiceContainer.getInstance()
								.getAppStateService().getServerName(context),
								parameter), new CallBack(handler) {
							@Override
							public void onRequestStart() {
								Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
								handler.sendMessage(msg);
							}

							@Override
							public void onRequestResult(HttpResult result) {
								SuccessResult successResult = (SuccessResult) result;
								// A refusal reuses the delete-folder error message.
								if (!successResult.getSuccess()) {
									super.onRequestError(new SurdocException(
										R.string.default_error_name,
										R.string.error_message_delete_folder));
								} else {
									// On success the folder row gets size 0 and the current time
									// converted to a UTC string. Then every cached descendant is
									// cleared with the key allParentId + "," + dirId, the same key
									// form fetchAllFolders uses.
									FolderInfo info=new FolderInfo();
									info.setFilesize(0);
									info.setUTCModifyTimeStr(StringUtil.localDate2utc(System.currentTimeMillis()));
									info.setDirId(dirId);
									dmvDAO.updateFolderInfo(info);
									dmvDAO.clearDirLikeFullPathId(allParentId + "," + dirId);
								}
							}

							@Override
							public void onRequestComplete() {
								Message msg = new Message();
								msg.arg1 = MSG_FETCHED_FILES;
								handler.sendMessage(msg);
							}
						});
	}

	/**
	 * 跳转到设置界面
	 */
	public void gotoSettings() {
		Intent intent = new Intent(context, SettingsActivity.class);
		//Also, if you are starting the Activity from a non-Activity context (such as an application's context), you need to use the FLAG_ACTIVITY_NEW_TASK flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void gotoSettings_2() {
		Intent intent = new Intent(context, SettingsActivity.class);
		// The "fromFirst" extra marks this launch. The cast needs context to be an Activity, or a
		// ClassCastException is thrown. The result returns to that Activity's onActivityResult
		// with request code 1550.
		intent.putExtra("fromFirst", true);
		((Activity) context).startActivityForResult(intent, 1550);
	}
	
	/**
	 * 取消http 请求
	 */
	public void cancel() {
		// Only the most recently registered control is cancelled. Before any request has started,
		// nothing happens.
		if (control != null) {
			control.cancel();
		}
	}
	
	/**
	 * 更新路径
	 * 
	 * @param currnetFolder
	 */
	public void updatePath(FolderInfo currnetFolder) {
		// Folders are matched by dirId. Example: with [root, A, B], going back to A truncates the
		// list to [root, A], while opening C gives [root, A, B, C].
		if (isContainsFolder(currnetFolder)) {
			LinkedList<FolderInfo> tmpList = new LinkedList<FolderInfo>();
			for (FolderInfo forder : folderList) {
				tmpList.add(forder);
				if (forder.getDirId()
						.equals(currnetFolder.getDirId())) {
					break;
				}
			}
			folderList.clear();
			folderList.addAll(tmpList);
		} else {
			folderList.add(currnetFolder);
		}

	}

	private boolean isContainsFolder(FolderInfo currnetFolder) {
		// Linear scan by dirId. An empty breadcrumb always returns false.
		for (FolderInfo forder : folderList) {
			if (forder.getDirId()
					.equals(currnetFolder.getDirId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取路径
	 * 
	 * @return
	 */
	public String getCurrentPath() {
		String currentPath = "";
		// Folders with a null name are skipped, and the separator goes only between names.
		// Example: a null-named root, then A and B, give "A/B" on Android. An empty list gives "".
		for (FolderInfo forder : folderList) {
			if (forder.getDirName() != null) {
				if (currentPath != "") {
					currentPath += File.separator;
				}
				currentPath += forder.getDirName();
			}
		}

		return currentPath;
	}

	/**
	 * 获取当前目录Id
	 * 
	 * @return
	 */
	public String getCurrentDirId() {
		String dirId = "";
		// Returns the dirId of the last breadcrumb entry, or "" when the list is empty.
		for (int i = 0; i < folderList.size(); i++) {
			if (i == folderList.size() - 1) {
				dirId = folderList.get(i)
						.getDirId();
			}
		}

		return dirId;
	}

	/**
	 * 清楚路径下的list
	 */
	public void clearPath() {
		// After clearing, getCurrentDirId returns "" and getCurrentPath returns "" until
		// updatePath is called again.
		folderList.clear();
	}

	/**
	 * 开启后台同步服务开关设置方法
	 * 
	 * @param backgroundSyncEnabled
	 */
	public void setBackgroundSyncEnabled(boolean backgroundSyncEnabled) {
		this.backgroundSyncEnabled = backgroundSyncEnabled;
	}

	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Same foreground test as openFile: the top activity's package is compared with this
		// application's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getApplicationContext()
						.getPackageName())) {
			return true;
		}

		return false;
	}

	public List<FileInfo> queryFileByFolderIdFileName(String folder_Id,String file_name, String file_ex) {
		// Thin delegate to the cache. The query and its arguments are handled entirely by DMVDAO.
		return dmvDAO.queryFileByFolderIdFileName(folder_Id,file_name,file_ex);
	}

	public void addParentId(String ParentId,String file_local_path,String file_remote_path) {
		dmvDAO.addParentId(ParentId, file_local_path ,file_remote_path);		
	}
	public List<String> queryFolderIdFromCreate(String file_Path,String file_remote_path) {
		return dmvDAO.queryFolderIdFromCreate(file_Path, file_remote_path);
	}
	public List<String> queryFolderId(String folder_name,String path_id) {
		return dmvDAO.queryFolderId(folder_name,path_id);
	}
	/**
	 * Default listener that every request in this controller extends. Unhandled callbacks do
	 * nothing, errors become MSG_SHOW_ERROR, and every request's control handle is recorded for
	 * cancel().
	 */
	class CallBack implements IHttpListener {

		private Handler handler;

		public CallBack(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onRequestStart() {}

		@Override
		public void onRequestGetControl(RequestControl control) {
			// Each request started with a CallBack overwrites the controller's control, so
			// cancel() always targets the latest request.
			DMVController.this.control = control;
		}

		@Override
		public void onRequestCancelled() {
		}

		@Override
		public void onRequestError(Exception e) {
			// For a SurdocException, its message resource id is resolved to text for the log. Any
			// other exception is replaced by a generic SurdocException(0), so receivers always
			// find a SurdocException under BUNDLE_DATA_ERROR.
			if (e instanceof SurdocException) {
				SurdocLog.e(TAG, context.getText(
						((SurdocException) e).getErrorMsgId()).toString());
			} else {
				e = new SurdocException(0);
				SurdocLog.e(TAG, e.getMessage() + "");
			}
			Message msg = new Message();
			msg.arg1 = MSG_SHOW_ERROR;
			Bundle data=new Bundle();
			data.putSerializable(BUNDLE_DATA_ERROR, e);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		@Override
		public void onRequestResult(HttpResult result) {
		}

		@Override
		public void onRequestComplete() {
		}

		/**
		 * Progress updates are ignored for all HTTP requests; only downloads report progress,
		 * through DownloadListener.
		 */
		@Override
		public void onRequestUpdateProgress(int num) {
			
		}
	}

	

}
