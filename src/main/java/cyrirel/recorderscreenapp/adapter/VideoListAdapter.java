/*
 * Shows the record list and turns row actions into changes to files, the database and broadcasts.
 * Only one row's controls are open at a time. openId holds that record's id and every bind
 * compares against it, so a toggle only needs to rebind the old and the new row. Play and share
 * send only the path, while edit, delete and rename send every field through
 * RecordData.setIntentExtra. Delete and rename first ask in an AlertDialog, then update the file,
 * the database and CatchUtils before notifying the view and broadcasting.
 */
package cyrirel.recorderscreenapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.data.RecordData;
import cyrirel.recorderscreenapp.utils.CatchUtils;
import cyrirel.recorderscreenapp.utils.DatabaseUtils;
import cyrirel.recorderscreenapp.utils.FileUtils;

/**
 * One row per record: thumbnail, name, duration and size. A tap on a row opens its control panel
 * (play, share, edit, delete, rename) and closes the one opened before.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    private Context context;
    /**
     * Held by reference, so addVideo and deleteVideo also change the caller's list.
     */
    private List<RecordData> videoList;
    /** Id of the record whose controls are open, -1 for none. */
    private int openId = -1;

    public VideoListAdapter(Context context, List<RecordData> list, boolean openFirst) {
        this.context = context;
        videoList = list;
        // With openFirst, the record at position 0 shows its controls on first bind. An empty list
        // keeps -1.
        if (openFirst && !list.isEmpty()) openId = list.get(0).id;
    }

    public void addVideo(RecordData record) {
        // New records go to the top, position 0.
        videoList.add(0, record);
        notifyItemInserted(0);
    }

    public void updateVideo(RecordData record) {
        // Looked up by id, so a record rebuilt from an intent still replaces the right row.
        // Unknown ids are ignored.
        int index = indexOf(record.id);
        if (index != -1) {
            videoList.set(index, record);
            notifyItemChanged(index);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).id == id) return i;
        }
        return -1;
    }

    private void send(String action, RecordData record) {
        Intent intent = new Intent(action);
        record.setIntentExtra(intent);
        MyApplication.getBm().sendBroadcast(intent);
    }

    private void deleteVideo(RecordData record) {
        // Removes the file, the database row and the cached video data, then the list row, and
        // finally announces deletevideo with all of the record's fields.
        new File(record.path).delete();
        DatabaseUtils.getInstance().deleteRecord(record);
        CatchUtils.getInstance().clearVideoData(record.id);
        // Located by id when the dialog is confirmed, since rows may have moved since the tap.
        int index = indexOf(record.id);
        videoList.remove(index);
        notifyItemRemoved(index);
        send("com.eaglemobi.gamerecorder.deletevideo", record);
    }

    /** Renames the file in its folder, keeping its extension. */
    private void renameVideo(RecordData record, String name) {
        File file = new File(record.path);
        String fileName = file.getName();
        // The extension is taken from the last dot. Example: clip.mp4 renamed to trip becomes
        // trip.mp4 in the same folder, and a file name without a dot gets no extension.
        int dot = fileName.lastIndexOf('.');
        File dst = new File(file.getParentFile(), name + (dot == -1 ? "" : fileName.substring(dot)));
        // An empty name or one taken in the folder changes nothing: renameTo would replace that file.
        if (!name.isEmpty() && !dst.exists() && file.renameTo(dst)) {
            // The record, the database and the row are updated only after renameTo succeeds. A
            // failed rename leaves all of them as they were.
            record.path = dst.getAbsolutePath();
            DatabaseUtils.getInstance().updateRecord(record);
            // The row's name is read from record.path, so rebinding shows the new name.
            notifyItemChanged(indexOf(record.id));
            send("com.eaglemobi.gamerecorder.renamevideo", record);
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        holder.setData(videoList.get(position));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgThumb;
        private TextView txtName;
        private TextView txtDuration;
        private TextView txtSize;
        private View layControls;
        /**
         * The record last bound to this row. Every button handler acts on it.
         */
        public RecordData data;

        public VideoHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.iv_img_thumb);
            txtName = itemView.findViewById(R.id.iv_txt_name);
            txtDuration = itemView.findViewById(R.id.iv_txt_duration);
            txtSize = itemView.findViewById(R.id.iv_txt_size);
            layControls = itemView.findViewById(R.id.iv_lay_controls);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.iv_btn_play).setOnClickListener(this);
            itemView.findViewById(R.id.iv_btn_share).setOnClickListener(this);
            itemView.findViewById(R.id.iv_btn_edit).setOnClickListener(this);
            itemView.findViewById(R.id.iv_btn_delete).setOnClickListener(this);
            itemView.findViewById(R.id.iv_btn_rename).setOnClickListener(this);
        }

        public void setData(RecordData record) {
            data = record;
            // Thumbnail, duration and size come from CatchUtils, looked up from the record.
            // deleteVideo clears that entry by id.
            CatchUtils.VideoData video = CatchUtils.getInstance().getVideoData(record);
            imgThumb.setImageBitmap(video.thumbnail);
            txtName.setText(FileUtils.getFileName(record.path));
            txtDuration.setText(video.duration);
            txtSize.setText(video.size);
            // Visibility is set on every bind because recycled holders may still carry another
            // row's state.
            layControls.setVisibility(record.id == openId ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // One listener serves the row and its five buttons. Any id other than a button's
            // belongs to the row itself.
            int id = v.getId();
            if (id == R.id.iv_btn_play) {
                MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.playvideo").putExtra("path", data.path));
            } else if (id == R.id.iv_btn_share) {
                MyApplication.getBm().sendBroadcast(new Intent("com.eaglemobi.gamerecorder.sharevideo").putExtra("path", data.path));
            } else if (id == R.id.iv_btn_edit) {
                send("com.eaglemobi.gamerecorder.editvideo", data);
            } else if (id == R.id.iv_btn_delete) {
                // Captured now, because the holder may be rebound to another record before the
                // dialog is confirmed.
                final RecordData record = data;
                new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.tips_delete_video)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.tips_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteVideo(record);
                            }
                        }).show();
            } else if (id == R.id.iv_btn_rename) {
                final RecordData record = data;
                final EditText edtName = new EditText(context);
                edtName.setSingleLine();
                // Prefilled with the name that FileUtils.getFileName gives for the current path.
                edtName.setText(FileUtils.getFileName(record.path));
                new AlertDialog.Builder(context).setTitle(R.string.label_rename).setView(edtName)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.tips_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                renameVideo(record, edtName.getText().toString());
                            }
                        }).show();
            } else {
                // A tap on the row opens its controls, or closes them if already open.
                int old = indexOf(openId);
                // Tapping the open row closes it (-1), and tapping another row moves openId there.
                // Example: with openId 7, a tap on record 9 finds old as record 7's position, sets
                // openId to 9, and rebinds both rows.
                openId = data.id == openId ? -1 : data.id;
                // old is -1 when nothing was open or the open record is no longer in the list.
                if (old != -1) notifyItemChanged(old);
                notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
