/*
 * Backs a list of rows that each show an ItemState label with a checkbox, and writes checkbox
 * changes back into that same ItemState list. The list object given to the constructor is passed
 * to ArrayAdapter and also kept here, so the adapter and the caller share it. getView inflates a
 * row only when none is recycled, stores a ViewHolder as the row's tag, and re-reads it for reused
 * rows. The row's position is kept in the checkbox tag, so the one listener per row always updates
 * the item the row currently shows.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class CheckItemAdapter extends ArrayAdapter<ItemState>{
	//ここにチェックボックスの状態を格納しておく
		  private List<ItemState> items;
		  private LayoutInflater inflater;
		     
		  public CheckItemAdapter(Activity a, List<ItemState> items) {
		    super(a, R.layout.row, items);
		    this.items = items;
		    inflater = a.getLayoutInflater();
		  }
		     
		  static class ViewHolder {
		    protected TextView title;
		    protected CheckBox checkBox;
		  }
		     
		  /**
		   * Reused rows keep the listener from their first inflation, so the listener must not
		   * capture a position; it reads the position from the checkbox tag when the event fires.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder = null;

		    if (convertView == null) {
		      // Inflated without a parent view; the row is returned to the list, which attaches
		      // it.
		      convertView = inflater.inflate(R.layout.row, null);
		      holder = new ViewHolder();
		      //各行のViewTagに行のViewオブジェクトを設定
		      holder.title = (TextView)
		                     convertView.findViewById(R.id.title);
		      holder.checkBox = (CheckBox)
		          convertView.findViewById(R.id.checkbox);
		      holder.checkBox.setOnCheckedChangeListener(
		          new CompoundButton.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(
		                CompoundButton  compoundButton, boolean value) {
		              //変更のあったアイテムの位置を（checkboxタグから）取得
		              int getPosition = (Integer)compoundButton.getTag();
		              //変更のあったアイテムのチェック状態を更新
		              items.get(getPosition).setSelected(
		                             compoundButton.isChecked());
		            }
		          });
		      
		      // The holder tag lets a recycled row skip the findViewById lookups.
		      convertView.setTag(holder);
		      convertView.setTag(R.id.title,holder.title);
		      convertView.setTag(R.id.checkbox,holder.checkBox);
		    } else {
		      holder = (ViewHolder)convertView.getTag();
		    }

		    //checkboxタグに位置情報を保存
		    holder.checkBox.setTag(position);
		    // The tag is set above before setChecked below. If the checked state changes,
		    // setChecked calls the listener, which reads the new tag; a row moved from position 3
		    // to 9 then writes item 9's own state back to item 9, not to item 3.
		    holder.title.setText(items.get(position).getLabel());
		    //チェック状態を反映
		    holder.checkBox.setChecked(
		        items.get(position).isSelected());

		    return convertView;
		  }
		}
