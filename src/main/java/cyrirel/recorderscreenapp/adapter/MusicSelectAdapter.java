/*
 * Lists the tracks returned by FileUtils.getMusicList() and lets the user pick them one at a time.
 * Tapping a row's select button removes that track from this list and then broadcasts its name,
 * path, duration, artist and id through MyApplication.getBm() for another screen to add. A picked
 * track leaves this list, so it cannot be picked again from the same adapter.
 */
package cyrirel.recorderscreenapp.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.data.MusicData;
import cyrirel.recorderscreenapp.utils.FileUtils;

public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.MusicAddHolder>
{
	/**
	 * The list is fetched once, when the adapter is constructed.
	 */
	private List<MusicData> musicList = FileUtils.getMusicList();

	@Override
	public int getItemCount()
	{
		return musicList.size();
	}

	@Override
	public MusicAddHolder onCreateViewHolder(ViewGroup iParent, int iViewType)
	{
		return new MusicAddHolder(LayoutInflater.from(iParent.getContext()).inflate(R.layout.item_music_select, iParent, false));
	}

	@Override
	public void onBindViewHolder(MusicAddHolder holder, int iPosition)
	{
		holder.setData(musicList.get(iPosition));
	}

	public void selectMusic(MusicData iData)
	{
		// Finds the entry by MusicData.equals and notifies its old position so the row animates
		// away.
		int anIndex = musicList.indexOf(iData);
		musicList.remove(anIndex);
		notifyItemRemoved(anIndex);
	}

	class MusicAddHolder extends RecyclerView.ViewHolder
	{
		private TextView txtName;
		private TextView txtDuration;
		private ImageView imgSelect;

		public MusicData data;
		public boolean touched = false;

		public MusicAddHolder(View iView)
		{
			super(iView);
			txtName = iView.findViewById(R.id.ims_txt_name);
			txtDuration = iView.findViewById(R.id.ims_txt_duration);
			imgSelect = iView.findViewById(R.id.ims_img_add);
			imgSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// touched blocks a second tap from sending a duplicate broadcast. setData
					// clears it when the holder is rebound.
					if(!touched)
					{
						touched = true;
						// The track leaves the list before the broadcast is built, but data still
						// refers to it, so its fields stay readable.
						selectMusic(data);
						Intent anIntent = new Intent("com.eaglemobi.gamerecorder.addbgm");
						anIntent.putExtra("name", data.name);
						anIntent.putExtra("path", data.path);
						anIntent.putExtra("duration", data.duration);
						anIntent.putExtra("artist", data.artist);
						anIntent.putExtra("id", data.id);
						MyApplication.getBm().sendBroadcast(anIntent);
					}
				}
			});
		}

		public void setData(MusicData iData)
		{
			touched = false;
			txtName.setText(iData.name);
			// Milliseconds are truncated to seconds: 59999 ms shows as 00:59.
			int anAllSeconds = iData.duration / 1000;
			int aMinutes = anAllSeconds / 60;
			int aSeconds = anAllSeconds % 60;
			txtDuration.setText(String.format("%02d:%02d", aMinutes, aSeconds));
			data = iData;
		}
	}
}
