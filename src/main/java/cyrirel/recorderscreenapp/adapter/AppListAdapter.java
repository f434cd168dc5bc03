/*
 * Keeps one list in which installed apps come first and any fixed Desktop and Select items sit at
 * the tail, counted by fixedCount. addApp inserts before that tail, addFixedItem appends to it,
 * and setAppList replaces everything and resets the count. Each holder remembers its bound
 * AppInfo. Its click listener, set once in the constructor, broadcasts the item currently shown
 * through MyApplication.getBm().
 */
package cyrirel.recorderscreenapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.data.AppInfo;
import cyrirel.recorderscreenapp.data.AppInfoType;

/**
 * Grid of apps, optionally followed by the Desktop and Select items. A tap sends selectapp with
 * the item's type, package and the adapter's tag.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    private List<AppInfo> appList = new ArrayList<>();
    /**
     * Copied into every selectapp broadcast as the "tag" extra.
     */
    private int tag;
    /** Number of Desktop / Select items at the end, which stay after the apps. */
    private int fixedCount = 0;

    public AppListAdapter(int tag) {
        this.tag = tag;
    }

    public void setAppList(List<AppInfo> list) {
        // Copies the given list, so later adds and removes leave the caller's list alone. The new
        // list holds no fixed items, hence the reset.
        appList = new ArrayList<>(list);
        fixedCount = 0;
        notifyDataSetChanged();
    }

    public void addApp(AppInfo info) {
        // Inserts before the fixed tail. Example: 4 apps plus Desktop and Select give size 6 and
        // fixedCount 2, so index is 4 and the new app lands after the apps and before Desktop.
        int index = appList.size() - fixedCount;
        appList.add(index, info);
        notifyItemInserted(index);
    }

    public void removeApp(AppInfo info) {
        // AppInfo does not override equals, so indexOf matches only the same instance.
        int index = appList.indexOf(info);
        if (index != -1) {
            appList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addDesktopItem() {
        addFixedItem(AppInfoType.DESKTOP, R.mipmap.ic_desktop, R.string.label_desktop);
    }

    public void addSelectItem() {
        addFixedItem(AppInfoType.SELECT, R.mipmap.ic_select, R.string.label_select);
    }

    private void addFixedItem(AppInfoType type, int iconId, int nameId) {
        // Icons and labels come from the application context that MyApplication.getContext()
        // returns.
        Context context = MyApplication.getContext();
        AppInfo info = new AppInfo();
        info.type = type;
        info.icon = ContextCompat.getDrawable(context, iconId);
        info.name = context.getString(nameId);
        // Appended after everything and then counted, so later addApp calls stay in front of it.
        appList.add(info);
        fixedCount++;
        notifyItemInserted(appList.size() - 1);
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.setData(appList.get(position));
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView txtName;
        public AppInfo data;

        public AppHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.ia_img_icon);
            txtName = itemView.findViewById(R.id.ia_txt_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receivers compare the action with ==, so it must be this literal.
                    Intent intent = new Intent("com.eaglemobi.gamerecorder.selectapp");
                    // data is the AppInfo last bound to this holder. The type travels as its enum
                    // name, for example "DESKTOP". Fixed items never set pkg, so they send it as
                    // null.
                    intent.putExtra("type", data.type.toString());
                    intent.putExtra("packageName", data.pkg);
                    intent.putExtra("tag", tag);
                    MyApplication.getBm().sendBroadcast(intent);
                }
            });
        }

        public void setData(AppInfo info) {
            // Stored so that the click listener, created once per holder, acts on the item now
            // shown even after recycling.
            data = info;
            imgIcon.setImageDrawable(info.icon);
            txtName.setText(info.name);
        }
    }
}
