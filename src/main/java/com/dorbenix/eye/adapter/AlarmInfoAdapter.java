/*
 * Binds alarm messages to list rows for a sticky-header list, with a checkbox per row that only
 * shows in Mode.Edit. Check state is kept per position in two sparse arrays: typeList drives what
 * each box displays, and mSelectedInfo holds the selected messages that are passed to the
 * OnItemSelectorListener with their count. Checkbox toggles, handleClick and selectAll write these
 * arrays, and getView reads typeList back when rows are drawn. removeAlarmInfo deletes the
 * selected messages from the list and then resets the per-position state, because positions shift
 * after removal.
 */
package com.dorbenix.eye.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.entity.MessageInfo;
import com.dorbenix.eye.entity.Mode;
import com.dorbenix.eye.listener.OnItemSelectorListener;
import com.dorbenix.eye.widget.stickyListHeaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer {

	/**
	 * Stored by reference from the constructor or setData, so removals here change the caller's
	 * list too.
	 */
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private LayoutInflater mInflater;
	/**
	 * Check state keyed by list position; a missing key is read as UnCheck.
	 */
	private SparseArray<Type> typeList = new SparseArray<Type>();
	/**
	 * Shared across getView calls and reset at the start of each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder mHolder;
	/** 已经选中的子项 */
	private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<MessageInfo>();
	private OnItemSelectorListener listener;
	private Mode mode;
	private Context context;
	
	public AlarmInfoAdapter(Context context, List<MessageInfo> list,Mode mode) {
		this.context = context;
		alarmList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mode= mode;
	}

	@Override
	public int getCount() {
		return alarmList.size();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows change only on the next notify.
	 */
	public void setData(List<MessageInfo> list){
		alarmList = list;
	}
	
	public void setMode(Mode mode){
		this.mode =mode;
		notifyDataSetChanged();
	}
	
	/**
	 * Clears only the displayed check states; mSelectedInfo keeps its entries.
	 */
	public void clear() {
		typeList.clear();
	}

	public void setOnItemSelectorListener(OnItemSelectorListener l) {
		listener = l;
	}

	@Override
	public MessageInfo getItem(int position) {
		return alarmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public enum Type {
		Checked, UnCheck
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder stored in its tag, so findViewById runs once per
		// inflated row.
		mHolder =null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_alarmlist, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tvDevName = (TextView) convertView.findViewById(R.id.tv_devname);
			mHolder.tvChanelName = (TextView) convertView.findViewById(R.id.tv_channelname);
			mHolder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarmtype);
			mHolder.cb= (CheckBox) convertView.findViewById(R.id.cb_item_alarm);
			convertView.setTag(mHolder);
		} else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MessageInfo info = getItem(position);
		if(mode==Mode.Edit){
			mHolder.cb.setVisibility(View.VISIBLE);
			// The listener is attached before setChecked below, so restoring a recycled box may
			// fire it for this position; the state it gets comes from typeList, so it only
			// re-applies that state to mSelectedInfo and reports the count again.
			mHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					MessageInfo mInfo = mSelectedInfo.get(position, null);
					if (isChecked) {
						typeList.put(position, Type.Checked);
						if (mInfo == null) {
							mSelectedInfo.put(position, info);
						}
					} else {
						if (mInfo != null) {
							mSelectedInfo.delete(position);
						}
						typeList.put(position, Type.UnCheck);
					}
					if (listener != null) {
						listener.onItemSelected(mSelectedInfo.size(),
								mSelectedInfo);
					}
				}
			});
			// Positions never touched default to UnCheck, so a fresh row starts unchecked.
			Type type = typeList.get(position, Type.UnCheck);
			if (type == Type.Checked) {
				mHolder.cb.setChecked(true);
			} else if (type == Type.UnCheck) {
				mHolder.cb.setChecked(false);
			}
		}else{
			mHolder.cb.setVisibility(View.INVISIBLE);
		}
		// Only codes 2, 3, 4, 5, 10 and 11 have a label; any other code leaves alarmDes null and
		// the type text empty.
		int alarmType= info.getType();
		String alarmDes =null;
		switch(alarmType){
		case 2:
			alarmDes=context.getString(R.string.channel_type3);
			break;
		case 3:
			alarmDes=context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
			break;
		case 4:
			alarmDes=context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
			break;
		case 10:
			alarmDes=context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
			break;
		case 11:
			alarmDes=context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
			break;
		case 5:
			alarmDes=context.getString(R.string.channel_type4);
			break;
		default:
			break;
		}
		mHolder.tvTime.setText(info.getTime());
		mHolder.tvDevName.setText(info.getId());
		mHolder.tvChanelName.setText(info.getName());
		mHolder.tvAlarmType.setText(alarmDes);
		return convertView;
	}

	/**
	 * Flips only typeList, for example Checked to UnCheck; mSelectedInfo catches up when the
	 * redrawn checkbox fires its listener.
	 */
	public void handleClick(int position) {
		boolean isChecked = (typeList.get(
				position, Type.UnCheck) == Type.Checked) ? true : false;
		typeList.put(position, isChecked ? Type.UnCheck : Type.Checked);
		notifyDataSetChanged();
	}
	
	public void removeAllInfo(){
		// Removing the list from itself empties it; typeList and mSelectedInfo are left as they
		// are.
		alarmList.removeAll(alarmList);
		notifyDataSetChanged();
	}
	
	/**
	 * For each message in infoList, removes the first list entry with equal time, name and type,
	 * so duplicates beyond the first stay.
	 */
	public void removeAlarmInfo(SparseArray<MessageInfo> infoList){
		int infoSize=infoList.size();
		for(int i=0;i<infoSize;i++){
			MessageInfo message = infoList.valueAt(i);
			String time = message.getTime();
			String name = message.getName();
			int type = message.getType();
			for (int j = 0; j < alarmList.size(); j++) {
				MessageInfo messageInfo = alarmList.get(j);
				if (messageInfo.getTime().equals(time)
						&& messageInfo.getName().equals(name)
						&& messageInfo.getType()==type) {
					alarmList.remove(messageInfo);
					break;
				}
			}
		}
		// Positions shift after removal, so the per-position check states are dropped. If infoList
		// is the array passed to onItemSelected, it is mSelectedInfo itself and the selection is
		// emptied here too.
		this.clear();
		infoList.clear();
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		private TextView tvTime;
		private TextView tvDevName;
		private TextView tvChanelName;
		private TextView tvAlarmType;
		private CheckBox cb;
		
	}

	
	static class HeaderViewHolder {
		TextView text;
	}
	
	@Override
    public Object[] getSections() {
        return null;
    }
 
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }
 
    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions fall back to section 0 instead of throwing.
        return position<getCount()?getItem(position).getSection():0;
    }
	
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder; 
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_alarm_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text to the item's year-month
        String headerText =getItem(position).YM;
        holder.text.setText(headerText);
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal section values group consecutive rows under one sticky header; out-of-range
		// positions fall back to 0.
		return position<getCount()?getItem(position).getSection():0;
	}

	/**
	 * The flag is the current state: false selects every row, true clears every row. With 3 rows
	 * and false, all 3 become Checked and the listener gets a count of 3.
	 */
	public void selectAll(boolean isAllSelected){
		for (int position = 0; position < alarmList.size(); position++) {
			MessageInfo selected = mSelectedInfo.get(position, null);
			MessageInfo mInfo = alarmList.get(position);
			if (!isAllSelected) {
				typeList.put(position, Type.Checked);
				if (selected == null) {
					mSelectedInfo.put(position, mInfo);
				}
			} else {
				typeList.put(position, Type.UnCheck);
				if (selected != null) {
					mSelectedInfo.delete(position);
				}
			}
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onItemSelected(mSelectedInfo.size(),
					mSelectedInfo);
		}
	}
}
