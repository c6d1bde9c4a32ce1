/*
 * Shows one level of a knowledge tree, with directories listed before files, loaded 10 rows per
 * page from the server by LoadListTask. Tapping a directory opens a new instance for that
 * directory, and tapping a file fetches its detail and opens a viewer. An edit mode lets the user
 * pick a color per row into newColor. Save sends only the rows whose newColor differs from color
 * and commits them on success, while cancel resets every newColor back to color. A dropdown
 * switches to the downloads screen, and a color menu opens a filtered list.
 */
package com.zenmeza.cn.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.KnowledgeAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.ColorPickerDialog;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeBaseActivity extends BasePuToListActivity<Knowledge> {

	@Bind(R.id.tv_checked)
	CheckedTextView checkedTextView;
	@Bind(R.id.catalogue_check)
	ImageView tv_check;
	@Bind(R.id.title_help)
	ImageView titleHelp;
	@Bind(R.id.catalogue_caozuo)
	ImageView tv_caozuo;
	@Bind(R.id.catalogue_cancle)
	Button tv_cancle;
	@Bind(R.id.catalogue_save)
	Button tv_save;
	@Bind(R.id.catalogue_search_input)
	EditText searchInput;
	@Bind(R.id.catalogue_l_search)
	RelativeLayout mSearchRelativeLayout;
	/**
	 * Shown only while the AppPrefs knowledge flag is set. Tapping it clears the flag, so it stays
	 * hidden afterwards.
	 */
	@Bind(R.id.novice_aim_dialog)
	View noticeView;

	/**
	 * Set only by createAdapter and null until then. LoadListTask checks it to decide whether to
	 * create and attach the adapter or just refresh it.
	 */
	private KnowledgeAdapter adapter;
	/**
	 * Both popups are inflated once in initViews and reused every time they are shown.
	 */
	private PopupWindow colorPopup, downPopup;
	private View colorPopupView, downPopupView;
	private LinearLayout redLayout, orangeLayout, yellowLayout, greenLayout, blueLayout, purpleLayout, grayLayout;
	/**
	 * Null at the top level. It holds a directory's typeId when this screen was opened from a
	 * directory row.
	 */
	private String knowledgeId;
	private String knowledgeName;
	private boolean allChecked = false;
	/**
	 * True between tapping the mark button and a cancel or successful save. It decides whether a
	 * row tap opens the item or the color picker.
	 */
	private boolean editMode = false;

	@Override
	public void initViews() {
		super.initViews();

		Intent intent = getIntent();
		this.knowledgeId = intent.getStringExtra("knowledgeId");
		this.knowledgeName = intent.getStringExtra("knowledgeName");

		colorPopupView = LayoutInflater.from(this).inflate(R.layout.knowledgebass_pop, null);
		colorPopup = new PopupWindow(colorPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		redLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_red);
		orangeLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_orange);
		yellowLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_yellow);
		greenLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_green);
		blueLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_blue);
		purpleLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_purple);
		grayLayout = (LinearLayout) colorPopupView.findViewById(R.id.pop_layout_gray);

		downPopupView = LayoutInflater.from(this).inflate(R.layout.knowleg_down_choose_pop, null);
		// Width is 100dp converted to pixels, and the height wraps its content.
		downPopup = new PopupWindow(downPopupView, DensityUtil.dpToPx(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Opening the dropdown swaps the arrow to point up, so dismissing it by any route turns it
		// back down.
		downPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				checkedTextView.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});

		// A named directory shows its name and hides the help icon. The top level shows the
		// default title with help.
		if (StringUtil.isNotEmpty(knowledgeName)) {
			titleHelp.setVisibility(View.GONE);
			checkedTextView.setText(knowledgeName);
		} else {
			titleHelp.setVisibility(View.VISIBLE);
			checkedTextView.setText("知识库");
		}

		// The search bar is shown only at the top level and is hidden inside any directory.
		if (knowledgeId != null && knowledgeId.length() > 0) {
			mSearchRelativeLayout.setVisibility(View.GONE);
		}

		if (AppPrefs.isKnowledge(this)) {
			noticeView.setVisibility(View.VISIBLE);
		} else {
			noticeView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_knowledgebase;
	}

	@Override
	public BaseAdapter createAdapter() {
		// The adapter is kept in a field so edit-mode and color changes can reach it. It is built
		// over the shared dataList, so changing dataList and calling notifyDataSetChanged
		// refreshes the rows.
		adapter = new KnowledgeAdapter(context, dataList);
		return adapter;
	}

	@Override
	public void loadData() {
		KnowledgeBaseActivity.LoadListTask task = new KnowledgeBaseActivity.LoadListTask();
		// No arguments are needed, because the task works out the page from the current list size.
		task.execute(new String[0]);
	}

	@Override
	@OnClick({R.id.tv_checked, R.id.catalogue_check, R.id.catalogue_caozuo, R.id.catalogue_cancle, R.id.catalogue_save, R.id.catalogue_search_btn, R.id.novice_aim_dialog, R.id.title_help})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_checked: //切换知识库和我的下载
			checkedTextView.setCheckMarkDrawable(R.drawable.ic_angle_up);
			showDownMenu();
			break;
		case R.id.catalogue_check: //颜色筛选
			if (allChecked) {
				showColorMenu();
			} else {
				showColorMenu();
			}
			allChecked = !allChecked;
			break;
		case R.id.catalogue_caozuo:
			// Edit mode starts only when there are rows to mark. An empty list shows a toast
			// instead.
			if (dataList.size() != 0) {
				tv_caozuo.setVisibility(View.GONE);
				tv_check.setVisibility(View.GONE);
				tv_save.setVisibility(View.VISIBLE);
				tv_cancle.setVisibility(View.VISIBLE);

				editMode = true;
				adapter.setEditMode(editMode);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showLongToast(context, "没有可标记的内容");
			}
			break;
		case R.id.catalogue_cancle:
			// Cancel throws away all picked colors by copying color back into newColor for every
			// row, then restores the normal buttons.
			if (dataList != null && dataList.size() != 0) {
				for (int i = 0; i < dataList.size(); i++) {
					Knowledge knowledge = dataList.get(i);
					knowledge.setNewColor(knowledge.getColor());
				}
				tv_save.setVisibility(View.GONE);
				tv_cancle.setVisibility(View.GONE);
				tv_caozuo.setVisibility(View.VISIBLE);
				tv_check.setVisibility(View.VISIBLE);

				editMode = false;
				adapter.setEditMode(editMode);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.catalogue_save:
			// Only changed rows are sent. Directories send typeId with type "1" and files send
			// knowledgeId with type "2". For example, a directory with color "red" and newColor
			// "blue" becomes {"id":typeId,"type":"1","color":"blue"}. With no changes, an empty
			// array is still sent.
			JSONArray array = new JSONArray();
			try {
				for (int i = 0; i < dataList.size(); i++) {
					Knowledge knowledge = dataList.get(i);
					if (!knowledge.getNewColor().equals(knowledge.getColor())) {
						JSONObject object = new JSONObject();
						Knowledge knowledge1 = dataList.get(i);
						if (knowledge1.getKnowledgeType().equals("0")) { //目录
							object.put("id", knowledge1.getTypeId());
							object.put("type", "1");
						} else { //文件
							object.put("id", knowledge1.getKnowledgeId());
							object.put("type", "2");
						}
						object.put("color", knowledge1.getNewColor());
						array.put(object);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without a network nothing is sent, and the screen stays in edit mode with the picks
			// kept.
			if (isNetworkAvailable()) {
				KnowledgeBaseActivity.SaveColorTask saveTask = new KnowledgeBaseActivity.SaveColorTask();
				saveTask.execute(new String[]{ApiUrls.knowledgeMarkColor, userId, array.toString()});
			}
			break;
		case R.id.catalogue_search_btn:
			// The key is trimmed, so input made only of spaces counts as empty and returns early
			// with a toast.
			String searchKey = searchInput.getText().toString().trim();
			if (searchKey == null || "".equals(searchKey)) {
				ToastUtil.showLongToast(context, "请输入搜索关键字");
				return;
			}

			if (isNetworkAvailable()) {
				Intent intent = new Intent(context, KnowledgeSearchActivity.class);
				// The current directory id is passed along with the key, and it is null at the top
				// level.
				intent.putExtra("knowledgeId", knowledgeId);
				intent.putExtra("searchKey", searchKey);
				startActivity(intent);
			}
			break;
		case R.id.novice_aim_dialog:
			AppPrefs.setKnowledge(context, false);
			noticeView.setVisibility(View.GONE);
			break;
		case R.id.title_help://帮助文档
			PublishWebViewActivity.start(context, "知识库",getResources().getString(R.string.help_knowledge));
			break;
		}
	}
	
	//显示颜色筛选菜单
	private void showColorMenu() {
		// The popup gets a transparent background and is made focusable before it is anchored
		// under the filter icon.
		colorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		colorPopup.setFocusable(true);
		colorPopup.showAsDropDown(tv_check, 0, 0);
		colorPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				colorPopup.dismiss();
				return true;
			}
		});
		
		// One Intent is shared by all seven listeners. Each tap overwrites its "color" extra
		// before starting the filtered list, and the listeners are reassigned every time the menu
		// opens.
		final Intent intent = new Intent(context, KnowledgeCheckActivity.class);
		redLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "red");
				startActivity(intent);
			}
		});
		orangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "orange");
				startActivity(intent);
			}
		});
		yellowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "yellow");
				startActivity(intent);
			}
		});
		greenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "green");
				startActivity(intent);
			}
		});
		blueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "blue");
				startActivity(intent);
			}
		});
		purpleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "purple");
				startActivity(intent);
			}
		});
		grayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorPopup.dismiss();
				intent.putExtra("color", "gray");
				startActivity(intent);
			}
		});
	}
	
	//设置颜色
	private void showColorDialog(final int position) {
		// Picks change only newColor, leaving color untouched until a save succeeds. Cancel sets
		// newColor to an empty string, so a row that had a color, such as "red", differs and is
		// sent on save with an empty color.
		final ColorPickerDialog dialog = new ColorPickerDialog(context, R.style.popup_dialog_style);

		Window window = dialog.getWindow();
		// The dialog is anchored at the bottom of the screen, centered horizontally.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);

		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();

		// The listener is attached after show and receives taps from every color option and the
		// cancel button, which it tells apart by view id.
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.layout_red:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("red");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_orange:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("orange");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_yellow:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("yellow");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_green:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("green");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_blue:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("blue");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_purple:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("purple");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_gray:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("gray");
					adapter.notifyDataSetChanged();
					break;
				case R.id.contact_dialog_cancel:
					dialog.dismiss();
					adapter.getKnowledge(position).setNewColor("");
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Outside edit mode a tap opens the item. In edit mode it opens the color picker for that
		// position.
		Knowledge knowledge = adapter.getKnowledge(i);
		if (!editMode) {
			if (knowledge.getKnowledgeType().equals("0")) { //目录
				// childTypeCount is compared as the string "0". A directory with no subdirectories
				// only shows a toast.
				if (!knowledge.getChildTypeCount().equals("0")) {
					Intent intent = new Intent(context, KnowledgeBaseActivity.class);
					intent.putExtra("knowledgeId", knowledge.getTypeId());
					// The child title shows the name followed by the count, for example "Docs(3)".
					// Each level starts a new instance of this activity, so levels stack on the
					// back stack.
					intent.putExtra("knowledgeName", knowledge.getTypeName() + "(" + knowledge.getChildTypeCount() + ")");
					startActivity(intent);
				} else {
					ToastUtil.showLongToast(context, "暂无子目录");
				}
			} else if (knowledge.getKnowledgeType().equals("1")) { //文件
				// A file row first fetches the file's detail by knowledgeId, and does nothing
				// without a network.
				if (isNetworkAvailable()) {
					OpenFileTask openFileTask = new OpenFileTask();
					openFileTask.execute(new String[]{knowledge.getKnowledgeId()});
				}
			}
		} else {
			showColorDialog(i);
		}
	}

	//显示切换知识库和我的下载菜单
	private void showDownMenu() {
		downPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		downPopup.setFocusable(true);
		// The dropdown is shifted 30 pixels left of the title view.
		downPopup.showAsDropDown(checkedTextView, -30, 0);

		// The listener is reassigned on every show, and it dismisses the popup after starting the
		// downloads screen.
		downPopupView.findViewById(R.id.my_download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Intent intent = new Intent(context, MyDownLoadKnowledgeActivity.class);
				startActivity(intent);
				downPopup.dismiss();
			}
		});
	}

	/**
	 * The "type" array becomes directory rows and the "list" array becomes file rows, appended in
	 * that order. Every key is read with a required getter, so a missing key raises JSONException.
	 * That exception is caught and the rows parsed before it are returned.
	 */
	private List<Knowledge> parseKnowledgeList(String data) {
		List<Knowledge> list = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(data);
			JSONArray typeArray = object.getJSONArray("type");
			JSONArray listArray = object.getJSONArray("list");
			for (int i = 0; i < typeArray.length(); i++) {
				JSONObject object1 = typeArray.getJSONObject(i);
				Knowledge knowledge = new Knowledge();
				String typeId = object1.getString("typeId");
				String typeName = object1.getString("typeName");
				String typeMemo = object1.getString("typeMemo");
				String color = object1.getString("color");
				String childTypeCount = object1.getString("childTypeCount");
				knowledge.setTypeId(typeId);
				knowledge.setTypeName(typeName);
				knowledge.setTypeMemo(typeMemo);
				knowledge.setColor(color);
				// newColor starts equal to color, so rows the user never touches are skipped on
				// save.
				knowledge.setNewColor(color);
				knowledge.setChildTypeCount(childTypeCount);
				// The type code "0" marks a directory row and "1" marks a file row. Item taps and
				// save both branch on it.
				knowledge.setKnowledgeType("0");
				list.add(knowledge);
			}
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject object2 = listArray.getJSONObject(i);
				Knowledge knowledge = new Knowledge();
				String knowledgeId = object2.getString("knowledgeId");
				String color = object2.getString("color");
				String descr = object2.getString("descr");
				String fileName = object2.getString("fileName");
				String filepath = object2.getString("filepath");
				// The file size is read as a number and stored as its decimal string.
				Long fileSize = object2.getLong("filesize");
				String label = object2.getString("label");
				String userName = object2.getString("userName");
				String createTime = object2.getString("createTime");
				String localFileName = object2.getString("localFileName");
				knowledge.setKnowledgeId(knowledgeId);
				knowledge.setColor(color);
				knowledge.setNewColor(color);
				knowledge.setDescr(descr);
				knowledge.setFileName(fileName);
				knowledge.setFilepath(filepath);
				knowledge.setFilesize(String.valueOf(fileSize));
				knowledge.setLabel(label);
				knowledge.setKnowledgeType("1");
				knowledge.setUserName(userName);
				knowledge.setCreateTime(createTime);
				knowledge.setLocalFileName(localFileName);
				list.add(knowledge);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A raw AsyncTask runs the request on a worker thread and handles the result in onPostExecute
	 * on the UI thread.
	 */
	public class LoadListTask extends AsyncTask {
		@Override
		protected void onPostExecute(Object data) {
			showKnowledgeList((String) data);
		}

		protected String requestKnowledgeList(String... params) {
			// The page is worked out from the list size with a page size of 10. A refresh always
			// asks for page 1. Otherwise 20 rows give 20/10+1 = 3, and 15 rows give page 2 because
			// of integer division.
			return ApiRequests.queryTypePage(ApiUrls.knowledgeList, UserCache.getUser(context).getUserId(), knowledgeId,
					String.valueOf((isRefresh ? 0 : dataList.size()) / 10 + 1));
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestKnowledgeList((String[]) params);
		}

		protected void showKnowledgeList(String data) {
			try {
				List<Knowledge> list = parseKnowledgeList(data);
				if (list != null && list.size() > 0) {
					// Fewer than 10 rows, counting directories and files together, marks the last
					// page and stops further loading.
					if (list.size() < 10) {
						hasMoreData = false;
					} else {
						hasMoreData = true;
					}
				} else {
					hasMoreData = false;
				}

				// A refresh replaces the list, while a page load appends to it.
				if (isRefresh) {
					dataList.clear();
				}
				dataList.addAll(list);
				// An empty combined list hides the list view and shows the error text with a
				// no-data message.
				if (dataList != null && dataList.size() > 0) {
					if (tvError != null) {
						tvError.setVisibility(View.GONE);
					}
					if (baseListview != null) {
						baseListview.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvError != null) {
						tvError.setText("暂无数据");
						tvError.setVisibility(View.VISIBLE);
					}
					if (baseListview != null) {
						baseListview.setVisibility(View.GONE);
					}
				}
				// If no adapter exists yet, it is created and attached here. Otherwise the rows
				// are refreshed, and a refresh scrolls back to the top.
				if (adapter != null) {
					adapter.notifyDataSetChanged();

					if (isRefresh) {
						listView.setSelection(0);
					}
				} else {
					listView.setAdapter(createAdapter());
				}
				onLoadComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(data);
		}
	}

	/**
	 * Shows the loading dialog, fetches the file detail by knowledgeId, and then opens the viewer
	 * with the parsed bean.
	 */
	private class OpenFileTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected void onPostExecute(Object data) {
			showFile((String) data);
		}

		protected String requestFileDetail(String... params) {
			return ApiRequests.queryKnowledgeDetail(params[0]);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestFileDetail((String[]) params);
		}

		protected void showFile(String data) {
			dismissProgressDialog();
			// The viewer opens only when the session manager accepts the response and the JSON
			// parses to a non-null bean.
			if (SessionManager.getInstance().handleResponseCode(context, data)) {
				Knowledge bean = JsonUtils.fromJson(data, Knowledge.class);
				if (bean != null) {
					Intent intent = new Intent(context, NewFileViewerActivity.class);
					// Passing the bean as an extra requires Knowledge to be Serializable or
					// Parcelable.
					intent.putExtra("bean", bean);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Takes three parameters in order: the URL, the user id and the JSON array of changed colors.
	 */
	private class SaveColorTask extends AsyncTask {
		@Override
		protected void onPostExecute(Object data) {
			handleSaveResult((String) data);
		}

		protected String requestSaveColors(String... params) {
			return ApiRequests.saveFormJson(params[0], params[1], params[2]);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSaveColors((String[]) params);
		}

		protected void handleSaveResult(String data) {
			if (SessionManager.getInstance().handleResponseCode(context, data)) {
				ResultMessage result = JsonUtils.fromJson(data, ResultMessage.class);
				// On success the screen leaves edit mode and copies each changed newColor into
				// color, so a later save does not resend those rows. On failure the picks are kept
				// and a toast is shown.
				if (result.result) {
					tv_save.setVisibility(View.GONE);
					tv_cancle.setVisibility(View.GONE);
					tv_caozuo.setVisibility(View.VISIBLE);
					tv_check.setVisibility(View.VISIBLE);

					editMode = false;
					adapter.setEditMode(editMode);
					adapter.notifyDataSetChanged();

					for (int i = 0; i < dataList.size(); i++) {
						Knowledge knowledge = dataList.get(i);
						if (!knowledge.getNewColor().equals(knowledge.getColor())) {
							knowledge.setColor(knowledge.getNewColor());
						}
					}
				} else {
					ToastUtil.showLongToast(context, "提交失败");
				}
			}
		}
	}
}
