/*
 * Feeds a list of ShortcutInfo entries into an AdapterView, and each row shows one entry's title
 * and icon in a view inflated from the shortcutinfoitem layout. The list is kept by reference and
 * is not copied, so the adapter reads whatever the caller's list holds at draw time. Recycled row
 * views are reused and only their text and image are replaced.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShortcutAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList <ShortcutInfo> items;
	private String logTag = this.getClass().getSimpleName();
	
	public ShortcutAdapter(Context context, ArrayList <ShortcutInfo> items )
	
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.items=items;
		
	}
	
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id only stays stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if ( convertView == null )  // 처음 구성일 경우
		{	
			// With a null parent, the root layout parameters from the XML are not applied.
			convertView = inflater.inflate(R.layout.shortcutinfoitem, null);
		}

		TextView shortcutInfoName = (TextView) convertView.findViewById(R.id.shortcutinfo_name);
		ImageView shortcutInfoIcon = (ImageView) convertView.findViewById(R.id.shortcutinfo_icon);
		
		Log.d(logTag,"pos: "+position);
		
		// 실제 주어지는 데이터를 화면에 세팅 시킨다
		ShortcutInfo shortcutInfo = items.get(position);
		
		shortcutInfoName.setText(shortcutInfo.getTitle());
		shortcutInfoIcon.setImageDrawable(shortcutInfo.getIcon());
		return convertView;
	}
		
}
