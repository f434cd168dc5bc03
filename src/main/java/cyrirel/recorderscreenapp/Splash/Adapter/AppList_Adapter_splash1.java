/*
 * Shows store entries built from three parallel string lists of links, icon addresses and names,
 * one row per index. Each bound row shows the name and an icon loaded through Glide, and a tap
 * opens the row's link with an ACTION_VIEW intent. All three lists are read at the same index, so
 * dName and dIcon need at least as many entries as dLink.
 */
package cyrirel.recorderscreenapp.Splash.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cyrirel.recorderscreenapp.R;

public class AppList_Adapter_splash1 extends RecyclerView.Adapter<AppList_Adapter_splash1.MyViewHolder> {

    private static LayoutInflater inflater = null;
    SparseBooleanArray mSparseBooleanArray;
    public Context context;
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    int width;

    /**
     * The caller's lists are stored as they are, replacing the empty defaults, so the adapter
     * reads whatever they hold when rows are bound.
     */
    public AppList_Adapter_splash1(Context c, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
        this.context = c;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
        mSparseBooleanArray = new SparseBooleanArray(this.dLink.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore_splash, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtname.setText(dName.get(position));
        // Selection is what lets a TextView set to marquee ellipsizing scroll its text.
        holder.txtname.setSelected(true);
        // Until the image arrives the launcher icon is shown, and the loaded icon then fades in
        // over it.
        Glide.with(context).load(dIcon.get(position)).placeholder(R.mipmap.ic_launcher).crossFade().into(holder.imgIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The listener keeps the position given at bind time. If no installed activity
                    // can handle the parsed link, the ActivityNotFoundException is caught and a
                    // long toast is shown instead of crashing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dLink.get(position))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        System.gc();
    }

    @Override
    public int getItemCount() {
        // The count comes only from dLink. A shorter dName or dIcon makes onBindViewHolder throw
        // IndexOutOfBoundsException for the extra rows.
        return dLink.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public TextView txtname;
        /**
         * This is set while the holder is being constructed, before it is attached to any
         * RecyclerView, so it holds RecyclerView.NO_POSITION (-1).
         */
        public int position = getAdapterPosition();

        public MyViewHolder(View v) {
            super(v);
            imgIcon = v.findViewById(R.id.imglogo);
            txtname = v.findViewById(R.id.txtname);
        }

    }
}
