/*
 * Shows the images of a chat conversation in a swipeable full-screen pager, opened at the image of
 * a given message. loadMessages reads the conversation and message id from the intent and asks the
 * conversation for its local messages. On success it fills urls and images in message order,
 * builds the pager adapter over urls and moves to the chosen page. A button passes images on to
 * AllChatImageShowActivity for the grid view; a tap on the pager or a photo leaves the screen, and
 * a long press offers to save that photo.
 */
package com.zenmeza.cn.wukong.imageshow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.phontoview.PhotoView;
import com.zenmeza.cn.phontoview.PhotoViewAttacher;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ImageUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageShowerActivity extends BaseActivity {
    // 图片显示组件
    private HackyViewPager viewPager = null;
    // 收起图片列表的布局
    private LinearLayout hideLayout = null;
    // 收起所有图片按钮
    private Button hideButton = null;
    /**
     * urls drives the pager and images the grid screen; both are filled only in the load callback,
     * so the grid button opens an empty grid if pressed before loading completes.
     */
    List<String> urls = new ArrayList<>();
    List<ChatImage> images = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        initBackButton();
        initViews();
        loadMessages();
    }

    private void initViews() {

        hideLayout = (LinearLayout) findViewById(R.id.hide_layout);
        hideButton = (Button) findViewById(R.id.hide_btn_image);

        findViewById(R.id.hide_btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageShowerActivity.this, AllChatImageShowActivity.class);
                // images is an ArrayList, which is Serializable; the cast selects the putExtra
                // overload for it.
                intent.putExtra("urlList", (Serializable) images);
                startActivity(intent);
            }
        });

        // 显示图片的组件
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void loadMessages() {
        Intent intent = getIntent();
        Conversation conversation = (Conversation)intent.getSerializableExtra("conversation");

        // Defaults to 0 when absent; the id is only compared against message ids to pick the start
        // page.
        final long messageId = intent.getLongExtra("messageId", 0);

        conversation.sync();
        conversation.listPreviousLocalMessages(null, 1000, 2, new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                handleMessages(messages);
            }

            @Override
            public void onException(String code, String reason) {
                CommonUtil.showToast(ImageShowerActivity.this,"无法查看图片");
            }

            @Override
            public void onProgress(List<Message> data, int progress) {
                handleProgress(data, progress);
            }

            public void handleMessages(final List<Message> messages) {
                urls.clear();
                // 把消息中的图片URL保存起来
                int index=-1;
                for (Message msg : messages) {
                    // 把图片的URL保存起来
                    MessageContent.ImageContent imgContent = (MessageContent.ImageContent)msg.messageContent();
                    urls.add(imgContent.url());
                    // The formatted day becomes the group key, so the grid gets one section per
                    // calendar day.
                    ChatImage chatImage=new ChatImage(imgContent.url(),DateUtils.formatTime(msg.createdAt(),"yyyy年MM月dd日"));
                    images.add(chatImage);
                    // index becomes the position of the message whose id matches: ids 7, 9, 12
                    // with messageId 9 give index 1. With no match it stays -1.
                    index=messageId==msg.messageId()?urls.size() - 1:index;
                }

                // 显示图片
                ImagePagerAdapter adapter = new ImagePagerAdapter(ImageShowerActivity.this, urls);
                viewPager.setAdapter(adapter);
                // ViewPager clamps a negative item to the first page, so an unmatched id opens at
                // the start.
                viewPager.setCurrentItem(index);

            }

            public void handleProgress(final List<Message> messages, int progress) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pager click and the photo taps route here as well, and finish ends the activity
        // after the default back handling.
        finish();
    }

    /**
     * ViewPager 图片适配器
     */
     class ImagePagerAdapter extends PagerAdapter {

        /** 保存所有图片Url的地址 */
        private List<String> urls = new ArrayList<>();
        private Context context = null;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView that also serves as the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that same object.
            return createPage(container, position);
        }

        /**
         * Keeps the list passed in rather than copying it, so the adapter shares the activity's
         * urls list.
         */
        public ImagePagerAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give zero pages.
            if (urls != null && urls.size() > 0) {
                return urls.size();
            }
            return 0;
        }

        /**
         * 创建一个图片PageItem
         */
        public View createPage(ViewGroup container, final int position) {

            PhotoView view = new PhotoView(container.getContext());
            container.addView(view, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Tapping on the photo closes the screen just as a plain click does.
            view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    onBackPressed();
                }

            });
            String url = urls.get(position);
            ImageLoaderHelper.loadImageWithDefaultPlaceholder(MainApplication.getInstance(),url,view);
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed after the dialog is shown.
                    showSaveDialog(urls.get(position));
                    return false;
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Builds a dialog anchored to the bottom edge at full width. Save starts an asynchronous save
     * of the given URL; each button closes the dialog, as does a touch outside it.
     */
    public void showSaveDialog(final String url) {
        final Dialog dialog = new Dialog(ImageShowerActivity.this,R.style.popup_dialog_style);
        View view = View.inflate(ImageShowerActivity.this, R.layout.layout_sava_image_dialog, null);
        dialog.setContentView(view);
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(
                Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        //设置动画
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        view.findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils2.saveImageAsync(ImageShowerActivity.this,url);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
