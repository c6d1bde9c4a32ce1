/*
 * Multi-selection list of Compete entries that keeps a parallel list of Boolean check states and
 * an optional select-all header row. When the header flag is "1", position 0 returns a header view
 * inflated once in the constructor, and every data row is shifted by one, both for its entry and
 * for its check state. The state list stays empty until initCheckStates or syncCheckStates fills
 * it, and until then getView leaves the checkboxes untouched. The toggle, select and deselect
 * methods change the states and call notifyDataSetChanged so the visible rows redraw.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Compete;

import java.util.ArrayList;
import java.util.List;

public class CompleteSelectAdapter extends BaseAdapter{
	Context context;
	List<Compete> competes;
	/**
	 * Indexed by entry position without the header offset; it must be at least as long as the
	 * entry list before getView reads it.
	 */
	List<Boolean> checkStates;
	
	/**
	 * Inflated once and returned for position 0 on every call, so the header is always the same
	 * view instance.
	 */
	private View headerView = null;
	private String headerFlag = null;	// 是否有自定义列表头部
	private int lastPosition = -1;
	private CheckBox selectAllBox = null;
	
	
	public CompleteSelectAdapter(Context context,List<Compete> competes){
		this.context = context;
		this.competes = competes;
		this.checkStates = new ArrayList<Boolean>();
		
		headerView = LayoutInflater.from(context).inflate(R.layout.item_all_compete, null);
		selectAllBox = (CheckBox)headerView.findViewById(R.id.select_up_checkbox);
	}
	
	public void setHeaderFlag(String flag){
		this.headerFlag = flag;
	}
	
	/*
	 * 初始化选中集合
	 */
	public void initCheckStates(List<Compete> lists){
		// Inserts one false at each index from 0 to size-1 and keeps any states already present
		// after them.
		for(int i=0;i<lists.size();i++){
			checkStates.add(i,false);
		}
	}
	/*
	 * 清空选中集合
	 */
	public void clearCheckStates(){
		checkStates.clear();
	}
	
	public void syncCheckStates(List<Compete> competes,List<Compete> selectCompetes){
		for(int i=0;i<competes.size();i++){
			for(int j=0;j<selectCompetes.size();j++){
				if(competes.get(i).getCompeteId().equals(selectCompetes.get(j).getCompeteId())){
					checkStates.add(i,true);
					break;
				}else{
					checkStates.add(i,false);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		// The header adds one row to the count.
		if(headerFlag!=null && headerFlag.equals("1")){
			return competes.size() + 1;
		}
		return competes.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses the raw position with no header offset, unlike getView.
		return getCompete(position);
	}
	
	public Compete getCompete(int position){
		return competes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		
		// Position 0 always gets the shared header. A recycled view that is the header is dropped
		// so that a fresh row is inflated for the data position.
		if(headerFlag!=null && headerFlag.equals("1")){
			if(position == 0){
				return headerView;
			}
			if(currentView == headerView){
				currentView = null;
			}
		}
		
		CompleteViewHolder holder = null;
		if (currentView == null) {
			currentView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_complete_list, null);
			holder = new CompleteViewHolder();
			holder.checkBox = (CheckBox)currentView.findViewById(R.id.select_up_checkbox);
			holder.nameView = (TextView) currentView
					.findViewById(R.id.item_complete_name);
			holder.formatView = (TextView) currentView
					.findViewById(R.id.item_complete_format);
			holder.brandView = (TextView) currentView
					.findViewById(R.id.item_complete_brand);
			holder.rightImageView = (ImageView)currentView.findViewById(R.id.right);
			currentView.setTag(holder);
		}
		holder = (CompleteViewHolder) currentView.getTag();
		Compete compete = null;
		// For example, with the header on, position 3 shows competes.get(2) and reads
		// checkStates.get(2).
		if(headerFlag!=null && headerFlag.equals("1")){
			compete = competes.get(position-1);
		}else{
			compete = competes.get(position);
		}
		// The row's right-hand image is always hidden in this list.
		holder.rightImageView.setVisibility(View.GONE);
		holder.nameView.setText(compete.getCompeteName());
		holder.formatView.setText(compete.getSpec());
		holder.brandView.setText(compete.getBrand());
		
		// An empty state list skips the checkbox update, so a recycled row keeps its old tick
		// until the states are filled.
		if(checkStates.size()!=0){
			if(headerFlag!=null && headerFlag.equals("1")){
				if(checkStates.get(position-1)){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
			}else{
				if(checkStates.get(position)){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
			}
		}
		
		return currentView;
	}
	
	
	//全选
	public void selectAll(int size){
		
		// Rebuilds the state list at its current length with every entry true; the number of
		// entries in competes is not consulted.
		int compSize = checkStates.size();
		checkStates.clear();
		for(int i=0;i<compSize;i++){
			checkStates.add(i,true);
		}
		
		//参数为1时，全选checkbox也要选中
		if(size == 1){
			selectAllBox.setChecked(true);
		}
		
		notifyDataSetChanged();
	}
	
	
	//全不选
	public void deselectAll(){
		// Same length rule as selectAll, but every state becomes false and the header box is left
		// as it is.
		int compSize = checkStates.size();
		checkStates.clear();
		for(int i=0;i<compSize;i++){
			checkStates.add(i,false);
		}
		
		notifyDataSetChanged();
	}
	
	
	//点击项目
	public void toggleItem(int position){
		// position is a data index without the header offset. After the state flips, the header
		// box is unticked.
		if(checkStates.get(position)){
			//如果为选中则变为未选
			checkStates.set(position, false);
		}else{
			//如果为未选中则变为选中
			checkStates.set(position,true);
		}
		//全选checkbox变成未选中状态
		selectAllBox.setChecked(false);
		notifyDataSetChanged();
	}
	
	
	//保留选中项，其他取消选中
	public void toggleItemWithList(int position,List<Compete> competeLists){
		// If the item is unchecked, initCheckStates inserts fresh false states at indexes 0 to
		// n-1, so all those rows read unchecked, and then only this position is set true. The
		// result is a single selection.
		if(checkStates.get(position)){
			//如果为选中则变为未选
			checkStates.set(position, false);
		}else{
			//如果为未选中，则list列表中全部变为未选状态
			this.initCheckStates(competeLists);
			//并当前点击项变为选中
			checkStates.set(position,true);
		}
		//全选checkbox变成未选中状态
		selectAllBox.setChecked(false);
		notifyDataSetChanged();
	}
	
	
	//还原全选状态
	public void resetSelectAll(){
		// Changes only the header checkbox, not the item states, and triggers no redraw.
		selectAllBox.setChecked(false);
	}
	
	public void setSelectAllChecked(boolean isChecked){
		selectAllBox.setChecked(isChecked);
	}
	
	
	public void uncheckItem(int position){
		// An empty state list makes this only a redraw; a position beyond a non-empty list still
		// throws.
		if(checkStates!=null && checkStates.size()>0 && checkStates.get(position)){
			checkStates.set(position,false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the checkbox, the three text views and the right-hand image of one row.
	 */
	private class CompleteViewHolder {
		CheckBox checkBox;
		TextView nameView;
		TextView formatView;
		TextView brandView;
		ImageView rightImageView;
	}

}
