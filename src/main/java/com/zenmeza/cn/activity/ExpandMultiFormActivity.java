/*
 * Lets the user tick several options of one dynamic form field and returns the ticked options to
 * the caller. The options come from the "dynimacFormBean" extra. Its field value, a
 * comma-separated list of option ids, decides which options start ticked. MultiSelectAdapter keeps
 * one Boolean per option position in checkedStates. Row taps flip it through toggle, and the save
 * button collects the ticked options with getSelectedItems and finishes with them under
 * "selectList".
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.DynimacFormBean.ItemFormField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * 多选法器
 */
public class ExpandMultiFormActivity extends BaseActivity {
	private MultiSelectAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_form);

		initBackButton();

		DynimacFormBean dynimacFormBean = (DynimacFormBean) this.getIntent().getSerializableExtra("dynimacFormBean");
		String title=this.getIntent().getStringExtra("title");
		
		ListView multiSelectList=(ListView)this.findViewById(R.id.multi_select_lv);
		Button saveButton=(Button)this.findViewById(R.id.add_save);
		
		setTitleText(title);
		adapter=new MultiSelectAdapter(this, dynimacFormBean.getFormFieldItemList(), splitValues(dynimacFormBean.getFieldVal()));
		multiSelectList.setAdapter(adapter);
		
		// The save button is routed to this activity's onClick.
		saveButton.setOnClickListener(this);
		multiSelectList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{					
			// Each tap flips only the tapped row.
			adapter.toggle(position);
			}
		});
	}
	
   /**
    * Splits on commas with no trimming, so "3,7" gives "3" and "7", while "3, 7" gives "3" and "
    * 7", which would not match an id of 7. Returns a fixed-size list backed by the array.
    */
   public  List<String> splitValues(String str) 
   {
       String [] strArray  = str.split(",");
      
       return  Arrays.asList(strArray);
   }
   @Override
	public void onClick(View view) 
	{
		// The base class sees each click first; only the save button is handled here.
		super.onClick(view);
		switch (view.getId()) 
		{
		case R.id.add_save:
			returnSelection(adapter.getSelectedItems());		
		}
	}
   private void returnSelection(List<ItemFormField> itemList)
   {
	    Intent intent = new Intent();
	    // The cast holds because getSelectedItems returns an ArrayList; the caller reads the
	    // picked items under "selectList".
	    intent.putExtra("selectList",   (Serializable)itemList);
	    setResult(RESULT_OK, intent);
	    finish();
   }
   
   
    public class MultiSelectAdapter <Holder> extends BaseAdapter
    {
        private Context context;
        /**
         * Matched to checkedStates by index, so position i in one list always refers to position i
         * in the other.
         */
        private List<ItemFormField>items;
        private List<String> selectedIds;
        List<Boolean> checkedStates;
        /**
         * Cleared and refilled on every getSelectedItems call, so a list returned earlier changes
         * along with it.
         */
        private List<ItemFormField> selectedItems;
        

        public MultiSelectAdapter(Context context, List<ItemFormField> items, List<String> selectedIds)
        {
            this.context = context;
            this.items = items;
            this.selectedIds=selectedIds;
            checkedStates=new ArrayList<Boolean>();
            selectedItems=new  ArrayList<ItemFormField>(items.size());
            // All positions start unticked before the preselected ids are applied.
            initCheckStates(items);
            markChecked(selectedIds);
            
        }

        @Override
        public int getCount()
        {
            return items != null && items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public  View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder2 holder = null;
            // 与ListView搭配的适配器在每次拖动滚动像条的时候都会执行这个函数，这样会很耗内存。
            // 这样ListView搭配View Holder一起用相对来说能减少不少系统得内存占用，减弱拖动带来的卡顿现象。
            if (convertView == null)
            {
                holder=new ViewHolder2();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder.labelView=(TextView)convertView.findViewById(R.id.tv_text);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox_muti);
                
                // 如果convertView的内容不为空，并且是ViewHolder类型
                // holder为恢复后的convertView，然后通过getTag()方法来获取之前保存的ViewHolder的再次装入。这样就不用反复的创建对象了。
                // 例如：它每次滑动到相同的地方，就不需要inflater了，这样能优化的地方就更多了。
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder2) convertView.getTag();
            }
            // The check box is set from checkedStates on every call, since a recycled row still
            // carries the state of the row it last showed.
            if (checkedStates.size() > 0 )
            {
                if (checkedStates.get(position))
                {
                    holder.checkBox.setChecked(true);
                }
                else
                {
                    holder.checkBox.setChecked(false);
                }
            }
            friendBeanToViewHolder(items.get(position), holder);
            return convertView;
        }
        private void initCheckStates(List<ItemFormField> items){
        	for(int i=0;i<items.size();i++){
        		checkedStates.add(i, false);
        	}
        }
        /**
         * Compares each item id, turned into a string, with each entry of selectedIds by exact
         * equality, then refreshes the list.
         */
        public void markChecked(List<String> selectedIds) 
        {
        	for (int i = 0; i < items.size(); i++) 
        	{
                 for(int j=0;j<selectedIds.size();j++)   
        		 if (("" + items.get(i).getItemId()).equals(selectedIds
                        .get(j))) 
                 {
                     checkedStates.add(i, true);
                     break;
                 }
                else
                 {
                	 checkedStates.add(i, false);
                 }
			}
        	
        	notifyDataSetChanged();
        } 
        public void toggle(int position) 
       {
         if (checkedStates.get(position) )
         {
              checkedStates.set(position, false);
         }
         else
         {
              checkedStates.set(position, true);
         }
        notifyDataSetChanged();
       }
       
       /**
        * Walks checkedStates in position order, so the result keeps the options' original order.
        */
       public List<ItemFormField> getSelectedItems() 
       {
    	   selectedItems.clear();
    	    for(int i=0;i<checkedStates.size();i++){
    	    	if(checkedStates.get(i)){
    	    		selectedItems.add(items.get(i));
    	    	}
    	    }
    	    
	        return selectedItems;
       }
        private void friendBeanToViewHolder(ItemFormField bean,
                ViewHolder2 viewHolder)
        {
        	// Only the label is bound here; getView sets the tick state.
        	viewHolder.labelView.setText(bean.getItemLabel());
        }
        

        private class ViewHolder2
        {
        	TextView labelView;
            CheckBox checkBox;
        }
    }
}
