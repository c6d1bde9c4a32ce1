/*
 * Shows the knowledge entries marked with one color, taken from the "color" intent extra, and lets
 * the user re-color them. LoadTask fetches entries for a color and parseKnowledge turns the reply
 * into Knowledge items, which fill the knowledges list that the adapter also displays. In edit
 * mode, tapping a row opens ColorPickerDialog, which only records the pick in newColor. Save sends
 * every item whose newColor differs from color to the server through SubmitTask, and on success
 * copies newColor into color. The check button opens a popup of colors, and each color reloads the
 * list through loadKnowledge.
 */
package com.zenmeza.cn.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.adapter.KnowledgeAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.ColorPickerDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeCheckActivity extends BaseActivity{
	
	ListView knowledgeList;
	LoadingDialog loadingDialog;
	/**
	 * The same list instance is handed to KnowledgeAdapter, so the activity changes it in place
	 * (clear/addAll) and then calls notifyDataSetChanged instead of giving the adapter a new list.
	 */
	List<Knowledge> knowledges;
	KnowledgeAdapter adapter;
	Button saveButton,cancelButton;
	ImageView editButton,checkButton;
	/**
	 * True between the edit button and either save success or cancel; it decides whether a row tap
	 * opens the entry or opens the color picker.
	 */
	boolean editMode=false;
	private boolean isShow=false;
	/**
	 * Color that the first load filters by; later loads use the color picked in the popup instead.
	 */
	String colorExtra;
	ColorPickerDialog colorDialog;
	private PopupWindow popupWindow;
	private View popupView;
	LinearLayout redLayout,orangeLayout,yellowLayout,greenLayout,blueLayout,purpleLayout,grayLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgecheck);
		initBackButton();
		knowledges=new ArrayList<Knowledge>();
		colorExtra=getIntent().getStringExtra("color");
		
		initViews();
		loadKnowledge(colorExtra);
	}
	
	/**
	 * Starts LoadTask with the endpoint, the user id and the color, in the order fetchData reads
	 * params[0], [1] and [2]. When offline it hides the list and shows the error view, and no
	 * request is made.
	 */
	void loadKnowledge(String color){
		if(NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadTask().execute(ApiUrls.knowledgeSearchByColor,userId,color);
        }else{
        	knowledgeList.setVisibility(View.GONE);
    		findViewById(R.id.contact_content_error).setVisibility(View.VISIBLE);
        }
	}
	
	private void initViews(){
		editButton=(ImageView) findViewById(R.id.catalogue_caozuo);
		saveButton=(Button) findViewById(R.id.catalogue_save);
		checkButton=(ImageView) findViewById(R.id.catalogue_check);
		cancelButton=(Button) findViewById(R.id.catalogue_cancle);
		
		// The popup is inflated once here and reused on every showColorPopup call, so the color
		// row fields below stay valid for the activity's lifetime.
		popupView = LayoutInflater.from(this).inflate(R.layout.knowledgebass_pop, null);
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		redLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_red);
		orangeLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_orange);
		yellowLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_yellow);
		greenLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_green);
		blueLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_blue);
		purpleLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_purple);
		grayLayout=(LinearLayout) popupView.findViewById(R.id.pop_layout_gray);
		
		setTitleText("知识库");
		knowledgeList = (ListView)findViewById(R.id.catalogue_content_lv1);
		adapter=new KnowledgeAdapter(this, knowledges);
		knowledgeList.setAdapter(adapter);
		knowledgeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's item, so the position indexes the same
				// knowledges list.
				Knowledge knowledge=(Knowledge) ((ListView)parent).getItemAtPosition(position);
				if(!editMode){
					// parseKnowledge sets "0" on entries from the reply's "type" array and "1" on
					// entries from its "list" array, so this branch handles the former and opens a
					// child level.
					if(knowledge.getKnowledgeType().equals("0")){
						// The child count is a string, so an empty level is detected by comparing
						// with "0". With a name "Docs" and count "3" the next screen gets the
						// title "Docs(3)".
						if(!knowledge.getChildTypeCount().equals("0")){
							Intent intent=new Intent(KnowledgeCheckActivity.this, KnowledgeBaseActivity.class);
							intent.putExtra("knowledgeId", knowledge.getTypeId());
							intent.putExtra("knowledgeName", knowledge.getTypeName()
									+ "("+knowledge.getChildTypeCount()+")");
							startActivity(intent);
						}else{
							ToastUtil.showLongToast(KnowledgeCheckActivity.this, "暂无子目录");
						}
					}else if(knowledge.getKnowledgeType().equals("1")){
						Intent intent = new Intent(KnowledgeCheckActivity.this, NewFileViewerActivity.class);
						intent.putExtra("bean", knowledge);
						startActivity(intent);
					}
				}else{
					// In edit mode a tap only changes the mark for this row, through the dialog;
					// nothing is sent until save.
					showColorDialog(position, 1);
				}
			}
		});
		
		/***
		 * 知识库弹出颜色列表
		 */
		checkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShow){
					showColorPopup();		
				}else{
					showColorPopup();	
				}
				isShow=!isShow;
			}
		});

		/***
		 * 点击编辑按钮
		 */
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is refused for an empty list, so save and cancel only appear when
				// there is at least one item.
				if(knowledges.size()==0){
					ToastUtil.showLongToast(KnowledgeCheckActivity.this, "没有可标记的内容");
				}else{
					checkButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					editMode=true;
					adapter.setEditMode(editMode);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		/***
		 * 保存按钮
		 * type=1就是文件夹，type=2就是文件
		 * */
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one JSON object per item whose pending color differs from its stored one.
				// For example, a file with color "red" and newColor "blue" adds {"id": its
				// knowledgeId, "type": "2", "color": "blue"}, while a level entry sends its typeId
				// with type "1".
				JSONArray array=new JSONArray();
				try {
					for(int i=0;i<knowledges.size();i++){
						if(!knowledges.get(i).getNewColor().equals(knowledges.get(i).getColor())){
							JSONObject object=new JSONObject();
							Knowledge knowledge=knowledges.get(i);
							if(knowledge.getKnowledgeType().equals("0")){
								object.put("id", knowledge.getTypeId());
								object.put("type", "1");
							}else{
								object.put("id", knowledge.getKnowledgeId());
								object.put("type", "2");
							}
							object.put("color", knowledge.getNewColor());
							array.put(object);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without a network nothing is sent and edit mode stays on, so the pending colors
				// remain for another try.
				if(NetworkUtil.getInstance().checkNetworkOrToast(KnowledgeCheckActivity.this)) {
					new SubmitTask().execute(ApiUrls.knowledgeMarkColor,userId,array.toString());
		        }
			}
		});
		
		/***
		 * 取消按钮
		 */
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards every pending pick by copying color back into newColor, then
				// restores the normal buttons and row taps.
				if(knowledges!=null&&knowledges.size()!=0){
					for(int i=0;i<knowledges.size();i++){
						knowledges.get(i).setNewColor(knowledges.get(i).getColor());
					}
					saveButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					checkButton.setVisibility(View.VISIBLE);
					editMode=false;
					adapter.setEditMode(editMode);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * position is final so that the dialog's listener writes to the row that was tapped.
	 */
	private void showColorDialog(final int position,int type){
		colorDialog = new ColorPickerDialog(this, R.style.popup_dialog_style);
		Window dialogWindow = colorDialog.getWindow();
		// The dialog sits at the bottom of the screen, centered, and a touch outside it closes it
		// without changing anything.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
		dialogWindow.setWindowManager(m, null, null);
		colorDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		colorDialog.show();
		colorDialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_dialog_cancel:
					colorDialog.dismiss();
					// The dialog's cancel button clears the mark rather than keeping the old one.
					// A red item becomes newColor "" and is therefore sent with color "" on the
					// next save.
					adapter.getKnowledge(position).setNewColor("");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_red:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("red");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_orange:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("orange");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_yellow:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("yellow");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_green:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("green");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_blue:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("blue");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_purple:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("purple");
					adapter.notifyDataSetChanged();
					break;
				case R.id.layout_gray:
					colorDialog.dismiss();
					adapter.getKnowledge(position).setNewColor("gray");
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 显示弹出框
	 */
	private void showColorPopup() {
		// Sets a transparent background and makes the popup focusable before anchoring it under
		// the check button.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(checkButton,0,0);
		// Touches on the color rows are handled by the rows' click listeners. Touches elsewhere in
		// the popup close it, and returning true consumes them.
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		// The row listeners are set again on every show and replace the earlier ones. Each row
		// closes the popup and reloads the list for its color.
		redLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("red");
			}
		});
		orangeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("orange");
			}
		});
		yellowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("yellow");
			}
		});
		greenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("green");
			}
		});
		blueLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("blue");
			}
		});
		purpleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("purple");
			}
		});
		grayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				loadKnowledge("gray");
			}
		});
	}
	
	/**
	 * Expects an object holding a "type" array and a "list" array. Entries from "type" are added
	 * first, so levels come before files in the list. If a JSONException is thrown, for example
	 * because a key is missing, the items added before it are returned and the rest are skipped.
	 */
	private List<Knowledge> parseKnowledge(String json){
		List<Knowledge> knowledges=new ArrayList<Knowledge>();
		
		try {
			JSONObject result = new JSONObject(json);  
			JSONArray type=result.getJSONArray("type");
			JSONArray list=result.getJSONArray("list");
			for(int i=0;i<type.length();i++){
				JSONObject object=type.getJSONObject(i);
				Knowledge knowledge=new Knowledge();
				String typeId=object.getString("typeId");
				String typeName=object.getString("typeName");
				String typeMemo=object.getString("typeMemo");
				String color=object.getString("color");
				String childTypeCount=object.getString("childTypeCount");
				knowledge.setTypeId(typeId);
				knowledge.setTypeName(typeName);
				knowledge.setTypeMemo(typeMemo);
				knowledge.setColor(color);
				// newColor starts equal to color, so the save handler skips an item until the user
				// picks a different color for it.
				knowledge.setNewColor(color);
				knowledge.setChildTypeCount(childTypeCount);
				knowledge.setKnowledgeType("0");
				knowledges.add(knowledge);
			}
			
			for(int i=0;i<list.length();i++){
				JSONObject object=list.getJSONObject(i);
				Knowledge knowledge=new Knowledge();
				String knowledgeId=object.getString("knowledgeId");
				String color=object.getString("color");
				String descr=object.getString("descr");
				String fileName=object.getString("fileName");
				String filepath=object.getString("filepath");
				// The size is read as a number and stored as text; 2048 becomes "2048".
				Long filesize=object.getLong("filesize");
				String label=object.getString("label");
				String userName=object.getString("userName");
				String createTime=object.getString("createTime");
				String localFileName=object.getString("localFileName");
				knowledge.setKnowledgeId(knowledgeId);
				knowledge.setColor(color);
				knowledge.setNewColor(color);
				knowledge.setDescr(descr);
				knowledge.setFileName(fileName);
				knowledge.setFilepath(filepath);
				knowledge.setFilesize(String.valueOf(filesize));
				knowledge.setLabel(label);
				knowledge.setKnowledgeType("1");
				knowledge.setUserName(userName);
				knowledge.setCreateTime(createTime);
				knowledge.setLocalFileName(localFileName);
				knowledges.add(knowledge);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return knowledges;
	}
	
	/**
	 * Sends the changed colors: params are the endpoint, the user id and the JSON array text,
	 * passed to ApiRequests.saveFormJson.
	 */
	private class SubmitTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return submitData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}

		protected String submitData(String... params) {
			return ApiRequests.saveFormJson(
					params[0],
					params[1],
					params[2]);
		}

		@Override
		protected void onPreExecute() {
			// Stored in the activity's shared loadingDialog field, which LoadTask also overwrites,
			// so the result handler dismisses whichever dialog was shown last.
			loadingDialog = DialogManager.getInstance().showTipDialog(KnowledgeCheckActivity.this, "正在提交，请稍候...");
		}

		protected void onSubmitResult(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The body is parsed only when SessionManager accepts the response. Otherwise edit
			// mode and the pending colors are left as they were.
			if (SessionManager.getInstance().handleResponseCode(KnowledgeCheckActivity.this, result)){
				ResultMessage resultMessage=JsonUtils.fromJson(result, ResultMessage.class);
				if(resultMessage.result){
					
					saveButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					checkButton.setVisibility(View.VISIBLE);
					editMode=false;
					adapter.setEditMode(editMode);
					adapter.notifyDataSetChanged();
					
					// Copying newColor into color makes the two equal again, so a second save
					// without new picks sends an empty array.
					for(int i=0;i<knowledges.size();i++){
						if(!knowledges.get(i).getNewColor().equals(knowledges.get(i).getColor())){
							knowledges.get(i).setColor(knowledges.get(i).getNewColor());
						}
					}
				}else{
					ToastUtil.showLongToast(KnowledgeCheckActivity.this, "提交失败");
				}
			} 
		}
		
	}
	
	/**
	 * desc: 按颜色加载知识库列表任务
	 * 
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return fetchData(params);
        }

        @Override
        protected void onPostExecute(String result) {
        	onLoadResult(result);
        }
        
        protected String fetchData(String... params) {
            return ApiRequests.saveColor(
            		params[0],
                    params[1],
                    params[2]);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(KnowledgeCheckActivity.this);
        }

        protected void onLoadResult(String result) {
        	if (loadingDialog != null && loadingDialog.isShowing()) {
        		loadingDialog.dismiss();
            }
        	// The list is emptied before the response check, so a response rejected by
        	// SessionManager leaves an empty list without changing which view is visible.
        	knowledges.clear();
        	adapter.notifyDataSetChanged();
        	if (SessionManager.getInstance().handleResponseCode(KnowledgeCheckActivity.this, result)){
        		List<Knowledge> list=parseKnowledge(result);
                knowledges.clear();
                knowledges.addAll(list);
                adapter.notifyDataSetChanged();
                // An empty parse result, including one cut short by a JSON error before any item,
                // shows the error view in place of the list.
                if(knowledges==null||knowledges.size()==0){
            		knowledgeList.setVisibility(View.GONE);
            		findViewById(R.id.contact_content_error).setVisibility(View.VISIBLE);
            	}else{
            		knowledgeList.setVisibility(View.VISIBLE);
            		findViewById(R.id.contact_content_error).setVisibility(View.GONE);
            	}
        	} 
        }
	}
}
