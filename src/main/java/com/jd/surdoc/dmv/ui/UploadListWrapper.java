/*
 * Builds the rows of the upload list from file items that carry task statuses, and counts each
 * status group. updateWrapper maps each status to an item type and fills the counts. It then
 * appends one title item for each non-empty group and sorts everything by type, so each title (1,
 * 5, 8) lands directly above its file rows (2 to 4, 6 to 7, 9). The adapter reads the items and
 * counts when it redraws.
 */
package com.jd.surdoc.dmv.ui;

import com.jd.surdoc.sync.task.SyncTask;
import com.jd.util.SurdocLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UploadListWrapper {
	
	/**
	 * These are filled by updateItemTypes, and uploadingCount covers running, waiting and paused
	 * items together.
	 */
	int uploadingCount;
	int completeItemCount;
	int cancelItemCount;
	int errorItemCount;
	private ArrayList<UpdateAdapterItem> adapterItems = new ArrayList<UpdateAdapterItem>();

	public ArrayList<UpdateAdapterItem> getAdapterItems() {
		return adapterItems;
	}

	/**
	 * Replaces the list reference, and updateWrapper then edits and sorts that same list in place.
	 */
	public void setAdapterItems(ArrayList<UpdateAdapterItem> adapterItems) {
		this.adapterItems = adapterItems;
	}

	public UpdateAdapterItem getAdapterItemByIndex(int index) {
		return adapterItems.get(index);
	}
	

	/**
	 * Types must be set first, because the counts they produce decide which titles get added, and
	 * the sort must come last. For example, statuses complete, start and error give types 9, 2 and
	 * 6, titles 1, 5 and 8 are added, and the sorted order is 1, 2, 5, 6, 8, 9.
	 */
	public void updateWrapper(){
		updateItemTypes();
		updateSubTitles();
		// Collections.sort is stable, so items of the same type keep their existing relative
		// order.
		Collections.sort(adapterItems, new ItemComparator());
	}
	
	private void updateSubTitles() {

		if(uploadingCount>0){
			addTitleItem(1); // uploading title
		}        		
		if(cancelItemCount>0 || errorItemCount>0){
			addTitleItem(5); // failed title
		}        		
		if(completeItemCount>0){
			addTitleItem(8); // uploaded title
		}        		
	}

	private void addTitleItem(int type) {
		UpdateAdapterItem item = new UpdateAdapterItem();
		item.setTitle(true);
		item.setItemType(type);
		adapterItems.add(item);
	}

	class ItemComparator implements Comparator<UpdateAdapterItem>  {
		public int compare(UpdateAdapterItem o1, UpdateAdapterItem o2) { 
			int value1 = o1.getItemType();
			int value2 = o2.getItemType();
			
			// Orders items by ascending type number, which is the order the adapter shows them in.
			return(value1>value2 ? 1 : (value1<value2) ? -1 : 0);
		}
	}
	
	
	// set item type
	public void updateItemTypes(){
		SurdocLog.w("[UploadListWrapper]","[updateItemTypes]");
		uploadingCount = 0;
		errorItemCount = 0;
		cancelItemCount = 0;
		completeItemCount = 0;
    	// An item whose status matches none of the six cases keeps its previous type and is not
    	// counted.
    	for(UpdateAdapterItem item : adapterItems){
    		switch(item.getStatus()){
				case SyncTask.TASK_STATUS_START:{ // running
					item.setItemType(2);
					uploadingCount++;
					break;
				}    					
				case SyncTask.TASK_STATUS_READAY:{ // waiting
					item.setItemType(3);
					uploadingCount++;
					break;
				}
				case SyncTask.TASK_STATUS_PAUSE:{ // paused
					item.setItemType(4);
					uploadingCount++;
					break;
				}
				case SyncTask.TASK_STATUS_ERROR:{ // error
					item.setItemType(6);
					errorItemCount++;
					break;
				}
				case SyncTask.TASK_STATUS_CANCEL:{ // canceled
					item.setItemType(7);
					cancelItemCount++;
					break;
				}
				case SyncTask.TASK_STATUS_COMPLETE:{ // done
					item.setItemType(9);
					completeItemCount++;
					break;
				}  
			}   		
    	}		
	}
	
	public int getUploadingCount() {
		return uploadingCount;
	}

	public void setUploadingCount(int uploadingCount) {
		this.uploadingCount = uploadingCount;
	}

	public int getCompleteItemCount() {
		return completeItemCount;
	}

	public void setCompleteItemCount(int completeItemCount) {
		this.completeItemCount = completeItemCount;
	}

	public int getCancelItemCount() {
		return cancelItemCount;
	}

	public void setCancelItemCount(int cancelItemCount) {
		this.cancelItemCount = cancelItemCount;
	}

	public int getErrorItemCount() {
		return errorItemCount;
	}

	public void setErrorItemCount(int errorItemCount) {
		this.errorItemCount = errorItemCount;
	}

}
