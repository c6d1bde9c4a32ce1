/*
 * Shows a list of attendance sign-in records, one row per Attendsign plus one fixed footer row,
 * and turns taps on a row into navigation. Tapping the name area opens a map of the sign's
 * location, and tapping the photo opens an image viewer. Tapping the related name starts a
 * background load for the linked customer, contact or business. Each load is an AsyncTask: the
 * request runs in doInBackground, and onPostExecute checks the response with SessionManager,
 * parses the JSON and starts the matching detail activity. A business link takes two requests in a
 * row, first resolving the chance id and then loading its summary. The three loading tasks that
 * show a dialog share one progressDialog field.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.contact.NewLinkManDetailActivity;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.activity.custom.SignMapActivity;
import com.zenmeza.cn.config.AppConstants.ApiUrlBuilder;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendSignAdapter2 extends BaseAdapter {
    Context context;
    List<Attendsign> signList;
    /**
     * Id of the viewing user. It is used only as the first argument of the summary request that
     * BusinessLoadTask chains into, while the other lookups send the sign's own user id.
     */
    String userId;

    /**
     * Caches a sign row's child views in the row's tag so a recycled row skips the findViewById
     * calls; the footer row never carries one.
     */
    private class AttendSignHolder{
        ImageView headImage;
        TextView titleView;
        TextView timeView;
        TextView attendInfoView;
        TextView relationLabel;
        TextView relationNameView;
        LinearLayout relationLayout;
        LinearLayout nameLayout;
    }

    /**
     * Inflated once in the constructor and returned for the extra last position, so the same View
     * object serves as the footer every time.
     */
    View footView;

    public AttendSignAdapter2(Context context, List<Attendsign> signList, String userId) {
        this.context = context;
        this.signList = signList;
        this.userId = userId;
        footView = LayoutInflater.from(context).inflate(R.layout.item_sign_day_footview, null);
    }

    @Override
    public int getCount() {
        // Adds one row for the footer: with 3 signs this returns 4, and position 3 is the footer.
        return signList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getSign(position);
    }

    public Attendsign getSign(int position) {
        return signList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled footer has no holder tag, so it is dropped here and a fresh sign row is
        // inflated instead of casting its tag.
        if (convertView == footView) {
            convertView = null;
        }
        // A position equal to the list size is the extra row added by getCount.
        if (position == signList.size()) {
            convertView = footView;
        } else {
            AttendSignHolder holder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.new_sign_in_item, null);
                holder = new AttendSignHolder();
                holder.headImage = (ImageView)convertView.findViewById(R.id.new_sign_in_headImage);
                holder.titleView = (TextView)convertView.findViewById(R.id.new_sign_in_name);
                holder.timeView = (TextView)convertView.findViewById(R.id.new_sign_in_time);
                holder.attendInfoView = (TextView)convertView.findViewById(R.id.attendsign_info);
                holder.relationLabel = (TextView)convertView.findViewById(R.id.guanlian);
                holder.relationNameView = (TextView)convertView.findViewById(R.id.guanlian_name);
                holder.nameLayout = (LinearLayout)convertView.findViewById(R.id.new_sign_in_name_attence_info);
                holder.relationLayout = (LinearLayout)convertView.findViewById(R.id.guanlian_layout);
                convertView.setTag(holder);
            } else {
                holder = (AttendSignHolder)convertView.getTag();
            }

            // The listeners below capture attendSign. Each bind installs new listeners, which
            // replace those a recycled row held for its previous record.
            final Attendsign attendSign = getSign(position);
            // ApiUrlBuilder turns the attachment path into a full URL, and the product icon is
            // passed as the placeholder drawable.
            ImageLoaderHelper.loadImageWithPlaceholder(context, ApiUrlBuilder.buildApiUrl(attendSign.getAttachment()), holder.headImage, R.drawable.icon_product_image);
            holder.timeView.setText(DateUtils.toTimeString(attendSign.getCreateTime()));
            holder.titleView.setText(attendSign.getUserName());
            holder.attendInfoView.setText(attendSign.getLocationName());
            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored location text, the longitude, the latitude and a fixed
                    // title string to the map screen.
                    Intent it = new Intent(context, SignMapActivity.class);
                    it.putExtra("location", attendSign.getLocation());
                    it.putExtra("lon", attendSign.getLongitude());
                    it.putExtra("lat", attendSign.getLatitude());
                    it.putExtra("titleName", "签到地址");
                    context.startActivity(it);
                }
            });

            final List<String> listImage = new ArrayList<String>();
            Map<String,String> maps = new HashMap<String,String>();
            if(!"".equals(attendSign.getAttachment())&&attendSign.getAttachment()!=null){
                listImage.add(attendSign.getAttachment());
                maps.put(attendSign.getAttachment(), attendSign.getAttachment());
            }
            // Types 1, 2 and 3 link to a customer, a contact and a business, matching the detail
            // task each one starts below. Each type sets its own fixed label prefix.
            if ("1".equals(attendSign.getRelationType())) {
                holder.relationLayout.setVisibility(View.VISIBLE);
                holder.relationLabel.setText("关联客户: ");
                holder.relationNameView.setText(attendSign.getRelationName());
            } else if ("2".equals(attendSign.getRelationType())) {
                holder.relationLayout.setVisibility(View.VISIBLE);
                holder.relationNameView.setText(attendSign.getRelationName());
                holder.relationLabel.setText("关联联系人: ");
            } else if ("3".equals(attendSign.getRelationType())) {
                holder.relationLayout.setVisibility(View.VISIBLE);
                holder.relationLabel.setText("关联商机: ");
                holder.relationNameView.setText(attendSign.getRelationName());
            } else {
                // Any other type hides the whole relation block. The explicit GONE matters because
                // a recycled row may still be visible from an earlier record.
                holder.relationLayout.setVisibility(View.GONE);
            }
            // Starts the lookup for the row's relation type, only when the NetworkUtil check
            // returns true; unknown types do nothing. Each task gets the sign's user id plus the
            // relation id.
            holder.relationNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(attendSign.getRelationType())) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                            new CustomDetailTask().execute(attendSign.getUserId(),attendSign.getRelationId());
                        }
                    } else if ("3".equals(attendSign.getRelationType())) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                            new BusinessLoadTask().execute(attendSign.getUserId(),attendSign.getRelationId());
                        }
                    } else if ("2".equals(attendSign.getRelationType())) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                            new ContactDetailTask().execute(attendSign.getUserId(),String.valueOf(attendSign.getRelationId()));
                        }
                    }
                }
            });
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer reads a list of paths under listPath. Here the list holds only
                    // the one attachment and is sent as a Serializable inside a Bundle.
                    List<String> listImage = new ArrayList<String>();
                    listImage.add(attendSign.getAttachment());
                    Intent intents = null;
                    intents = new Intent(context, NetPicShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listPath", (Serializable) listImage);
                    intents.putExtras(bundle);
                    context.startActivity(intents);
                }
            });
        }
        return convertView;
    }

    /**
     * Second step of a business link: fetches the chance summary for a user id and chance id,
     * builds a Business by hand and opens its detail screen. Unlike the other tasks, it reads
     * fields straight off the top-level object with no result/data wrapper, and it shows no
     * loading dialog.
     */
    private class BusinessDetailTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            return ApiRequests.queryChanceSummary(strings[0],strings[1]);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // handleResponseCode gates all parsing; when it returns false, nothing is opened.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // Each getter here throws JSONException when its key is missing or has the
                    // wrong type. One absent key therefore ends in the catch below, and no screen
                    // opens.
                    JSONObject o = new JSONObject(result);
                    Business business = new Business();
                    Long chanceId = o.getLong("chanceId");//商机ID
                    String chanceContactCounts = o.getString("chanceContactCounts");
                    String chanceProductCounts = o.getString("chanceProductCounts");
                    String chanceScheduleCounts = o.getString("chanceScheduleCounts");
                    String chanceName = o.getString("chanceName");//商机名称
                    Long compId = o.getLong("compId");
                    String contactId = o.getString("contactId");
                    String exUserId = o.getString("exUserId");//商机上家ID
                    String chanceUserList = o.getString("chanceUserList");
                    String exUserName = o.getString("exUserName");//商机上家
                    String createtime = o.getString("createtime");
                    String chanceSource = o.getString("chanceSource");
                    String dealDate = o.getString("dealDate");
                    String userName = o.getString("userName");
                    String minPhoto = o.getString("minPhoto");
                    String custId = o.getString("custId");
                    String dealMoney = o.getString("dealMoney");//成交金额
                    String memo = o.getString("memo");//备注
                    int stage = o.getInt("stage");//阶段值
                    String custName = o.getString("custName");//客户名称
                    String orderCounts = o.getString("orderCounts");
                    String recordCounts = o.getString("recordCounts");
                    String realName = o.getString("realName");//负责人名字
                    business.setMinIcon(minPhoto);
                    String chanceSourceDisplay = o.getString("chanceSourceDisplay");//来源--显示值
                    String tUserId = o.getString("userId");
                    String exUserMinPhoto = o.getString("exUserMinPhoto");//商机上家头像
                    String stageDisplay = o.getString("stageDisplay");//阶段--显示值
                    String favoriteFlag = o.getString("favoriteFlag");
                    String closeReasonDisplay = o.getString("closeReasonDisplay");//关闭原因--显示值
                    List<User> followUser = new ArrayList<User>();
                    // chanceUserList holds JSON array text; an empty value leaves followUser as an
                    // empty list.
                    if(StringUtil.isNotEmpty((Object) chanceUserList)){
                        JSONArray jsonArray1 = new JSONArray(chanceUserList);
                        for (int m = 0; m < jsonArray1.length(); m++) {
                            JSONObject o1 = jsonArray1.getJSONObject(m);
                            String userId = o1.getString("userId");
                            String userName1 = o1.getString("userName");
                            String minPhoto1 = o1.getString("minPhoto");
                            // The owner (tUserId) is left out of the followers: with owner 7 and
                            // users 7 and 9 in the array, followUser ends up holding only user 9.
                            if (!tUserId.equals(userId)) {
                                User customFollowUser = new User();
                                customFollowUser.setUserId(userId);
                                customFollowUser.setUserName(userName1);
                                customFollowUser.setMinPhoto(minPhoto1);
                                followUser.add(customFollowUser);
                            }
                        }
                    }
                    business.setLinkManCounts(chanceContactCounts);
                    business.setProductCounts(chanceProductCounts);
                    business.setScheduleCounts(chanceScheduleCounts);
                    business.setFollowUser(followUser);
                    business.setChanceId(chanceId);
                    business.setExUserMinPhoto(exUserMinPhoto);
                    business.setChanceName(chanceName);
                    business.setUserName(userName);
                    business.setExUserId(exUserId);
                    business.setExUserName(exUserName);
                    business.setCreatetime(createtime);
                    business.setDealDate(dealDate);
                    business.setRecordCounts(recordCounts);
                    business.setOrderCounts(orderCounts);
                    business.setDealMoney(dealMoney);
                    business.setCustId(custId);
                    business.setMemo(memo);
                    business.setRealName(realName);
                    business.setCustName(custName);
                    business.setChanceSource(chanceSource);
                    business.setStage(stage);
                    business.setUserId(tUserId);
                    business.setChanceSourceDisplay(chanceSourceDisplay);
                    business.setStageDisplay(stageDisplay);
                    business.setCompId(compId);
                    business.setContactId(contactId);
                    business.setFavoriteFlag(favoriteFlag);
                    business.setCloseReasonDisplay(closeReasonDisplay);

                    // Each of the three detail screens opened from this adapter is given
                    // canEditFlag 0.
                    Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
                    intent.putExtra("bean", business);
                    intent.putExtra("canEditFlag",0);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shared by the three loading tasks. Each onPreExecute stores its dialog here, and each
     * onPostExecute dismisses whatever dialog this field holds if it is showing.
     */
    private LoadingDialog progressDialog;
    /**
     * First step of a business link: calls queryChanceDynamics with the sign's user id and
     * relation id and reads the chance id from the returned data. It then starts
     * BusinessDetailTask with the adapter's userId and that chance id.
     */
    private class BusinessLoadTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // A failed request is printed and leaves result null, and that null still goes to
            // onPostExecute and its handleResponseCode check.
            String result = null;
            try {
                result = ApiRequests.queryChanceDynamics(params[0],params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(context);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the response check, so it closes on failure as well as
            // on success.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response wraps its payload: result is the success flag, data is the
                    // object as JSON text, and msg is the text toasted when result is false.
                    if (jsonObject.getBoolean("result")) {
                        Gson gson = new Gson();
                        Business business = gson.fromJson(jsonObject.getString("data"), Business.class);
                        // The chained task runs its own request and sends this adapter's userId,
                        // not the sign's user id that this task used.
                        new BusinessDetailTask().execute(userId, business.getChanceId()+"");
                    } else {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a linked contact, copies each data field into a Contact by hand and opens the contact
     * detail screen. contactId is read as an int.
     */
    private class ContactDetailTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryContactDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("result")) {
                        // data arrives as a JSON string, so it is parsed again into its own object
                        // before the fields are read.
                        JSONObject linkObject = new JSONObject(jsonObject.getString("data"));
                        Contact linkMan = new Contact();
                        linkMan.setBirthday(linkObject.getString("birthday"));
                        linkMan.setCompName(linkObject.getString("compName"));
                        linkMan.setContactId(linkObject.getInt("contactId"));
                        linkMan.setCustId(linkObject.getString("custId"));
                        linkMan.setDepart(linkObject.getString("depart"));
                        linkMan.setFavoriteFlag(linkObject.getString("favoriteFlag"));
                        linkMan.setPhone(linkObject.getString("phone"));
                        linkMan.setPinyin(linkObject.getString("pinyin"));
                        linkMan.setPost(linkObject.getString("post"));
                        linkMan.setRealName(linkObject.getString("realName"));
                        linkMan.setSex(linkObject.getString("sex"));
                        linkMan.setTele(linkObject.getString("tele"));
                        linkMan.setUserId(linkObject.getString("userId"));
                        Intent intent = new Intent(context, NewLinkManDetailActivity.class);
                        intent.putExtra("bean", linkMan);
                        intent.putExtra("canEditFlag",0);
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showShortToastNoGravity(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a linked customer, lets Gson map data onto Custom and opens the customer detail screen
     * with flag 3 and a fixed title string.
     */
    private class CustomDetailTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryCustomerDynamics(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // The response check sits inside the try, so any exception from it or from parsing
                // is printed and no screen opens.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("result")) {
                        Gson gson = new Gson();
                        Custom c = gson.fromJson(jsonObject.getString("data"),Custom.class);
                        Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
                        intent.putExtra("bean", c);
                        intent.putExtra("flag", "3");
                        intent.putExtra("valueName", "分享详情");
                        intent.putExtra("canEditFlag",0);
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showShortToastNoGravity(context, jsonObject.getString("msg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
