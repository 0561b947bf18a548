/*
 * Backs the local file list, with folders first and then files, each group sorted by name ignoring
 * case. Folder rows are only titled, and at a multi-volume root they are labelled as internal
 * storage or SD card. File rows carry a checkbox whose state is read from, and written to, the
 * upload controller. After each checkbox click the adapter calls the activity's handler with code
 * 103 so that the upload button updates.
 */
package com.jd.surdoc.dmv.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.util.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<File> filesData;
    private Handler handler;
    private Context context;
    /**
     * Starts empty, so the size check in getView treats the list as single-volume until the
     * activity supplies the volumes.
     */
    private List<File> externalStorageList = new ArrayList<File>();

    public LocalFileListAdapter(Context context, List<File> filesData, Handler handler) {
        mInflater = LayoutInflater.from(context);
        this.filesData = filesData;
        this.handler = handler;
        this.context = context;
    }

    public void setExternalStorageList(List<File> externalStorageList) {
        this.externalStorageList = externalStorageList;
    }

    public List<File> getExternalStorageList() {
        return externalStorageList;
    }

    public void setFilesData(List<File> filesData) {
        this.filesData = filesData;
        // Sorts the given list in place, so the list passed in must allow changes. The activity
        // passes the ArrayList from filterFiles.
        Collections.sort(this.filesData, new FolderComparator());
    }

    @Override
    public int getCount() {
        return filesData.size();
    }

    @Override
    public Object getItem(int position) {
        return filesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, and the activity's click listener uses the position to find the
        // file.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final File file = filesData.get(position);
        if (file.isDirectory()) {
            view = mInflater.inflate(R.layout.local_folder_list_item, null);

            ImageView img = (ImageView) view.findViewById(R.id.folder_icon);
            img.getDrawable().setLevel(1);

            TextView text = (TextView) view.findViewById(R.id.folder_list_item_title);

            // With more than one volume, folder titles come from the storage labels instead of the
            // folder name. In the second branch a folder that matches neither test keeps the
            // layout's own text.
            if (externalStorageList.size() > 1) {
                if (Environment.isEmmcSupport(externalStorageList)) {
                    if (file.getName().contains("emmc")) {
                        text.setText(context.getString(R.string.internal_storage));
                    } else {
                        text.setText(context.getString(R.string.sd_card));
                    }
                } else {
                    if (file.equals(Environment.getExternalStorageDirectory())) {
                        text.setText(context.getString(R.string.internal_storage));
                    } else if (externalStorageList.contains(file)) {
                        text.setText(context.getString(R.string.sd_card));
                    }
                }
            } else {
                text.setText(file.getName());
            }
        } else {
            view = mInflater.inflate(R.layout.local_file_list_item, null);
            TextView text = (TextView) view.findViewById(R.id.file_list_item_title);
            text.setText(file.getName());

            CheckBox checkbox = (CheckBox) view.findViewById(R.id.file_upload_checkbox);
            checkbox.setTag(position);
            // The check state is read from the controller each time a row is drawn, so selections
            // made by select-all show once the data set is notified.
            boolean isChecked = ServiceContainer.getInstance().getUploadFileController(context).isFileChecked(file);
            checkbox.setChecked(isChecked);

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    if (isChecked) {
                        ServiceContainer.getInstance().getUploadFileController(context).addFile(file);
                    } else {
                        ServiceContainer.getInstance().getUploadFileController(context).removeFile(file);
                    }

                    // notify the activity that the selection changed
                    Message msg = Message.obtain();
                    msg.arg1 = 103;
                    // handleMessage is called directly rather than sent, so the button update runs
                    // at once on the click's thread instead of being queued.
                    handler.handleMessage(msg);

                }
            });

        }

        return view;
    }

    class FolderComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // folders first, then case-insensitive name order
            if (!rhs.isDirectory() && lhs.isDirectory()) {
                return -1;
            } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                return 1;
            }

            if (!rhs.isDirectory() && !lhs.isDirectory()) {
                // The names are compared right against left and the sign is then flipped, which
                // gives ascending order. For left "b.txt" and right "A.txt", "a.txt" compared with
                // "b.txt" is negative, so 1 is returned and "b.txt" sorts after "A.txt".
                int tempInt = rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
                if (tempInt < 0) {
                    return 1;
                } else if (tempInt > 0) {
                    return -1;
                }
            }

            if (rhs.isDirectory() && lhs.isDirectory()) {
                int tempInt = rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
                if (tempInt < 0) {
                    return 1;
                } else if (tempInt > 0) {
                    return -1;
                }
            }
            // Names that differ only in case compare equal, so the stable sort keeps them in their
            // listing order.
            return 0;
        }
    }
}
