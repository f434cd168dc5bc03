/*
 * Shows the chosen music tracks in a RecyclerView, followed by one extra "add" row at the end, and
 * keeps the backing list that callers read back. addMusic and removeMusic change musicList and
 * notify the exact position so the list animates. The delete button on each row calls removeMusic
 * with that holder's bound data. The add row only broadcasts an intent through
 * MyApplication.getBm() and leaves track selection to its receiver.
 */
package cyrirel.recorderscreenapp.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.data.MusicData;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder>
{
	class ItemType
	{
		public static final int ITEM = 0;
		public static final int ADD = 1;
	}

	private List<MusicData> musicList = new ArrayList<MusicData>();

	@Override
	public int getItemViewType(int position)
	{
		// The add row always sits one past the last track: with 3 tracks, positions 0–2 are ITEM
		// and position 3 is ADD; with an empty list the single row at position 0 is ADD.
		return position == musicList.size() ? ItemType.ADD : ItemType.ITEM;
	}

	@Override
	public int getItemCount()
	{
		// The extra 1 is the trailing add row, so the count is never below 1.
		return musicList.size() + 1;
	}

	public void addMusic(MusicData iData)
	{
		musicList.add(iData);
		// The track is appended, so its position is size - 1 and the add row moves down one place.
		notifyItemInserted(musicList.size() - 1);
	}

	public List<MusicData> getMusicList()
	{
		// subList returns a view backed by musicList, not a copy, so changes made through it reach
		// the adapter without any notify call.
		return musicList.subList(0, musicList.size());
	}

	public MusicData[] getMusicArr()
	{
		return musicList.toArray(new MusicData[musicList.size()]);
	}

	public void removeMusic(MusicData iData)
	{
		// indexOf uses MusicData.equals, and only the first match is removed.
		int anIndex = musicList.indexOf(iData);
		if (anIndex != -1)
		{
			musicList.remove(anIndex);
			notifyItemRemoved(anIndex);
		}
		else Log.e("Recorder", "MusicData is not in Adapter");
	}

	@Override
	public MusicHolder onCreateViewHolder(ViewGroup iParent, int iViewType)
	{
		View anItemView = null;
		if (iViewType == ItemType.ITEM)
			anItemView = LayoutInflater.from(iParent.getContext()).inflate(R.layout.item_music_item, iParent, false);
		else
			anItemView = LayoutInflater.from(iParent.getContext()).inflate(R.layout.item_music_add, iParent, false);
		return new MusicHolder(anItemView, iViewType);
	}

	@Override
	public void onBindViewHolder(MusicHolder holder, int i)
	{
		// Add rows carry no data, so binding skips them; for an ITEM row, i is always below
		// musicList.size().
		if (holder.viewType == ItemType.ITEM)
			holder.updateMusic(musicList.get(i));
	}

	class MusicHolder extends RecyclerView.ViewHolder
	{
		private TextView txtName;
		private TextView txtDuration;
		private ImageView imgAdd;
		private ImageView imgDelete;

		/**
		 * Time of the last accepted tap on this holder, shared by whichever button the holder has.
		 */
		public long lastTouchTime = 0;
		public MusicData data;

		public int viewType;
		private boolean touched = false;

		public MusicHolder(View iItemView, int iViewType)
		{
			super(iItemView);
			viewType = iViewType;
			if (iViewType == ItemType.ITEM)
			{
				txtName = iItemView.findViewById(R.id.imi_txt_name);
				txtDuration = iItemView.findViewById(R.id.imi_txt_duration);
				imgDelete = iItemView.findViewById(R.id.imi_img_delete);
				imgDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						long aTime = System.currentTimeMillis();
						// Taps within 1500 ms of the last accepted one are dropped: a tap at 1000
						// ms after one accepted at 0 is ignored, and one at 1500 ms goes through.
						if (aTime - lastTouchTime >= 1500)
						{
							lastTouchTime = aTime;
							removeMusic(data);
						}
					}
				});
			}
			else
			{
				imgAdd = iItemView.findViewById(R.id.ima_img_add);
				imgAdd.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						long aTime = System.currentTimeMillis();
						if (aTime - lastTouchTime >= 1500)
						{
							lastTouchTime = aTime;
							Intent anIntent = new Intent("com.eaglemobi.gamerecorder.selectemusic");
							MyApplication.getBm().sendBroadcast(anIntent);
						}
					}
				});
			}
		}

		public void updateMusic(MusicData iData)
		{
			touched = false;
			txtName.setText(iData.name);
			// duration is in milliseconds and is truncated to whole seconds: 125500 ms gives 125
			// s, shown as 02:05.
			int anAllSeconds = iData.duration / 1000;
			int aMinutes = anAllSeconds / 60;
			int aSeconds = anAllSeconds % 60;
			txtDuration.setText(String.format("%02d:%02d", aMinutes, aSeconds));
			// The delete listener reads data at click time, so it removes whichever track this
			// holder was most recently bound to.
			data = iData;
		}
	}

}
