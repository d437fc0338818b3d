/*
 * Lists files and folders, one FileInformationBean per row, for choosing files to import. The
 * caller supplies the list through setFileList, and getView reuses rows through a FileItemHolder.
 * bindItem first clears a row and then fills it from its bean: files show a formatted size and
 * folders show a count. A row already imported shows its imported label in place of a check box.
 */
package com.tormedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.utils.FileUtil;

import java.util.ArrayList;

/**
 * 文件上传适配器
 */
public class FileUploadAdapter extends BaseAdapter {

    /**
     * Null until setFileList is called; until then getCount reports 0.
     */
    private ArrayList fileList;
    private Context context;

    public FileUploadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FileItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_upload, null);
            holder = new FileItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }

        // The list must hold FileInformationBean objects; a null entry leaves the row as bindItem
        // cleared it.
        FileInformationBean item = (FileInformationBean) fileList.get(position);
        bindItem(item, holder);


        return convertView;
    }

    /**
     * Clears the check box, texts and imported label so that a recycled row does not carry them
     * over.
     */
    private void resetHolder(FileItemHolder holder) {
        holder.checkBox.setVisibility(View.GONE);
        holder.checkBox.setChecked(false);
        holder.title.setText("");
        holder.numView.setText("");
        holder.importedView.setVisibility(View.GONE);
    }

    /**
     * Returns the very list the adapter shows, so changes made to its beans affect the rows.
     */
    public ArrayList getFileList() {
        return fileList;
    }

    public void bindItem(FileInformationBean bean, FileItemHolder holder) {
        resetHolder(holder);

        // A null bean, or one with an empty name, leaves the row cleared.
        if (bean == null || TextUtils.isEmpty(bean.getFileName())) {
            return;
        }
        if (!bean.isDir()) {
            holder.icon.setBackgroundResource(R.drawable.shelf_upload_file_icon);
            // FileUtil formats the size; a folder shows its file-count text instead.
            holder.numView.setText(FileUtil.formatFileSize(bean.getSize()) + "");
        } else {
            holder.icon.setBackgroundResource(R.drawable.shelf_upload_filedir_icon);
            holder.numView.setText(bean.getFileNums());
        }
        holder.title.setText(bean.getFileName());
        //如果已经导入
        if (bean.getHasBeenImported()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.importedView.setVisibility(View.VISIBLE);
        } else {
            // Visibility and checked state both come from the bean, so selection is changed by
            // updating the bean and rebinding.
            if (bean.isBlnIsCheckBoxShow()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (bean.isBlnIsChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    public void setFileList(ArrayList list) {
        // The list is kept by reference and no change is signalled here; rows redraw when the
        // adapter is next notified.
        fileList = list;
    }

    public class FileItemHolder {
        public TextView title;
        public TextView numView;
        public TextView importedView;
        public ImageView icon;
        public CheckBox checkBox;

        public FileItemHolder(View v) {
            title = (TextView) v.findViewById(R.id.textview_upload_title);
            numView = (TextView) v.findViewById(R.id.textview_upload_num);
            icon = (ImageView) v.findViewById(R.id.imageview_upload_file_img);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox_uploadfile_file);
            importedView = (TextView) v.findViewById(R.id.textview_imported);
        }
    }
}
