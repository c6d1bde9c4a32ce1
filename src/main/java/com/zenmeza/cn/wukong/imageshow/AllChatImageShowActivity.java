/*
 * Shows every chat image passed in the launching intent as a grid split into sections by group
 * key, with a sticky header per section. onCreate reads the list, then setupGrid numbers each
 * distinct key, sorts the list by key and hands it to ImageGridAdapter. Tapping a cell opens the
 * full-size viewer on the URLs of that same sorted list.
 */
package com.zenmeza.cn.wukong.imageshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.widget.stickygridview.StickyGridHeadersGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AllChatImageShowActivity extends BaseActivity {

	private List<ChatImage> images;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_chat_iamge);
		initBackButton();

		// Expects the list under the extra "urlList", as ImageShowerActivity puts it there.
		images  = (List<ChatImage>) getIntent().getSerializableExtra("urlList");

		setupGrid();
	}

	private void setupGrid() {
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
		// Indexes are assigned before sorting, so they follow first appearance rather than key
		// order; the sort only has to bring equal keys together so each header id covers one run.
		final List<ChatImage> items = assignGroupIndexes(images);
		Collections.sort(items, new DateComparator());
		ImageGridAdapter adapter = new ImageGridAdapter(this, items);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is from the sorted list, and the URLs come from that same list, so
				// the index and the URL always match.
				//当前所选择图片的索引, 提供给预览的图片Url数据集
				NetPicShowActivity.start2(context, extractUrls(items), null, position);
			}
		});
	}

	private List<ChatImage> assignGroupIndexes(List<ChatImage> items) {
		int index = 1;
		Map<String, Integer> map = new HashMap<String,Integer>();

		// Numbers keys in first-seen order and changes the items in place: keys B, A, B get
		// indexes 1, 2, 1, and after sorting to A, B, B the header ids read 2, 1, 1.
		for(ListIterator<ChatImage> item = items.listIterator(); item.hasNext();) {
			ChatImage asset = item.next();
			String formattedDate = asset.getGroupKey();
			if (!map.containsKey(formattedDate)) {
				asset.setGroupIndex(index);
				map.put(formattedDate, index);
				index++;
			} else {
				asset.setGroupIndex(map.get(formattedDate));
			}
		}
		return items;
	}

	public List<String> extractUrls(List<ChatImage> chatImages){
		List<String> urls=new ArrayList<>();
		for(ChatImage chatImage:chatImages){
			urls.add(chatImage.getUrl());
		}
		return urls;
	}



	public class DateComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			// Plain string comparison of group keys; fixed-width date keys such as the ones
			// ImageShowerActivity builds sort in date order.
			return ((ChatImage) object1).getGroupKey().compareTo(((ChatImage) object2).getGroupKey());
		}
	}


}
