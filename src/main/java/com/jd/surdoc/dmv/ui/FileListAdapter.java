/*
 * Backs a list that shows folders first and files after them, using two row layouts. Positions
 * below the folder count map to folderInfoData, and the rest map to fileInfoData shifted by that
 * count. setFolderInfoData loads the public and received folder ids, then sorts folders so special
 * ones lead. getView reuses recycled rows through per-type holders, then setFileHolder or
 * setFolderHolder fills them.
 */
package com.jd.surdoc.dmv.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.surdoc.Constants;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private List<FolderInfo> folderInfoData;
	private List<FileInfo> fileInfoData;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * getViewTypeCount returns this, so the two type constants must stay within 0..VIEW_TYPE-1, as
	 * Android requires for recycled row types.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_FILE = 0;
	final int TYPE_FOLDER = 1;
	/**
	 * Both ids are loaded only in setFolderInfoData, and FolderComparator and setFolderHolder
	 * compare against them.
	 */
	private String publicId = "";
	private String receivedId = "";

	private Handler handler;

	/**
	 * Neither list may be null, since getCount calls size() on both. The constructor neither sorts
	 * folders nor loads the special ids.
	 */
	public FileListAdapter(Context context, List<FileInfo> fileInfoData,
			List<FolderInfo> folderInfoData, Handler han) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		this.folderInfoData = folderInfoData;
		this.fileInfoData = fileInfoData;
		this.handler = han;
		this.context = context;
	}

	public List<FolderInfo> getFolderInfoData() {
		return folderInfoData;
	}

	public void setFolderInfoData(List<FolderInfo> folderInfoData) {
		// The ids are read before sorting because FolderComparator compares against them.
		publicId = ServiceContainer.getInstance().getAppStateService()
				.getPublicDirId(context);
		receivedId = ServiceContainer.getInstance().getAppStateService()
				.getReceivedDirId(context);
		this.folderInfoData = folderInfoData;

		// The caller's list is sorted in place, not copied. Collections.sort is stable, so folders
		// the comparator treats as equal keep their input order.
		Collections.sort(this.folderInfoData, new FolderComparator());
	}

	public List<FileInfo> getFileInfoData() {
		return fileInfoData;
	}

	/**
	 * Neither setter calls notifyDataSetChanged, so the list redraws only when the caller asks.
	 */
	public void setFileInfoData(List<FileInfo> fileInfoData) {
		this.fileInfoData = fileInfoData;
	}

	public int getCount() {
		return folderInfoData.size() + fileInfoData.size();
	}

	public int getItemViewType(int position) {
		// With 3 folders, positions 0-2 are TYPE_FOLDER and position 3 onward is TYPE_FILE.
		return position >= folderInfoData.size() ? TYPE_FILE : TYPE_FOLDER;
	}

	public Object getItem(int i) {
		// With 3 folders, i = 5 returns fileInfoData.get(2).
		return i >= folderInfoData.size() ? fileInfoData.get(i
				- folderInfoData.size()) : folderInfoData.get(i);
	}

	public long getItemId(int i) {
		// The id is just the position, so it changes whenever the lists change.
		return i;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder1 folderHolder = null;
		ViewHolder2 fileHolder = null;

		int itemViewType = getItemViewType(position);

		// Because view types are declared, a recycled convertView always comes from the same row
		// type, so the tag cast below matches its holder.
		if (convertView == null) {
			switch (itemViewType) {
			case TYPE_FILE:
				convertView = mInflater.inflate(R.layout.file_list_item, null);
				fileHolder = new ViewHolder2();
				fileHolder.star = (ImageView) convertView
						.findViewById(R.id.file_star_icon);
				fileHolder.icon = (ImageView) convertView
						.findViewById(R.id.file_icon);
				fileHolder.action = (ImageView) convertView
						.findViewById(R.id.file_list_item_button);
				fileHolder.title = (TextView) convertView
						.findViewById(R.id.file_list_item_title);
				fileHolder.time = (TextView) convertView
						.findViewById(R.id.file_list_item_time);
				fileHolder.size = (TextView) convertView
						.findViewById(R.id.file_list_item_size);
				convertView.setTag(fileHolder);
				break;
			case TYPE_FOLDER:
				convertView = mInflater.inflate(R.layout.folder_list_item, null);
				folderHolder = new ViewHolder1();
				folderHolder.star = (ImageView) convertView
						.findViewById(R.id.folder_star_icon);
				folderHolder.icon = (ImageView) convertView
						.findViewById(R.id.folder_icon);
				folderHolder.action = (ImageView) convertView
						.findViewById(R.id.folder_list_item_button);
				folderHolder.title = (TextView) convertView
						.findViewById(R.id.folder_list_item_title);
				folderHolder.time = (TextView) convertView
						.findViewById(R.id.folder_list_item_time);
				folderHolder.size = (TextView) convertView
						.findViewById(R.id.folder_list_item_size);
				convertView.setTag(folderHolder);
				break;
			}
		} else {
			switch (itemViewType) {
			case TYPE_FILE:
				fileHolder = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_FOLDER:
				folderHolder = (ViewHolder1) convertView.getTag();
				break;
			}
		}
		switch (itemViewType) {
		case TYPE_FILE:
			setFileHolder(fileHolder, position, convertView);
			break;
		case TYPE_FOLDER:
			setFolderHolder(folderHolder, position, convertView);
			break;
		}

		return convertView;
	}

	private void setFileHolder(ViewHolder2 holder, int position, View convertView) {
		// Subtracts the folder count to turn the list position into a file index.
		FileInfo fileInfo = fileInfoData.get(position - folderInfoData.size());
		ImageView icon = holder.star;
		icon.setVisibility(View.GONE);
		// The star is hidden, but its level is still set. A non-numeric star value throws
		// NumberFormatException.
		icon.getDrawable().setLevel(Integer.parseInt(fileInfo.getStar()));
		icon = holder.icon;
		// Extensions are lowercased before lookup, and an extension not in FILE_EXT_MAPPING gets
		// icon level 1.
		Integer fileExtension = Constants.FILE_EXT_MAPPING.get(fileInfo
				.getSrcExtension().toLowerCase());
		if (fileExtension != null) {
			icon.getDrawable().setLevel(fileExtension);
		} else {
			if ("3".equals(fileInfo.getSrcHasType())) {
				icon.getDrawable().setLevel(1);
			} else {
				icon.getDrawable().setLevel(1);
			}
		}
		icon = holder.action;

		TextView et = holder.title;
		// The extension is appended directly after the name, or nothing if it is null.
		et.setText(fileInfo.getDocName()
				+ (fileInfo.getSrcExtension() == null ? "" : fileInfo
						.getSrcExtension()));

		et = holder.time;
		String inputTime = "";
		// An empty modify time falls back to the create time.
		if ("".equals(fileInfo.getUTCModifyTimeStr())) {
			inputTime = fileInfo.getUTCCreateTimeStr();
		} else {
			inputTime = fileInfo.getUTCModifyTimeStr();
		}
		et.setText(context.getString(R.string.updated)
				+ " "
				+ StringUtil
						.utc2LocalDate(
								context, inputTime));
		
		et = holder.size;
		// Page count shows only for files with a layout whose read state is neither "1" nor "2";
		// otherwise the byte size shows. A count of 0 or 1 uses the singular word, for example "0
		// page".
		if (fileInfo.getHasLayout() && !fileInfo.getReadState().equals("1")
				&& !fileInfo.getReadState().equals("2")) {
			if (fileInfo.getPageCount() <= 1) {
				et.setText(fileInfo.getPageCount() + " "
						+ context.getText(R.string.page).toString());
			} else {
				et.setText(fileInfo.getPageCount() + " "
						+ context.getText(R.string.pages).toString());
			}
		}else{
			// A null size displays as zero; otherwise the string must parse as a long.
			if (fileInfo.getSize() != null) {
				et.setText(StringUtil.toStringSize(Long.parseLong(fileInfo.getSize())));
			}else{
				et.setText(StringUtil.toStringSize(0l));
			}
		}

	}

	private void setFolderHolder(ViewHolder1 holder, int position,
			View convertView) {
		// Folders come first, so the position is the folder index.
		FolderInfo folderInfo = folderInfoData.get(position);
		ImageView icon = holder.star;
		icon.setVisibility(View.GONE);
		icon.getDrawable().setLevel(Integer.parseInt(folderInfo.getStar()));
		icon = holder.icon;
		// The "icon-google-normal" gif picks icon level 2, and any other value picks level 1.
		if ("icon-google-normal".equals(folderInfo.getGif())) {
			icon.getDrawable().setLevel(2);
		} else {
			icon.getDrawable().setLevel(1);
		}
		TextView et = holder.title;
		// The name resource id is written onto the FolderInfo itself, so it persists for later
		// binds and for other users of the list.
		if(folderInfo.getDirId().equals(receivedId)){
			folderInfo.setDirNameId(R.string.dmv_received_folder_name);
		}
		if(folderInfo.getDirId().equals(publicId)){
			folderInfo.setDirNameId(R.string.dmv_public_folder_name);
		}
		if(folderInfo.getDirNameId()>0){
			et.setText(folderInfo.getDirNameId());
		}else{
			et.setText(folderInfo.getDirName());
		}

		et = holder.time;
		String inputTime = "";
		if ("".equals(folderInfo.getUTCModifyTimeStr())) {
			inputTime = folderInfo.getUTCCreateTimeStr();
		} else {
			inputTime = folderInfo.getUTCModifyTimeStr();
		}
		et.setText(context.getString(R.string.updated)
				+ " " +
				StringUtil.utc2LocalDate(context, inputTime));

		et = holder.size;
		// Same singular rule as pages: 0 or 1 uses the singular word.
		if (folderInfo.getFilesize() <= 1) {
			et.setText(folderInfo.getFilesize() + " "
					+ context.getText(R.string.file).toString());
		} else {
			et.setText(folderInfo.getFilesize() + " "
					+ context.getText(R.string.files).toString());
		}
		ImageView viewBtn = holder.action;
		if (folderInfo.getPermission() == 0) {
		}
		// Since position is below the folder count, this is the same object as folderInfo.
		FolderInfo folder = (FolderInfo) getItem(position);
		String syncId = ServiceContainer.getInstance().getAppStateService()
				.getSyncDirId(context);

		// check is special folder
		if (folder.getDirId().equals(syncId)
				|| folder.getDirId().equals(publicId)
				|| folder.getDirId().equals(receivedId)
				|| folder.getDirName().equals("Mobile Devices via SurDoc")) {
			folder.setPermission(8);
		}
		
		if ((folder.getPermission() & 8) != 0) {
		}
		viewBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
	}

	/**
	 * File-row holder, stored as the row's tag so that binding skips findViewById.
	 */
	class ViewHolder2 {
		ImageView star;
		ImageView icon;
		ImageView action;
		TextView title;
		TextView time;
		TextView size;
	}

	/**
	 * Folder-row holder, the counterpart of ViewHolder2 for folder_list_item views.
	 */
	class ViewHolder1 {
		ImageView star;
		ImageView icon;
		ImageView action;
		TextView title;
		TextView time;
		TextView size;
	}

	/**
	 * Checks run in a fixed order: received, public, sync id, then the "Mobile Devices via SurDoc"
	 * name. So compare(public, received) returns 1, because the arg1-is-received check comes
	 * before the arg0-is-public check. Other pairs compare equal.
	 */
	class FolderComparator implements Comparator<FolderInfo> {
		public int compare(FolderInfo arg0, FolderInfo arg1) {
			// received, public, synced and mobile folders come first
			int[] sortRules = { -1, 1 };
			if (arg0.getDirId().equals(receivedId)) {
				return sortRules[0];
			}
			if (arg1.getDirId().equals(receivedId)) {
				return sortRules[1];
			}
			if (arg0.getDirId().equals(publicId)) {
				return sortRules[0];
			}
			if (arg1.getDirId().equals(publicId)) {
				return sortRules[1];
			}
			// Unlike the public and received ids, the sync id is fetched again on every
			// comparison.
			String syncIds = ServiceContainer.getInstance()
					.getAppStateService().getSyncDirId(context);
			if (arg0.getDirId().equals(syncIds)) {
				return sortRules[0];
			}
			if (arg1.getDirId().equals(syncIds)) {
				return sortRules[1];
			}
			if (arg0.getDirName().equals(
					"Mobile Devices via SurDoc")) {
				return sortRules[0];
			}
			if (arg1.getDirName().equals(
					"Mobile Devices via SurDoc")) {
				return sortRules[1];
			}
			return 0;
		}
	}

}
