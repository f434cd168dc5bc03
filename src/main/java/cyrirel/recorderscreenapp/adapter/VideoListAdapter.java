package cyrirel.recorderscreenapp.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cyrirel.recorderscreenapp.data.RecordData;

// SKELETON: to be completed
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public VideoListAdapter(android.content.Context context, List<RecordData> list, boolean openFirst) { }

    public void addVideo(RecordData record) { }

    public void updateVideo(RecordData record) { }






    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public int getItemCount() { return 0; }
}
