/*
 * Shows a list of secret orders, each with a title, the creator's avatar and a creator/deadline
 * line, plus a QR code icon on orders that need sign-in. getView binds each row and hands the
 * order's qcode, title and soId to showImageDialog when the icon is tapped. The dialog shows the
 * QR image and offers a menu whose save action copies the locally cached copy of that image into
 * the external DCIM folder. The saved file is named after the order title and id.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.ShowImageDialog;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.util.List;

public class SecretOrderAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    Context context;
    List<SecretOrder> orders;

    public SecretOrderAdapter(Context context, List<SecretOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    //定义viewholder
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_my_secter_order_list, null);
            holder = new ViewHolder2();
            holder.titleText = (TextView) convertView.findViewById(R.id.item_secter_order_title);
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_secter_order_itemMsgHead);
            holder.qrCodeImage = (ImageView) convertView.findViewById(R.id.item_secter_order_ercode);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_secter_order_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_secter_order_name);
            convertView.setTag(holder);
        }
        final SecretOrder order = orders.get(position);
        holder = (ViewHolder2) convertView.getTag();
        holder.titleText.setText(order.getTitle());
        ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(order.getCreateUserPic()), holder.headImage);
        // With an end date the line reads the creator name, "发起", the short date-minute form of
        // the deadline and "截止"; without one it reads only the creator and "发起".
        if (StringUtil.isNotEmpty((Object) order.getEndDate())) {
            holder.nameText.setText(order.getCreateUserName() + "发起, " + DateUtils.formatShortDateMinute(order.getEndDate())
                    + "截止");
        } else {
            holder.nameText.setText(order.getCreateUserName() + "发起");
        }
        // Only a needSign of "1" shows the QR icon; needSign must not be null, since equals is
        // called on it.
        if (order.getNeedSign().equals("1")) {
            holder.qrCodeImage.setVisibility(View.VISIBLE);
        } else {
            holder.qrCodeImage.setVisibility(View.GONE);
        }
        // The listener is set on every bind so a recycled row opens the QR code of the order it
        // now shows.
        holder.qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog(order.getQcode(), order.getTitle(), order.getSoId());
            }
        });
        return convertView;
    }

    /**
     * 显示二维码图片对话框，可保存图片
     */
    private void showImageDialog(final String qrPath, final String saveFileName, final String pic) {
        final ShowImageDialog dialog = new ShowImageDialog(context, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null,
                null);
        // Touching outside closes the dialog, as does tapping its main layout.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        //加载图片
        dialog.showQrImage(qrPath);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_show_image_main_layout:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_show_menu_btn:
                        //显示菜单
                        dialog.setMenuVisibility(View.VISIBLE);
                        break;
                    case R.id.dialog_show_image_save_btn:
                        ToastUtil.showLongToastNoGravity(context, "图片已保存至: /sdcard/DCIM/" + saveFileName + pic+".jpg");
                        String fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + saveFileName + pic +".jpg";
                        // The bitmap is read from the cache directory under the file name taken
                        // from qrPath, not from qrPath itself, so saving needs that cached copy to
                        // exist. Without it, a second toast reports that there is nothing to save.
                        String path = FileUtils2.cacheDir + "/"
                                + FileUtils2.getFileNameFromPath(
                                qrPath);//重构缓存地址
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null) {
                            FileUtils2.saveBitmapToFile(new File(fileName), bitmap);
                        } else {
                            ToastUtil.showShortToastNoGravity(context, "没有可保存的图片!");
                        }
                        // The dialog closes after every save attempt, whether or not a bitmap was
                        // written.
                        dialog.dismiss();
                        break;
                    case R.id.dialog_show_image_cancel_btn:
                        // Cancel hides the menu but keeps the dialog open.
                        dialog.setMenuVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private class ViewHolder2 {
        ImageView headImage;//用户头像
        TextView titleText;
        TextView timeText;
        TextView nameText;
        ImageView qrCodeImage;//签到图片
    }

}
