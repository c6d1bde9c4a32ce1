/*
 * Shows a paged list of internal announcements, lets authorised users open the publish screen,
 * passes a search keyword to a separate search screen and opens an announcement's detail. The base
 * list class calls loadData, which starts ListTask; it fetches a page for userId in the
 * background, and showList then parses it into dataList, sets hasMoreData and the empty state, and
 * calls onLoadComplete. Tapping an item marks it read locally, lowers the stored unread count and
 * starts DetailTask, which fetches the full record and opens AfficheInfoActivity. EventBus
 * registration in onCreate is paired with unregistering in onDestroy.
 */
package com.zenmeza.cn.activity.affiche;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.AfficheAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部公告
 *
 */
public class AfficheActivity  extends BasePuToListActivity {

	@Bind(R.id.add) ImageView add;
	@Bind(R.id.affiche_search_input) EditText afficheSearchInput;
	@Bind(R.id.affiche_search_btn) Button afficheSearchBtn;

	private AfficheAdapter adapter;
	String searchKeyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//清通知
		NotificationHelper.getInstance().cancelNotification(this, 4);
		// Registration lets onEventMainThread receive StageStatistic events until onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		// The add icon shows only for announcement admins or admins; everyone else gets it GONE,
		// so they cannot reach the publish screen.
		if(currentUser.isAfficheAdmin()||currentUser.isAdmin()){
			add.setVisibility(View.VISIBLE);
		}else{
			add.setVisibility(View.GONE);
		}
		initSearch();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_affiche;
	}

	/**
	 * EventBus delivers this on the main thread; only an event whose count equals 49 triggers a
	 * pull refresh, started after a 500 ms delay.
	 */
	public void onEventMainThread(StageStatistic event){
		int status = event.getCount();
		if (49 == status){
			baseListview.doPullRefreshing(true, 500L);
		}
	}

	@Override
	public void loadData() {
		new ListTask().execute();
	}

	@Override
	public BaseAdapter createAdapter() {
		// The adapter is kept in a field so showList and onItemClick can notify it; both work on
		// the same dataList.
		adapter = new AfficheAdapter(this, dataList);
		return adapter;
	}

	/**
	 * The search button toggles between a search label and a cancel label. With the search label
	 * and a network, the label turns to cancel and a non-empty keyword opens
	 * AfficheSearchActivity; an empty keyword only shows a toast, yet the label still changes.
	 * With the cancel label, a press clears the input and restores the search label.
	 */
	private void initSearch(){
		afficheSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchKeyword = afficheSearchInput.getText().toString().trim();
				if(afficheSearchBtn.getText().toString().equals("搜索")){
					if(isNetworkAvailable()){
						afficheSearchBtn.setText("取消");
						if(!searchKeyword.equals("")) {
							Intent intent = new Intent(context, AfficheSearchActivity.class);
							intent.putExtra("keyWord", searchKeyword);
							startActivity(intent);
						}else{
							ToastUtil.showToast(context, "请输入搜索条件");
						}
					}
				}else{
					afficheSearchInput.setText("");
					afficheSearchBtn.setText("搜索");
				}

			}
		});
		afficheSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing the text while the cancel label shows resets it to search, so the next
				// press searches again instead of clearing.
				if(afficheSearchBtn.getText().toString().equals("取消")){
					afficheSearchBtn.setText("搜索");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * After the default back handling, MainActivity is started with CLEAR_TOP and a "skip" extra
	 * of "work", and this screen finishes.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		Bundle args = new Bundle();
		args.putString("skip", "work");
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(args);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing happens unless the network check passes.
		if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
			Memorandum item=(Memorandum)parent.getItemAtPosition(position);
			// Only an unread item is changed. Its state becomes SKIMSTATE_1 and the stored count,
			// kept as a string, drops by one; a stored "3" becomes "2". The count never goes below
			// zero, because it is decremented only when positive. A non-numeric stored value would
			// make parseInt throw.
			if (Memorandum.SKIMSTATE_0.equals(item.getSkimState())) {
				item.setSkimState(Memorandum.SKIMSTATE_1);
				int count = Integer.parseInt(AppPrefs.getConfigPrefs(context).getString(AppPrefs.internalAnnouncementKey(context), "0"));
				if (count > 0)
					AppPrefs.saveConfigString(context, AppPrefs.internalAnnouncementKey(context), (count - 1) + "");
				adapter.notifyDataSetChanged();
			}
			// Argument order matters: loadDetail reads params[0] as the user id and params[1] as
			// the announcement id.
			new DetailTask().execute(UserCache.getUser(context).getUserId(),
					item.getAfficheId());
		}
	}

	@OnClick({R.id.add,R.id.title_help})
	@Override
	public void onClick(View view) {
		Intent intent;
		// The cases match the ids bound in the ViewBinder; any other id is ignored.
		switch (view.getId()) {
			case R.id.title_help:
				PublishWebViewActivity.start(context, "内部公告", getResources().getString(R.string.help_notice));
				break;
			case R.id.add:
				intent = new Intent(context,PublishAfficheActivity.class);
				startActivity(intent);
				break;
		}
	}

	//框架自带onkeydown事件处理,重写
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	   // Only the first back key event (repeat count 0) navigates to MainActivity; the event is
	   // still passed to the superclass afterwards.
	   if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  
	   {
		   Bundle args = new Bundle();
		   args.putString("skip", "work");
		   Intent intent = new Intent(context, MainActivity.class);
		   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   intent.putExtras(args);
		   startActivity(intent);
		   finish();
	   }  
	   return super.onKeyDown(keyCode, event);  
	} 

	/**
	 * Always returns a non-null list. Any exception, such as malformed JSON or a record missing a
	 * key, ends parsing there, so records parsed before the failure are kept and later ones are
	 * dropped.
	 */
	List<Memorandum> parseMemorandums(String result) {
		List<Memorandum> memorandums = null;
		if (memorandums == null) {
			memorandums = new ArrayList<Memorandum>();
		} else {
			memorandums.clear();
		}
		try {
			JSONObject jsonObj	   = new JSONObject(result);
			JSONArray records 	   = jsonObj.getJSONArray("records");
			// The title shows the server's totalCount, not the number of records loaded so far; it
			// must be final for the Runnable to read it.
			final String totalCount	   = jsonObj.getString("totalCount");

			// runOnUiThread lets the title be set from any thread; when called from showList on
			// the main thread it runs at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitleText("公告列表("+totalCount+")");
				}
			});
			JSONObject memorandum = null;

			for (int i = 0; i < records.length(); i++) {

				memorandum = records.getJSONObject(i);
				Memorandum memorandumme = new Memorandum();
				memorandumme.setAfficheId(memorandum.getString("afficheId"));
				memorandumme.setAfficheTitle(memorandum.getString("afficheTitle"));
				memorandumme.setPubTime(memorandum.getString("pubTime"));
				memorandumme.setCreaterName(memorandum.getString("createrName"));
				memorandumme.setSkimState(memorandum.getString("skimState"));
				memorandumme.setTop(memorandum.getString("top"));
				memorandumme.setAfficheType(memorandum.getString("afficheType"));
				memorandumme.setAfficheTypeDisplay(memorandum.getString("afficheTypeDisplay"));
				memorandums.add(memorandumme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return memorandums;
	}

	private class ListTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			
			showList(result);

			super.onPostExecute(result);
		}

		protected String fetchPage(String... params) {
			// A refresh asks for page 0; otherwise the page is the loaded count divided by ten
			// plus one. With 25 items loaded, that is 25/10+1 = 3.
			String responseString = ApiRequests.queryUserPage(userId,isRefresh ? 0 : (dataList.size() / 10 + 1));
			return responseString;
		}
		protected void showList(String responseString) {
			// If the response code is rejected, the list is left untouched, but onLoadComplete
			// still runs so the pull or load state ends.
			if(SessionManager.getInstance().handleResponseCode(context, responseString)){
				try {
					List<Memorandum> memorandums = parseMemorandums(responseString);

					// Fewer than ten records means the last page was reached. For example, 7
					// records sets hasMoreData to false, while exactly 10 sets it to true, and the
					// next load returning none turns it off.
					if (memorandums == null || memorandums.size() <= 0) {
						hasMoreData = false;
					} else if(memorandums.size() < 10) {
						hasMoreData = false;
					} else {
						hasMoreData = true;
					}

					// A refresh replaces the list; a load-more appends to it.
					if (isRefresh) {
						dataList.clear();
					}
					dataList.addAll(memorandums);
					if (dataList != null && dataList.size() > 0) {
						if (tvError != null) {
							tvError.setVisibility(View.GONE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.VISIBLE);
						}
					} else {
						if (tvError != null) {
							tvError.setText("暂无公告");
							tvError.setVisibility(View.VISIBLE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.GONE);
						}
					}
					// When no adapter exists yet, createAdapter builds one over dataList and
					// stores it in the field; on a refresh the list scrolls back to the top.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						if (isRefresh) {
							listView.setSelection(0);
						}
					} else {
						listView.setAdapter(createAdapter());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Called on every path so the base list always leaves its loading state.
			onLoadComplete();
		}

	}

	private class DetailTask extends AsyncTask<String, Void, Memorandum> {
		private LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created before the background step because loadDetail passes it to
			// handleResponseWithDialog.
			progressDialog = DialogManager.getInstance().showDialog(context);
		}

		@Override
		protected Memorandum doInBackground(String... params) {
			Memorandum result=loadDetail(params);
			return result;
		}

		@Override
		protected void onPostExecute(Memorandum result) {
			showDetail(result);
		}

		protected Memorandum loadDetail(String... params) {
			String responseString = ApiRequests.queryAfficheDetail(params[0], params[1]);

			Memorandum memorandumme = null;
			// A rejected response leaves the result null, so showDetail opens nothing. On a
			// JSONException, the fields set before the failing key stay on the object, which is
			// still returned.
			if (SessionManager.getInstance().handleResponseWithDialog(context, responseString, progressDialog)){
				try {
					memorandumme = new Memorandum();
					JSONObject memorandum=new JSONObject(responseString);
					memorandumme.setAfficheTitle(memorandum.getString("afficheTitle"));
					memorandumme.setAfficheContent(memorandum.getString("afficheContent"));
					memorandumme.setPubTime(memorandum.getString("pubTime"));
					memorandumme.setCreaterName(memorandum.getString("createrName"));
					memorandumme.setSkimState(memorandum.getString("skimState"));
					memorandumme.setFileName(memorandum.getString("fileName"));
					memorandumme.setFilePath(memorandum.getString("filePath"));
					// optLong gives 0 when fileSize is absent, while every other key here is
					// required by getString or getInt.
					memorandumme.setFileSize(memorandum.optLong("fileSize"));
					memorandumme.setAfficheType(memorandum.getString("afficheType"));
					memorandumme.setAfficheTypeDisplay(memorandum.getString("afficheTypeDisplay"));
					memorandumme.setAllSkimNum(memorandum.getInt("allSkimNum"));
					memorandumme.setSkimedNum(memorandum.getInt("skimedNum"));
					memorandumme.setNoSkimedNum(memorandum.getInt("noSkimedNum"));
					memorandumme.setAfficheId(memorandum.getString("afficheId"));
					memorandumme.setViewType(memorandum.getInt("viewType"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return memorandumme;
		}

		protected void showDetail(Memorandum result) {
			// The dialog is dismissed whether or not a result came back.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result!=null) {
				Intent it = new Intent(context,
						AfficheInfoActivity.class);
				it.putExtra("morandumme", result);
				startActivity(it);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the subscriber registered in onCreate.
		EventBus.getDefault().unregister(this);
	}


}
