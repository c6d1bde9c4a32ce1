/*
 * Lets the user pick members of a group conversation to @-mention and returns them to the caller.
 * onCreate reads the conversation from the intent, builds the views and starts an asynchronous
 * member query. Its callback maps IM members to local User records, sorts them by pinyin and gives
 * MemberListAdapter the list minus departed members and the current user. The adapter keeps one
 * checked flag per row, index-aligned with its list and flipped by row clicks, and the save button
 * returns the checked users as the atUserList extra with RESULT_OK.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.MessageBuilder;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息@成员
 */
public class AtMemberActivity extends BaseActivity {

	/**
	 * 会话成员列表
	 */
	private List<User> members;
	/** 成员列表控件 **/
	private ListView memberList;
	/**
	 * Set from the intent in onCreate; loadMembers reads its type and id.
	 */
	private Conversation conversation;
	/**
	 * IM 会话Service
	 */
	private ConversationService conversationService;
	/**
	 * IM 消息Service
	 */
	private MessageBuilder messageBuilder;
	private SideBar sideBar;
	/**
	 * Floating letter label: added to the window in initViews, handed to the side bar, and removed
	 * in onDestroy.
	 */
	private TextView mDialogText;
	/**
	 * Stays null until members load, so the save button does nothing before then.
	 */
	private MemberListAdapter adapter;
	private Button saveButton;

	/**
	 * initViews must run before loadMembers, because the load callback uses sideBar and
	 * memberList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_member);
		initBackButton();

		// The caller must pass the conversation as a Serializable extra under the key
		// conversation.
		conversation = (Conversation)getIntent().getSerializableExtra("conversation");
		conversationService = IMEngine.getIMService(ConversationService.class);
		messageBuilder = IMEngine.getIMService(MessageBuilder.class);
		initViews();

		loadMembers();
	}

	private void loadMembers() {
		// Members are queried only when the conversation type is 2; for any other type no adapter
		// is set and the list stays empty.
		if (conversation.type() == 2) {
			conversationService.listMembers(new Callback<List<Member>>() {
				@Override
				public void onProgress(List<Member> data, int progress) {
				}

				@Override
				public void onSuccess(List<Member> data) {
					onMembersLoaded(data);
				}

				@Override
				public void onException(String code, String reason) {
					// Failures are only logged; no adapter is created and the list stays empty.
					Log.e(tag, "refreshData onException, code: " + code
							+ "reason: " + reason);
				}

				public void onMembersLoaded(List<Member> users) {

					// Replaces the members field with local User records in the order the service
					// returned them.
					members = toUsers(users);

					// Sorts by pinyin string, so "li" comes before "wang"; if either entry is null
					// the comparator reports them equal.
					Collections.sort(members, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return compareByPinyin((User)o1, (User)o2);
						}
						
						public int compareByPinyin(User user0, User user1){
							return (user0 == null || user1 == null) ? 0 : user0.getPinyin().compareTo(user1.getPinyin());
						}
					});
					// The side bar starts hidden in initViews and is shown only once at least one
					// member is loaded.
					if (members.size() > 0) {
						sideBar.setVisibility(View.VISIBLE);
					}
					// The adapter receives the filtered list, so its row positions do not match
					// indexes in the members field.
					adapter = new MemberListAdapter(AtMemberActivity.this, filterSelectable(members));
					memberList.setAdapter(adapter);
					Log.e(tag, "refreshData onSuccess, mUserList: "
							+ String.valueOf(members));
				}
			}, conversation.conversationId(), 0, 1000);
		}
	}

	/**
	 * 转换 Members -> Users.
	 */
	public ArrayList<User> toUsers(List<Member> members) {
		// Builds one User per member: the current user comes from UserCache, every other member
		// from UserDao by openId.
		ArrayList<User> users = new ArrayList<User>();

		for (Member m : members) {
			// Ids are compared as strings: an openId of 1001 becomes "1001" before matching the
			// cached user's id.
			if (UserCache.getUser(this).getUserId().equals(""+m.user().openId())) {
				users.add(UserCache.getUser(this));
			} else {
				// The lookup result is added as is; a null entry is tolerated by the comparator
				// and dropped later by filterSelectable.
				users.add(UserDao.getInstance(this).getByUserId("" + m.user().openId()));
			}
		}

		return users;
	}

	/**
	 * 过滤掉离职状态的成员
	 * @param list
	 * @return User's List
	 */
	public List<User> filterSelectable(List<User> list) {
		// Keeps users that are non-null, whose state is not "0" and who are not the current user;
		// a null or empty input returns null rather than an empty list.
		List<User> selectable = new ArrayList<User>();
		
		if (list == null || list.size() == 0) {
			selectable = null;
		} else {
			for(Object o : list) {
				User user = (User)o;
				// State "0" marks a departed member; any other value, including null, passes this
				// check.
				if (user != null && !"0".equals(user.getUserState())) {
					//资源加载在选择成员界面的时候, 过滤掉自己
					if(!UserCache.getUser(this).getUserId().equals(user.getUserId())) {
						selectable.add(user);
					}
				}
			}
		}
		
		return selectable;
	}

	/**
	 * Wires the list, save button and side bar and adds the floating letter label to the window;
	 * no data exists yet, so the side bar starts hidden.
	 */
	private void initViews() {
		memberList = (ListView) findViewById(R.id.contact_select_lv);
		saveButton = (Button)findViewById(R.id.add_save);
		sideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sideBar.setListView(memberList);
		sideBar.setVisibility(View.GONE);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		// The label is a wrap-content translucent overlay flagged not touchable and not focusable,
		// so it does not block the list under it.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Paired with removeView in onDestroy; without that call the window would keep this view
		// after the activity ends.
		mWindowManager.addView(mDialogText, mLayoutParams);
		sideBar.setTextView(mDialogText);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter!=null) {
					List<User> uList = adapter.getSelectedUsers();
					Intent intent=new Intent();
					// The chosen users are sent back as a Serializable list under the atUserList
					// key.
					intent.putExtra("atUserList", (Serializable) uList);
					AtMemberActivity.this.setResult(RESULT_OK, intent);
					AtMemberActivity.this.finish();
				}
			}
		});

		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The click position indexes the adapter's list directly; true is stored in
				// notifyChanges before the list redraws.
				adapter.toggleItem(i,true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * 成员列表适配器
	 * 
	 */
	public class MemberListAdapter extends BaseAdapter implements	SectionIndexer {
		/**
		 * Caches one row's views in the row's tag, so a recycled row skips the findViewById calls.
		 */
		public class MemberViewHolder {
            public TextView titleText;
            public ImageView avatarImage;
            public TextView nameText;//员工姓名
            public TextView companyText;//所属组织 - 职位
            public TextView statusText;
            public CheckBox checkBox;

        }
		private Context context;
		private List<User> users;
		private boolean notifyChanges = false;
		/**
		 * One flag per row, index-aligned with users; initChecks fills it with false and
		 * toggleItem flips entries.
		 */
		List<Boolean> checkedStates;


		@Override
		public Object getItem(int position) {
			return getUser(position);
		}
		/**
		 * users must not be null: initChecks reads its size straight away.
		 */
		public MemberListAdapter(Context context, List<User> users) {
			this.context = context;
			this.users = users;
			checkedStates = new ArrayList<>();
			selectedUsers=new ArrayList<>();
			initChecks(users);
		}

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		public User getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder from a recycled row's tag, or inflates a new row and caches its views,
		 * then fills the section letter, status, avatar, name, department text and check state for
		 * this position.
		 */
		@Override
		public View getView(int position, View view, ViewGroup vg) {
			MemberViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, null);
				holder = new MemberViewHolder();
				holder.titleText =(TextView)view.findViewById(R.id.contact_title_tv);
				holder.nameText=(TextView)view.findViewById(R.id.tv_coll_name);
				holder.companyText=(TextView)view.findViewById(R.id.vt_dep_company_name);
				holder.statusText=(TextView)view.findViewById(R.id.node);
				holder.avatarImage = (ImageView)view.findViewById(R.id.select_iv_per_user_head);
				holder.checkBox=(CheckBox)view.findViewById(R.id.checkBox_adduser);
				view.setTag(holder);
			} else {
				holder = (MemberViewHolder)view.getTag();
			}

			User user = users.get(position);
			String username = user.getUserName();
			String pinyin = user.getPinyin();
			String organizationName = user.getDepartName();
			String post=user.getPost();
			String viewTitleStr = PinyinHelper.getFirstLetter(pinyin);

			// The section letter shows on the first row and wherever the first letter differs from
			// the previous row's; for pinyin "li", "liu", "wang" it shows on rows 0 and 2 only.
			if (position == 0) {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(viewTitleStr);
			} else if (viewTitleStr.equals(PinyinHelper
					.getFirstLetter(users.get(position - 1).getPinyin()).toString()
					.trim())) {
				holder.titleText.setVisibility(View.GONE);
				holder.titleText.setText(viewTitleStr);
			} else {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(viewTitleStr);
			}
			// 离职
			if ("0".equals(user.getUserState())) {
				// The status label is shown for state "0" and hidden for "1"; any other state
				// keeps the recycled row's previous visibility.
				holder.statusText.setVisibility(View.VISIBLE);
				// 在职
			} else if ("1".equals(user.getUserState())) {
				holder.statusText.setVisibility(View.GONE);
			}

			ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()), holder.avatarImage);

			holder.nameText.setText(username);
			// Both department and post non-empty gives "dept-post", exactly one gives that one,
			// and anything else, a null included, gives an empty string.
			if (organizationName !=null && post != null&&!organizationName.equals("")&&!post.equals("")) {
				holder.companyText.setText(user.getDepartName() + "-" + user.getPost());
			} else if (organizationName != null && post != null && !organizationName.equals("") && post.equals("")) {
				holder.companyText.setText(user.getDepartName());
			} else if (organizationName != null && post != null && organizationName.equals("") && !post.equals("")) {
				holder.companyText.setText(user.getPost());
			} else {
				holder.companyText.setText("");
			}
			// The box is set in both directions, so a recycled row never keeps another row's
			// check.
			if (checkedStates.size()>0) {
				if (checkedStates.get(position)) {
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
			}
			return view;
		}

		@Override
		public Object[] getSections() {
			return new Object[0];
		}

		/**
		 * Appends one false per user, so checkedStates.size() equals users.size().
		 */
		private void initChecks(List<User> user) {
			for (int i = 0; i < user.size(); i++) {
				checkedStates.add(i, false);
			}
		}

		/**
		 * Grows across calls: getSelectedUsers adds newly checked users and never removes any.
		 */
		List<User> selectedUsers;
		public List<User> getSelectedUsers() {
			// Adds each checked user not already present, in list order; contains relies on User
			// equality.
			for (int i = 0; i < checkedStates.size(); i++) {
				if (checkedStates.get(i) && !selectedUsers.contains(users.get(i))) {
					selectedUsers.add(users.get(i));
				}
			}
			return selectedUsers;
		}

		/**
		 * Returns the first row whose first pinyin letter matches the section character code, so
		 * section 'W' finds the first "W" row; returns -1 when none matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < users.size(); i++) {
				String l = PinyinHelper.getFirstLetter(users.get(i).getPinyin());
				char firstChar = l.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Flips the row's flag and redraws the list; position must be a valid index into
		 * checkedStates.
		 */
		public void toggleItem(int position, boolean animFlag){
			if (checkedStates.get(position)) {
				checkedStates.set(position, false);
			}else{
				checkedStates.set(position, true);
			}
			this.notifyChanges = animFlag;
			this.notifyDataSetChanged();
		}

	}
}
