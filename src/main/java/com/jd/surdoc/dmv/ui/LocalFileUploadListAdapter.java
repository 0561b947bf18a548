/*
 * Shows the upload list in a ListView, where each row is either a section title or a file entry,
 * taken from an UploadListWrapper that the adapter fetches from the UploadFileController on every
 * notifyDataSetChanged. getCount and getView read whichever wrapper is held at that moment.
 * getView reuses one row layout for all item types, switching the title part and the file part on
 * and off. The button on a file row changes the matching task's status in the controller's queue
 * and then asks the controller to refresh the UI.
 */
package com.jd.surdoc.dmv.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.surdoc.upload.UploadFileController;
import com.jd.util.SurdocLog;

public class LocalFileUploadListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts as an empty wrapper, so getCount returns 0 until the first notifyDataSetChanged
	 * replaces it.
	 */
	private UploadListWrapper uploadListWrapper = new UploadListWrapper();
    private UploadFileController uploadController; 
    private Context context;

	public LocalFileUploadListAdapter(Context context, Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// The same controller supplies the wrapper and handles every button click, so rows and
		// tasks come from one source.
		uploadController = ServiceContainer.getInstance().getUploadFileController(context);
	}
	
	@Override
	public void notifyDataSetChanged() {		
		SurdocLog.w("[LocalFileUploadListAdapter]", "[notifyDataSetChanged]");		
		// The wrapper reference is swapped before the super call, because the super call makes the
		// list call getCount and getView again, and those must see the new items.
		uploadListWrapper = uploadController.getUploadListWrapper();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		SurdocLog.w("[LocalFileUploadListAdapter]",
				"[getCount]count:"+uploadListWrapper.getAdapterItems().size()
				);

		return uploadListWrapper.getAdapterItems().size();
	}

	/**
	 * Rows are looked up by position through the wrapper in getView, not through getItem.
	 */
	@Override
	public Object getItem(int index) {		
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

    /**
     * Caches the sub-views of one inflated row and is stored as the row's tag, so findViewById
     * runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView subTitle;   
        LinearLayout subtitleLayout;   
        
        LinearLayout itemLayout;
        TextView fileName;   
        TextView uploadState;
        ProgressBar progressBar;
        ImageView uploadBtn;
        
    }

	
	/**
	 * Switches a recycled row into file mode and binds the button to this item. The tag is
	 * overwritten on every bind, so a click acts on the item the row shows now, not on the one it
	 * showed before it was recycled.
	 */
	private void initFileItemLayout(ViewHolder viewHolder,final UpdateAdapterItem updateAdapterItem) {
        viewHolder.subtitleLayout.setVisibility(View.GONE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        viewHolder.fileName.setText(updateAdapterItem.getFile().getName());
        viewHolder.uploadBtn.setTag(updateAdapterItem);
        viewHolder.uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read back from the tag, which getView set during the latest bind of
				// this row.
				UpdateAdapterItem item = (UpdateAdapterItem)v.getTag();
				// The item's task index selects the live SyncTask in the controller's queue, and
				// that task's status is what the click changes.
				SyncTask task = uploadController.getTaskQueue().getTask(item.getTaskIndex());
				
				// task states: 1 waiting, 2 paused, 3 error, 4 canceled
				boolean isPaused = (item.getStatus() == SyncTask.TASK_STATUS_PAUSE)?true:false;
				boolean isError = (item.getStatus() == SyncTask.TASK_STATUS_ERROR)?true:false;
				boolean isCanceled = (item.getStatus() == SyncTask.TASK_STATUS_CANCEL)?true:false;

				// Paused, error and canceled tasks all go back to ready with the level 0 icon, and
				// the controller is told to start uploading. Any other status is paused with the
				// level 1 icon. The button is visible only on waiting, paused, error and canceled
				// rows, so the last branch is reached from waiting rows.
				if(isPaused){
					((ImageView)v).getDrawable().setLevel(0); // wait
					task.setStatus(SyncTask.TASK_STATUS_READAY);
					uploadController.startUploadFiles();
				} else if(isError || isCanceled){
					((ImageView)v).getDrawable().setLevel(0); // wait
					task.setStatus(SyncTask.TASK_STATUS_READAY);
					uploadController.startUploadFiles();
				} else {
					((ImageView)v).getDrawable().setLevel(1); // pause
					task.setStatus(SyncTask.TASK_STATUS_PAUSE);
				}

			    // update ui
			    uploadController.notifyUi(106);		    

			}
        	
        });
		
	}
	
	
	/**
	 * Each case sets the visibility of every sub-view it uses, because a recycled row keeps
	 * whatever the previous item type left visible.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {		

		ViewHolder viewHolder;
	
		SurdocLog.w("[LocalFileUploadListAdapter]",
							"[getView]index:"+index+
							"|convertView:|Items().size:" + convertView +
							uploadListWrapper.getAdapterItems().size()
				);

		// The item is fetched before inflation, so an index outside the wrapper's list fails here
		// before any view work.
		UpdateAdapterItem updateAdapterItem = uploadListWrapper.getAdapterItemByIndex(index);

		if(convertView == null){
			convertView = mInflater.inflate(R.layout.local_upload_file_list_item, null);
	        viewHolder = new ViewHolder();

	        viewHolder.subTitle = (TextView) convertView.findViewById(R.id.upload_subtitle);
	        viewHolder.itemLayout = (LinearLayout)convertView.findViewById(R.id.upload_item_layout);
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_list_item_title);
            viewHolder.subtitleLayout = (LinearLayout)convertView.findViewById(R.id.upload_subtitle_layout);
            viewHolder.uploadState = (TextView) convertView.findViewById(R.id.file_upload_state);
            viewHolder.progressBar =  (ProgressBar)convertView.findViewById(R.id.file_upload_progress);
            viewHolder.uploadBtn = (ImageView)convertView.findViewById(R.id.file_upload_btn);
	        convertView.setTag(viewHolder);
		} else {
    		viewHolder = (ViewHolder)convertView.getTag();
			// A reused row gets a transparent background again, because the error case paints its
			// row orange and that colour would otherwise carry over to other item types.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));    			
		}
		SurdocLog.w("[LocalFileUploadListAdapter]","getItemType:"+updateAdapterItem.getItemType());
        // Types 1, 5 and 8 are section titles and the others are file rows, as set by the wrapper.
        // A type outside 1 to 9 matches no case, so the row keeps the views it was last bound
        // with.
        switch (updateAdapterItem.getItemType()) {	        
        	case 1: // uploading title
        		// The count is the wrapper's uploadingCount, which covers running, waiting and
        		// paused tasks. With one running and two waiting tasks, the title reads the
        		// uploading string followed by "(3)".
        		String subTitletext = context.getString(R.string.uploading)+"("+uploadListWrapper.getUploadingCount()+")";
	            viewHolder.subTitle.setText(subTitletext);
	            viewHolder.subtitleLayout.setVisibility(View.VISIBLE);
		        viewHolder.itemLayout.setVisibility(View.GONE);
		        break;
        	case 2:{ // uploading file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		// With a maximum of 100, the item's progress is read as a percentage, so a
        		// progress of 42 fills 42 percent of the bar.
        		viewHolder.progressBar.setMax(100);
        		viewHolder.progressBar.setProgress(updateAdapterItem.getProgress());
        		viewHolder.progressBar.setVisibility(View.VISIBLE);
        		viewHolder.uploadState.setVisibility(View.GONE);
        		// The button is hidden for a running upload, so only waiting, paused, error and
        		// canceled rows can be toggled.
        		viewHolder.uploadBtn.setVisibility(View.GONE);
        		break;
        	}
        	case 3:{ // waiting file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		viewHolder.uploadBtn.getDrawable().setLevel(0); // wait
        		// A waiting row shows the wait icon, and a click on it takes the last branch of
        		// the listener, which pauses the task.
        		viewHolder.uploadBtn.setVisibility(View.VISIBLE);
        		viewHolder.progressBar.setVisibility(View.GONE);
        		viewHolder.uploadState.setVisibility(View.VISIBLE);
        		viewHolder.uploadState.setText(context.getString(R.string.wait));
        		break;
        	}
        	case 4:{ // paused file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		viewHolder.uploadBtn.getDrawable().setLevel(1); // pause
        		viewHolder.uploadBtn.setVisibility(View.VISIBLE);
        		viewHolder.progressBar.setVisibility(View.GONE);
        		viewHolder.uploadState.setVisibility(View.VISIBLE);
        		viewHolder.uploadState.setText(context.getString(R.string.pause));
        		break;
        	}
        	case 5: // failed title
        		// Canceled and error counts are added together, so 2 errors and 1 canceled task
        		// show "(3)".
        		String failSubTitletext = context.getString(R.string.Failed)+"("+(uploadListWrapper.getCancelItemCount() + uploadListWrapper.getErrorItemCount())+")";
	            viewHolder.subTitle.setText(failSubTitletext);
	            viewHolder.subtitleLayout.setVisibility(View.VISIBLE);
		        viewHolder.itemLayout.setVisibility(View.GONE);
		        break;
        	case 6:{ // error file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		viewHolder.progressBar.setVisibility(View.GONE);
        		// This orange background is cleared by the transparent reset when the row is
        		// reused.
        		convertView.setBackgroundColor(context.getResources().getColor(R.color.holo_orange_dark));
        		viewHolder.uploadState.setVisibility(View.VISIBLE);
        		viewHolder.uploadState.setText(context.getString(R.string.error));
        		// Error and canceled rows show the pause-level icon, and a click on either one
        		// sets the task back to ready.
        		viewHolder.uploadBtn.getDrawable().setLevel(1); // pause
        		viewHolder.uploadBtn.setVisibility(View.VISIBLE);
        		break;
        	}
        	case 7:{ // canceled file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		viewHolder.progressBar.setVisibility(View.GONE);
        		viewHolder.uploadState.setVisibility(View.VISIBLE);
        		viewHolder.uploadState.setText(context.getString(R.string.Canceled));
        		viewHolder.uploadBtn.getDrawable().setLevel(1); // pause
        		viewHolder.uploadBtn.setVisibility(View.VISIBLE);
        		break;
        	}
        	case 8: // uploaded title
        		// The count comes from completeItemCount in the wrapper, which counts items with
        		// the complete status.
        		String completeSubTitletext = context.getString(R.string.uploaded)+"("+uploadListWrapper.getCompleteItemCount()+")";
	            viewHolder.subTitle.setText(completeSubTitletext);	        		
	            viewHolder.subtitleLayout.setVisibility(View.VISIBLE);
		        viewHolder.itemLayout.setVisibility(View.GONE);
		        break;
        	case 9:{ // uploaded file
        		initFileItemLayout(viewHolder,updateAdapterItem);
        		viewHolder.uploadBtn.setVisibility(View.GONE);
        		viewHolder.progressBar.setVisibility(View.GONE);
        		viewHolder.uploadState.setVisibility(View.VISIBLE);
        		// Finished rows show the item's completion time in the state field in place of a
        		// status word, and they have no button.
        		viewHolder.uploadState.setText(updateAdapterItem.getCompleteTime());
        		break;
        	}
        }

		return convertView;
	}


}
