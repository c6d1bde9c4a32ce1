/*
 * Displays one announcement passed in the "morandumme" intent extra: title, relative publish time,
 * author, HTML body in a WebView, read and unread counts, and an attachment row. If the extra is
 * missing, only the error container is shown. Tapping the read counts opens PartnerActivity and
 * tapping the bottom bar opens DownLoadActivity; both receive the same Memorandum.
 */
package com.zenmeza.cn.activity.affiche;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.PartnerActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.Memorandum;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;

import java.io.File;

public class AfficheInfoActivity extends BaseBindActivity {
	@Bind(R.id.afficheinfo_titleName) TextView afficheinfo_titleName;
	@Bind(R.id.afficheinfo_user) TextView titleUser;
	@Bind(R.id.afficheinfo_time) TextView time;
	@Bind(R.id.afficheinfo_read_num) TextView afficheinfo_read_num;
	@Bind(R.id.affiche_count) LinearLayout count;
	@Bind(R.id.affiche_countError) LinearLayout countError;
	@Bind(R.id.afficheinfo_webview) WebView webview;
	@Bind(R.id.tv_aboutaffiche) ImageView tv_aboutaffiche;
	@Bind(R.id.affiche_file1) TextView affiche_file1;
	@Bind(R.id.affiche_file2) TextView affiche_file2;
	@Bind(R.id.ll_bottom) LinearLayout ll_bottom;
	/**
	 * Set in initViews from the intent; it stays null when the extra is absent, and the click
	 * handlers then pass null on.
	 */
	Memorandum memorandum;

	@Override
	public int getLayoutId() {
		return R.layout.activity_afficheinfo;
	}
	@Override
	public void initViews(){
		memorandum = (Memorandum) getIntent().getSerializableExtra("morandumme");
	
		if (memorandum!=null) {
			// The counts container and the error container are mutually exclusive; which one shows
			// depends only on whether the extra arrived.
			count.setVisibility(View.VISIBLE);
			countError.setVisibility(View.GONE);

			afficheinfo_titleName.setText(memorandum.getAfficheTitle());
			time.setText(DateUtils.formatTimeAgoFromString(memorandum.getPubTime()));
			titleUser.setText(memorandum.getCreaterName());
			// 设置WebView属性，能够执行Javascript脚本
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setJavaScriptEnabled(true);
			// A colour of 0 is fully transparent, so the screen background shows behind the page.
			webview.setBackgroundColor(0);
			//设置属性
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			// Relative /mfile paths in the body are rewritten to absolute server paths, because
			// the HTML is loaded with a null base URL and relative links would not resolve.
			String afficheContent=memorandum.getAfficheContent().replaceAll("/mfile", "https://files.example:9999/service//mfile");
			webview.loadDataWithBaseURL(null,afficheContent,"text/html","utf-8", null);
			// Read and unread counts come from the detail response; with 3 read and 5 unread the
			// text reads "3人已读，5人未读".
			afficheinfo_read_num.setText(String.format("%d人已读，%d人未读",memorandum.getSkimedNum(),memorandum.getNoSkimedNum()));
			showFileInfo();
		}else{
			count.setVisibility(View.GONE);
			countError.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({R.id.afficheinfo_read_num,R.id.ll_bottom})
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.afficheinfo_read_num:
				openPartner();
				break;
			case R.id.ll_bottom:
				// The author and time text are passed as shown, already formatted, not as the raw
				// values.
				intent=new Intent(context,DownLoadActivity.class);
				intent.putExtra("morandumme",memorandum);
				intent.putExtra("title", titleUser.getText().toString().trim());
				intent.putExtra("time", time.getText().toString().trim());
				startActivity(intent);
				break;
		}
	}

	private void openPartner() {
		Intent intent = new Intent(this, PartnerActivity.class);
		intent.putExtra("morandumme",
				memorandum);
		startActivity(intent);
	}
	@TargetApi(16)
	private void showFileInfo() {
		// A missing file name or path hides the whole attachment area: icon, name, size and the
		// bottom bar.
		if(StringUtil.isEmpty((Object) memorandum.getFileName())||StringUtil.isEmpty((Object) memorandum.getFilePath())){
			tv_aboutaffiche.setVisibility(View.GONE);
			affiche_file1.setVisibility(View.GONE);
			affiche_file2.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}else {
			/**
			 * 如果文件已经下载
			 */
			String path = FileUtils2.downloadDir + "/" + memorandum.getFileName();
			File file = new File(path);
			if (file.exists()) {
			}
			affiche_file1.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(memorandum.getFileSize())) {
				affiche_file1.setText(memorandum.getFileName());
				// The type is the text after the last dot, so "report.final.pdf" gives "pdf". A
				// name with no dot yields the whole name, and the match is case-sensitive, so
				// "PDF" falls through to the unknown icon.
				String [] strArray=memorandum.getFileName().split("\\.");
				String type=strArray[strArray.length-1];
				if ("txt".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_txt);
				} else if ("docx".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_word);
				} else if ("jpg".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_jpg);
				} else if ("pdf".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_pdf);
				} else if ("pptx".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_ppt);
				} else if ("rar".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_rar);
				} else if ("xlsx".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_excel);
				} else if ("mp3".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_mp3);
				} else if ("html".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_html);
				} else if ("mp4".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_mp4);
				} else if ("gif".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_gif);
				} else if ("png".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_png);
				} else if ("zip".equals(type)) {
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_zip);
				}else{
					tv_aboutaffiche.setImageResource(R.drawable.file_ic_detail_unknow);
				}
				// The Long size is widened to double for formatSize.
				affiche_file2.setText(FileUtils2.formatSize((double) memorandum.getFileSize().longValue()));
			
			} else {
				// Without a size, only the name is set; the icon and the size text keep their
				// layout defaults.
				affiche_file1.setText(memorandum.getFileName());
			}
		}
	}
}
