/*
 * Builds the text that shows who a post mentions and makes each mention tappable. buildAtSpannable
 * joins the mention texts with joinAtTexts. buildSpannable then finds each mention in that joined
 * string and attaches a ClickableSpan over its range, shifted by a leading space. Tapping a person
 * mention runs UserInfoTask, which fetches the user in the background and opens the person screen;
 * tapping a department mention opens the department screen at once.
 */
package com.zenmeza.cn.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.DynamicAt;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 分享中用到的工具类<br>
 * @具体Span点击事件处理 <br>
 */
public class DynamicUtil {

    /**
     * Holds the mention text being compared in the current buildSpannable pass; being static, it
     * keeps the last value between calls.
     */
    static String currentAtText;

    public static SpannableStringBuilder buildAtSpannable(Activity activity, List<DynamicAt> atList) {
    	SpannableStringBuilder spannableString;
        if (atList == null || atList.size() == 0) {
        	SpannableString span = new SpannableString(" ");
        	spannableString = new SpannableStringBuilder(span);
        } else {
            StringBuilder atBuilder = joinAtTexts(activity, atList);
            spannableString = buildSpannable(activity, atBuilder.toString(), atList);
        }
        return spannableString;
    }

	private static SpannableStringBuilder buildSpannable(final Context context, String allAts,final List<DynamicAt> atList) {
		
		SpannableString span = new SpannableString(" ");
        final SpannableStringBuilder ssb = new SpannableStringBuilder(span);
        // The leading space shifts every index by one, so a range found in allAts is moved by
        // span.length() before it is applied to ssb.
        ssb.append(allAts);
        
	    String [] s = allAts.split(" ");
	    if(s.length>0){
	     	for (int i = 0; i < s.length; i++) {
	            String text = s[i];
	            for (int j = 0; j < atList.size(); j++) {
	                currentAtText = atList.get(j).getText();
	                final int type = atList.get(j).getType();
	                final String dataId = atList.get(j).getDataId();
	                final DynamicAt dynamicBean = atList.get(j);
	                // A token gets spans only if it contains "@" and equals a mention text
	                // exactly. The first matching entry ends the inner loop through break, but a
	                // type 0 entry is skipped with continue, so a later entry with the same text
	                // can still match.
	                if (text.contains("@")) {
	                	if (text.equals(currentAtText)) {
	                		if (type == 0) {
	                			continue;
	                		}
	                		int end = 0;
	                		//选择哪一个中间的@，设置点击事件
	                		int atNum=countOccurrences(allAts,text);

	                		for(int k=0;k<atNum;k++){
		                		int atStart = allAts.indexOf(text, end);
		                        end = allAts.indexOf(" ", atStart);
		                        // Each joined text ends with a space, so the substring up to the
		                        // next space is one whole mention. For allAts "@Li @Lisa " and
		                        // text "@Li", the first hit is 0..3 and matches, giving span 1..4
		                        // in ssb. The second hit, at 4, reads "@Lisa" and is rejected.
		                        if(allAts.substring(atStart, end).equals(text)){
		                        	//匹配到正确的@text位置 
		                            int start = atStart + span.length();
		                            int endIndex = start + text.length();
		                            ssb.setSpan(new ClickableSpan() {

		                                @Override
		                                public void updateDrawState(TextPaint ds) {
		                                    super.updateDrawState(ds);
		                                    ds.setColor(context.getResources().getColor(R.color.gary_7896c8));
		                                    ds.setUnderlineText(false);
		                                }

		                                @Override
		                                public void onClick(View widget) {
		                                    Logger.logError("DynamicUtil", "onClick" + type);
		                                    // Type 3 uses dataId as a user id for the lookup, type
		                                    // 4 uses it as a department id, and any other type
		                                    // only logs.
		                                    if(type == 3){
		                                    	new UserInfoTask(context).execute(dataId);
		                                    }else if(type == 4){
		                                    	DynamicRange bean = new DynamicRange();
		                                    	bean.setDepartId(dataId);
		                                    	bean.setReceiverDepartName(dynamicBean.getDataTitle());
		                                    	
		                                    	Intent intent = new Intent(context,DynamicRangeDepartActivity.class);
		                                    	intent.putExtra("bean", bean);
		                                    	context.startActivity(intent);
		                                    }
                                        
		                                }
		                            }, start, endIndex, 0);
		                            start = start + 1;
		                        }
		                	}

	                		break;
	                	}
	                }
	            }
	        }    
	    }     
	    	return ssb;
	}
	
	
	/** 
	 * 计算文本text中字符串s的个数 
	 * @param text ：待搜索文本 
	 * @param s：待统计字符串 
	 * @return ：字符串s的个数 
	 */  
	private static int countOccurrences(String text, String s){  
	    String findStr = s;  
	    int index = 0, count = 0;  
	    index = text.indexOf(findStr, index);  
	    while(index!=-1){  
	        count++;  
	        // The search resumes after the whole match, so overlapping occurrences are not
	        // counted: "aa" in "aaa" gives 1.
	        index = text.indexOf(findStr, index + findStr.length());
	    }     
	    return count;  
	} 
    
    public static StringBuilder joinAtTexts(Activity activity, List<DynamicAt> list) {
        StringBuilder atBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
        	// Each text is trimmed and followed by one space, the last one included; the span
        	// search relies on that space to find each end index.
        	atBuilder.append(list.get(i).getText().trim() + " ");
        }
        return atBuilder;
    }

    
    /**
     * Runs as an AsyncTask: onPreExecute shows a loading dialog, doInBackground posts the user id
     * passed to execute, and onPostExecute hands the response to handleResult on the UI thread.
     */
    public static class UserInfoTask extends AsyncTask<String, Void, String>{

			private LoadingDialog loadingDialog = null;
			Context context = null;
			
			
			
			public UserInfoTask(Context context) {
				super();
				this.context = context;
			}

			@Override
			protected String doInBackground(String... params) {
				return requestUserInfo(params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				handleResult(result);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
			}
			
			protected String requestUserInfo(String...params){
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Only the first argument is sent, so execute needs at least one id.
				nvps.add(new BasicNameValuePair("userId",params[0]));
				String result = ApiClient.postRequest(ApiUrls.userGetByUserId,nvps);
				return result;
			}
			
			protected void handleResult(String result){
				//关闭加载对话框
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// The response is parsed only when SessionManager accepts it. A missing key or bad
				// JSON throws and is printed, and then no screen opens; the dialog has already
				// been closed by then.
				if(SessionManager.getInstance().handleResponseCode(context, result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						DynamicRange bean = new DynamicRange();
						bean.setUserId(jsonObject.getString("userId"));
						bean.setReceiverName(jsonObject.getString("userName"));
						bean.setReceiverDepartName(jsonObject.getString("departName"));
						bean.setReceiverPost(jsonObject.getString("post"));
						bean.setReceiverPhone(jsonObject.getString("phone"));
						bean.setReceiverPhoto(jsonObject.getString("minPhoto"));
						
						// The same response is also mapped onto User through Gson, so the person
						// screen receives both the range bean and the user.
						User  user = new Gson().fromJson(result,User.class);
						
						Intent intent = new Intent(context,DynamicRangePersonActivity.class);
						intent.putExtra("bean", bean);
						intent.putExtra("user", user);
						context.startActivity(intent);
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
			
		};
}
