/*
 * Provides rows for a menu list whose labels come from either a String array or an int array, with
 * optional icons by position. The row at Constants.rightMenuLastSelectedPosition gets the selected
 * background colour. One position can be drawn as a divider instead of a label and icon. Row views
 * are reused through a ViewHolder stored as the view's tag.
 */
package com.dorbenix.eye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private String[] name;
	private int[] intName;
	private int[] icon;
	/**
	 * Position drawn as a divider. The int constructor sets -1, so no row matches.
	 */
	private int specialPosition;
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	private ViewHolder mHolder;
	
	public MenuAdapter(Context context,String[] name,int[] icon,int specialPosition){
		super();
		this.context=context;
		this.name=name;
		this.icon=icon;
		this.specialPosition=specialPosition;
	}
	
	public MenuAdapter(Context context,int[] intName,int[] icon){
		super();
		this.context=context;
		this.intName=intName;
		this.icon=icon;
		this.specialPosition=-1;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns a boxed Integer for int menus and a String otherwise, so callers must cast
		// according to the constructor used.
		if(name==null){
			// The int constructor sets no special position, so an int-based menu has no divider.
			return intName[position];
		}else{
			return name[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// The count comes from the label array alone. A non-null icon array is indexed by the same
		// positions, so it must be at least as long.
		if(name==null){
			return intName.length;
		}else{
			return name.length;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_menu, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.tv_menu_item);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_item);
			mHolder.divide = (ImageView) convertView.findViewById(R.id.divide_menu_item);
			mHolder.lLayout=(LinearLayout) convertView.findViewById(R.id.menu_item);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, so a recycled row never keeps an old highlight.
		if (Constants.rightMenuLastSelectedPosition == position) {
			mHolder.lLayout.setBackgroundColor(context.getResources().getColor(R.color.rigth_menu_selected_bg));
		} else {
			mHolder.lLayout.setBackgroundColor(context.getResources().getColor(R.color.rigth_menu_bg));
		}
		if (position == specialPosition) {
			mHolder.name.setVisibility(View.GONE);
			mHolder.icon.setVisibility(View.GONE);
			mHolder.divide.setVisibility(View.VISIBLE);
		}else{
			mHolder.name.setVisibility(View.VISIBLE);
			mHolder.icon.setVisibility(View.VISIBLE);
			mHolder.divide.setVisibility(View.GONE);
			if(name==null){
				// Appending "" turns the int into its decimal text. Passing the int to setText
				// directly would treat it as a resource id.
				mHolder.name.setText(intName[position]+"");
			}else{
				mHolder.name.setText(name[position]);
			}
			// A null icon array hides the icon on every non-divider row.
			if(icon==null){
				mHolder.icon.setVisibility(View.GONE);
			}else{
				mHolder.icon.setImageResource(icon[position]);
			}

		}	
		
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout lLayout;
		private TextView name;
		private ImageView icon;
		private ImageView divide;
	}
}
