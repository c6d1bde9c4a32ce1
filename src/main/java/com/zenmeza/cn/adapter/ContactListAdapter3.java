/*
 * Shows contacts as a checkable list sorted by pinyin, with a letter header above the first row of
 * each initial. The constructor builds a map from a unique name key to each contact and then sorts
 * the keys. Each row is found through the sorted key list and the map. Check state lives in a
 * parallel list indexed by sorted row position: getView reads it, and toggleChecked flips it and
 * redraws. getPositionForSection lets a letter index jump to the first row whose name starts with
 * a given letter.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.PinyinComparator;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter3 extends BaseAdapter implements
		SectionIndexer {

    /**
     * Holds a row's child views so that a recycled row does not have to look them up again.
     */
    private class ContactViewHolder {
        TextView nameTitle;
        TextView nameView;
        CheckBox checkBox;
        TextView numberView;
    }
    
	Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	ContactViewHolder holder = null;
	List<Contact> contacts;
	/**
	 * Unique name keys in pinyin order. A row's position indexes this list, and contactMap turns
	 * the key back into its contact.
	 */
	List<String> names;
	Map<String, Contact> contactMap;
	/**
	 * One flag per row position, all false at construction.
	 */
	List<Boolean> checked;

	public ContactListAdapter3(Context context, List<Contact> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
		names = new ArrayList<String>();
		contactMap = new HashMap<String, Contact>();
        checked = new ArrayList<Boolean>();
        
        // The map must be filled before sorting. Sorting only reorders the keys, and each key
        // still finds its contact through the map.
        initData(contacts);
        
        Collections.sort(names, new PinyinComparator());
        
        // Sized from the contact count, which equals the key count because initData adds one key
        // per contact.
        for(int i=0; i< contacts.size(); i++){
        	checked.add(i, false);
        }
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}
	
	/**
	 * Position is a sorted row index, not an index into the list passed to the constructor.
	 */
	public Contact getContact(int position){
		String key = names.get(position);
		return contactMap.get(key);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
		    convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.linkman_item, null);
		    holder = new ContactViewHolder();
		    holder.checkBox = (CheckBox)convertView.findViewById(R.id.link_man_checkbox);
		    holder.nameTitle = (TextView)convertView.findViewById(R.id.depart_title_tv);
		    holder.nameView = (TextView)convertView.findViewById(R.id.link_man_name);
		    holder.numberView = (TextView)convertView.findViewById(R.id.link_man_num);

		    convertView.setTag(holder);
		}else{
		    holder = (ContactViewHolder)convertView.getTag();
		}

		//带首字母的姓名
        String key = names.get(position);
        Contact bean = contactMap.get(key);

        //首字母
        String firstName = PinyinHelper.getFirstLetter(key);
        // A header shows when the row's first letter differs from the previous row's. For keys
        // "Zhang" then "Zhao", only the first row shows "Z".
        if(position==0){
            holder.nameTitle.setVisibility(View.VISIBLE);
            holder.nameTitle.setText(firstName);
        }else {
            if (firstName.equals(PinyinHelper.getFirstLetter(names.get(position - 1)))) {
                holder.nameTitle.setVisibility(View.GONE);
                holder.nameTitle.setText(firstName);
            } else {
                holder.nameTitle.setVisibility(View.VISIBLE);
                holder.nameTitle.setText(firstName);
            }
        }

		//勾选
        if(checked.get(position)){
        	holder.checkBox.setChecked(true);
        }else{
        	holder.checkBox.setChecked(false);
        }

        //姓名
        holder.nameView.setText(bean.getRealName());
        List<String> chinaPhones =null;
        // For a comma list such as "a,b", only "a" is shown. An empty field, or a split that
        // yields no parts, clears the number text.
        if(StringUtil.isEmpty(bean.getPhone())){
            holder.numberView.setText("");
        }else {
            chinaPhones = NumberFormatUtils.splitCommaList(bean.getPhone());
            if(chinaPhones.size()!=0){
                holder.numberView.setText(chinaPhones.get(0));
            }else {
                holder.numberView.setText("");
            }
        }

		return convertView;
	}
	
    /**
     * 初始化姓名
     * 
     * @param contacts
     */
    private void initData(List<Contact> contacts) {
    	for(int i=0; i < contacts.size();i++){
    		String key = contacts.get(i).getRealName();
    		// The map is keyed by real name. A later contact with the same name gets trailing
    		// spaces added to its key, so each entry in names maps to its own contact.
    		while(contactMap.containsKey(key)){
    			key = key + " ";
    		}
    		names.add(key);
    		contactMap.put(key, contacts.get(i));
    	}
    	
    }
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * 切换勾选
	 * @param index
	 */
	public void toggleChecked(int index){
		// Flips the flag for the sorted row at index and redraws so the checkbox matches.
		if(checked.get(index)){
			checked.set(index, false);
		}else{
			checked.set(index, true);
		}
		
		this.notifyDataSetChanged();
	}

    /**
     * 获取选择位置
     *
     * @param section
     * @return int position
     */
    @Override
    public int getPositionForSection(int section) {
        //如果当前位置等于传过来的值就返回当前位置
        for (int i = 0; i < names.size(); i++) {
            //根据当前i值取首字母
            String realName = contactMap.get(names.get(i)).getRealName();
            //把汉字转换成汉语拼音并获取汉语拼音的首字母
            String letter = PinyinHelper.getFirstLetter(realName).substring(0, 1)
                    .toUpperCase();
            //取英文字母首字母信来对比
            char x = letter.toUpperCase().charAt(0);
            // The section is compared as a character code, so section 'A' (65) matches a name
            // whose pinyin initial upper-cases to "A". The first such row is returned, or -1 when
            // none matches.
            if (x == section) {
                return i;
            }
        }
        return -1;
    }

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
