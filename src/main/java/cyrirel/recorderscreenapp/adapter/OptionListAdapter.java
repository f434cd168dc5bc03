/*
 * Builds the settings list: one section title followed by four option rows, each OptionData
 * holding a view type, an option number, a title, a description and an icon. The view type chooses
 * the layout and decides which views the holder looks up. Tapping an option row asks
 * OptionMenuBuilder for a choice dialog; picking an entry stores it through setOption and
 * refreshes the row's info text from getOption. When no dialog is returned, options 3 and 5
 * broadcast an intent through MyApplication.getBm() instead.
 */
package cyrirel.recorderscreenapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cyrirel.recorderscreenapp.data.OptionData;
import cyrirel.recorderscreenapp.data.OptionMenuBuilder;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionHolder>
{
	private List<OptionData> optionList = new ArrayList<OptionData>();
	public Context context;

	// Item types: 101 is a section title, 102 is an option row with info
	public OptionListAdapter(Context iContext)
	{
		context = iContext;
		// The first argument is the view type and the second is the option number passed to
		// OptionMenuBuilder; the title row has no description and uses icon 0.
		optionList.add(new OptionData(101, 0, context.getString(R.string.label_video_setting), null, false, 0));
		optionList.add(new OptionData(102, 0, context.getString(R.string.label_resolution), context.getString(R.string.label_resolution_desc), true, R.mipmap.ic_resolution));
		optionList.add(new OptionData(102, 1, context.getString(R.string.label_fps), context.getString(R.string.label_fps_desc), true, R.mipmap.ic_fps));
		optionList.add(new OptionData(102, 2, context.getString(R.string.label_bitrate), context.getString(R.string.label_bitrate_desc), true, R.mipmap.ic_bitrate));
		optionList.add(new OptionData(102, 6, context.getString(R.string.label_countdown), context.getString(R.string.label_countdown_desc), true, R.mipmap.ic_time));
	}

	@Override
	public int getItemViewType(int position)
	{
		// The stored type, 101 or 102, becomes the view type that onCreateViewHolder receives.
		return optionList.get(position).type;
	}

	@Override
	public int getItemCount()
	{
		return optionList.size();
	}

	@Override
	public OptionHolder onCreateViewHolder(ViewGroup iParent, int iViewType)
	{
		View anItemView = null;
		// Any type other than 102 gets the title layout.
		if (iViewType == 102)
			anItemView = LayoutInflater.from(iParent.getContext()).inflate(R.layout.item_option_info, iParent, false);
		else anItemView = LayoutInflater.from(iParent.getContext()).inflate(R.layout.item_option_title, iParent, false);
		return new OptionHolder(anItemView, iViewType);
	}

	@Override
	public void onBindViewHolder(OptionHolder holder, int position)
	{
		holder.setData(optionList.get(position));
	}


	class OptionHolder extends RecyclerView.ViewHolder
	{
		private TextView txtTitle;
		private TextView txtDesc;
		private TextView txtInfo;
		private ImageView imgIcon;
		private ImageView imgArrow;
		public OptionData data;

		public OptionHolder(View iView, int iViewType)
		{
			super(iView);
			// Title rows look up only their title view and get no click listener, so their other
			// view fields stay null.
			if (iViewType == 101)
			{
				txtTitle = iView.findViewById(R.id.iot_txt_title);
			}
			else
			{
				txtTitle = iView.findViewById(R.id.ioi_txt_title);
				txtDesc = iView.findViewById(R.id.ioi_txt_desc);
				txtInfo = iView.findViewById(R.id.ioi_txt_info);
				imgIcon = iView.findViewById(R.id.ioi_img_icon);
				imgArrow = iView.findViewById(R.id.ioi_img_arrow);
				iView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// data is read at click time, so the dialog is for the option this holder
						// is currently bound to.
						AlertDialog.Builder builder = OptionMenuBuilder.getBuilder(context, data.option,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// which is the index of the tapped dialog entry; it is
										// stored, and the info text is read again so the row shows
										// the new value at once.
										OptionMenuBuilder.setOption(data.option, which);
										updateInfo();
									}
								});
						if (builder != null) builder.show();
						else if (data.option == 3)
						{
							Intent anIntent = new Intent("com.eaglemobi.gamerecorder.showrate");
							MyApplication.getBm().sendBroadcast(anIntent);
						}
						else if (data.option == 5)
						{
							Intent anIntent = new Intent("com.eaglemobi.gamerecorder.showfacebook");
							MyApplication.getBm().sendBroadcast(anIntent);
						}
					}
				});
			}
		}

		public void setData(OptionData iData)
		{
			data = iData;
			// imgIcon is null for title rows, so they skip the icon.
			if (imgIcon != null)
				imgIcon.setImageResource(iData.iconId);
			txtTitle.setText(iData.title);
			if (iData.type == 102)
			{
				if (iData.desc != null)
				{
					txtDesc.setText(iData.desc);
					txtDesc.setVisibility(View.VISIBLE);
				}
				else txtDesc.setVisibility(View.GONE);
				// Only option rows have a txtInfo view, so the info text is refreshed for type 102
				// alone.
				updateInfo();
			}
		}

		public void updateInfo()
		{
			// A null result leaves the info text empty; otherwise element 0 goes to
			// TextView.setText(int), which Android treats as a string resource id.
			int[] aValue = OptionMenuBuilder.getOption(data.option);
			if (aValue != null)
				txtInfo.setText(aValue[0]);
			else txtInfo.setText("");
		}
	}
}
