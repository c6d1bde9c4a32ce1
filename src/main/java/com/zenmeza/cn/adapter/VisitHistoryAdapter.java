/*
 * Shows a history of customer visits. Each row holds the visitor and formatted sign time, the
 * customer, the location, a visit number counted down from the list size, a picture preview with
 * its count, a voice clip and the text summary. getView binds the text fields and calls bindMedia
 * for pictures and voice. It then chooses between the summary text, a placeholder, or hiding the
 * text view. Taps open either a detail screen with the whole Visit or a picture viewer with all
 * picture paths. Every Visit must have a non-null visit summary, since each bind reads it.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.visit.SeeCustomHitoryDetail;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Visit;
import com.zenmeza.cn.entity.VoucherList;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.VoiceFileView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitHistoryAdapter extends BaseAdapter {
    Context context;
    List<Visit> visits;
    MediaPlayer mediaPlayer;

    public VisitHistoryAdapter(Context context, List<Visit> visits) {
        this.context = context;
        this.visits = visits;
        mediaPlayer = new MediaPlayer();

    }

    @Override
    public int getCount() {
        return visits.size();
    }

    @Override
    public Object getItem(int position) {
        // Delegates to getVisit so both return the same entry.
        return getVisit(position);
    }

    public Visit getVisit(int position) {
        return visits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cache of a row's views, kept in the row's tag.
     */
    private class VisitHistoryHolder {
        TextView custName;
        TextView address;
        TextView time;
        TextView number;
        TextView more;

        EmojiTextView content;
        FrameLayout picFrame;
        ImageView picImage;
        TextView picNum;
        VoiceFileView voiceView;
        ImageView viewImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitHistoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.see_custom_history_item, null);
            holder = new VisitHistoryHolder();
            holder.time = (TextView) convertView.findViewById(R.id.see_hitory_item_time);
            holder.picFrame = (FrameLayout) convertView.findViewById(R.id.fl_item_dynamic_list_pic);
            holder.picImage = (ImageView) convertView.findViewById(R.id.item_dynamic_list_pic);
            holder.picNum = (TextView) convertView.findViewById(R.id.item_dynamic_list_picnum);
            holder.number = (TextView) convertView.findViewById(R.id.see_hitory_item_number);
            holder.more = (TextView) convertView.findViewById(R.id.see_hitory_item_more);
            holder.voiceView = (VoiceFileView) convertView.findViewById(R.id.item_dynamic_list_voicelayout);
            holder.custName = (TextView) convertView.findViewById(R.id.see_hitory_item_name);
            holder.address = (TextView) convertView.findViewById(R.id.see_hitory_item_address);
            holder.content = (EmojiTextView) convertView.findViewById(R.id.see_hitory_item_content);
            holder.viewImage = (ImageView) convertView.findViewById(R.id.viewimag);
            convertView.setTag(holder);
        } else {
            holder = (VisitHistoryHolder) convertView.getTag();
        }

        final Visit visit = getVisit(position);
        // A null or empty sign time gives an empty time text instead of a formatted one.
        String time = TextUtils.isEmpty(visit.getSignto()) ? "" : DateUtils.formatShortDateMinute(visit.getSignto());
        holder.time.setText(visit.getUserName() + "   " + time);
        holder.custName.setText(visit.getCustName());
        holder.address.setText(visit.getTolocation());
        int count = getCount();
        // Rows count down: with 5 visits, position 0 reads 第5次拜访 and position 4 reads 第1次拜访.
        holder.number.setText("第" + (count - position) + "次拜访");

        // Read before the summary check so that branch can tell whether a voice clip takes the
        // place of text.
        String voicePath = visit.getVisitsummary().getVoicePath();

        // bindMedia sets the visibility and click handling of the picture frame and the voice
        // view.
        bindMedia(position, holder, visit);

        String textContent = visit.getVisitsummary().getSummaryContent();
        // recycled rows may have hidden the content view
        holder.content.setVisibility(View.VISIBLE);
        // No text and no voice shows the grey placeholder; no text but a voice clip hides the text
        // view; otherwise the summary text is shown.
        if (textContent == null || textContent.equals("")) {
            if (voicePath == null || voicePath.equals("")) {
                holder.content.setText("暂无拜访总结");
                holder.content.setTextColor(Color.parseColor("#777777"));
            } else {
                holder.content.setVisibility(View.GONE);
            }
        } else {
            holder.content.setText(textContent);
        }
        // A new listener on each bind captures this row's visit.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SeeCustomHitoryDetail.class);
                // The whole Visit goes in as an extra, which Intent accepts only for Serializable
                // or Parcelable types.
                intent.putExtra("bean", visit);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Collects the picture paths for the viewer, sets up the preview, and binds or hides the voice
     * view.
     */
    private void bindMedia(final int position, final VisitHistoryHolder holder, final Visit visit) {
        final List<String> paths = new ArrayList<String>();
        List<VoucherList> voucherList = visit.getVisitsummary().getVoucherList();
        // A null voucher list hides the picture frame, and so does an empty one below.
        if (!(voucherList == null) && !(voucherList.equals(""))) {
            if (voucherList.size() == 0) {
                holder.picFrame.setVisibility(View.GONE);
            } else {
                holder.picFrame.setVisibility(View.VISIBLE);
                // The summary thumbnail is preferred; without it the first voucher path is loaded.
                // For example, three vouchers and no thumbnail load voucher 0 and label the frame
                // 3张图片.
                if (visit.getVisitsummary().getDynthumb() != null && !"".equals(visit.getVisitsummary().getDynthumb())) {
                    ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://files.example:8888/" + visit.getVisitsummary().getDynthumb(), holder.picImage);

                } else {
                    ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://files.example:8888/" + visit.getVisitsummary().getVoucherList().get(0).getPath(),
                            holder.picImage);
                }
                holder.picNum.setText(visit.getVisitsummary().getVoucherList().size() + "张图片");
                // Paths are stored as given, without the host prefix used for the preview.
                for (int j = 0; j < voucherList.size(); j++) {
                    paths.add(voucherList.get(j).getPath());
                }
            }

        } else {
            holder.picFrame.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty((Object) visit.getVisitsummary().getVoicePath())) {
            // The voice view receives the path, the duration and this row's position.
            holder.voiceView.bind(visit.getVisitsummary().getVoicePath(), visit.getVisitsummary().getVoiceDuration(), position);
            // The voice view serves as its own click listener.
            holder.voiceView.setOnClickListener(holder.voiceView);
            holder.voiceView.setVisibility(View.VISIBLE);
        } else {
            holder.voiceView.setVisibility(View.GONE);
        }

        // The listener is set even when the frame is hidden; with no pictures the paths list stays
        // empty.
        holder.picFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(context, NetPicShowActivity.class);
                Bundle bundle = new Bundle();
                // An ArrayList is Serializable, so the cast lets the paths travel in the bundle
                // under "listPath".
                bundle.putSerializable("listPath", (Serializable) paths);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

}
