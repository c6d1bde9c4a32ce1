/*
 * Renders a read-only list of dynamic form fields, choosing one of three row layouts by each
 * field's input type. Types 1 to 5 show a label and text, 6 shows an attachment icon, and 7 shows
 * a strip of thumbnails. getView first inflates the layout and its holder, then fills it in a
 * second switch on the same type, so both switches must cover the same cases. Tapping an
 * attachment opens a file viewer with a Knowledge record built from the field. Tapping a thumbnail
 * opens a picture viewer with every path of the field and the tapped index.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 扩展字段详情列表
 */
public class DynamicFormAdapter3 extends BaseAdapter {

    private Context context;
    private List<DynimacFormBean> fields;

    public DynamicFormAdapter3(Context context, List<DynimacFormBean> fields) {
        this.fields = fields;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fields == null ? 0 : fields.size();
    }

    public DynimacFormBean getField(int position) {
        return fields.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getField(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the field's own id as the row id rather than its position.
        return fields.get(position).getFieldId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For types 1 to 7 a fresh row is inflated on every call, replacing convertView, so a
        // thumbnail strip never keeps views from an earlier field. For any other input type
        // neither switch matches and the passed convertView is returned as it came.
        final DynimacFormBean field = fields.get(position);
        FileFieldHolder fileFieldHolder = null;
        TextFieldHolder textFieldHolder = null;
        ImageFieldHolder imageFieldHolder = null;
        switch (field.getInputType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                textFieldHolder = new TextFieldHolder();
                convertView = View.inflate(context, R.layout.item_order_approve_expand_field_detail_layout, null);
                textFieldHolder.labelText = (TextView) convertView.findViewById(R.id.item_expand_lable);
                textFieldHolder.valueText = (TextView) convertView.findViewById(R.id.item_expand_dec);
                convertView.setTag(textFieldHolder);
                break;
            case 6: // 附件
                fileFieldHolder = new FileFieldHolder();
                convertView = View.inflate(context,
                        R.layout.item_order_approve_expand_field_detail_file_layout, null);
                fileFieldHolder.labelText = (TextView) convertView.findViewById(R.id.item_expand_lable);
                fileFieldHolder.valueText = (TextView) convertView.findViewById(R.id.item_expand_tv);
                fileFieldHolder.imageView = (ImageView) convertView.findViewById(R.id.item_expand_img);
                convertView.setTag(fileFieldHolder);
                break;
            case 7:// 多图
                imageFieldHolder = new ImageFieldHolder();
                convertView = View.inflate(context,R.layout.item_order_approve_expand_field_detail_image_layout, null);
                imageFieldHolder.labelText = (TextView) convertView.findViewById(R.id.item_expand_lable);
                imageFieldHolder.valueText = (TextView) convertView.findViewById(R.id.item_expand_tv);
                imageFieldHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                convertView.setTag(imageFieldHolder);
                break;
        }
        // Each case reads only the holder created by the matching case above; the other two
        // holders stay null.
        switch (field.getInputType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Labels end in a full-width colon; an empty value clears the text and shows the
                // hint instead.
                textFieldHolder.labelText.setText(field.getLabel() + "：");
                if (TextUtils.isEmpty(field.getFieldNameVal())) {
                    textFieldHolder.valueText.setText("");
                    textFieldHolder.valueText.setHint("暂无");
                } else {
                    textFieldHolder.valueText.setText(field.getFieldNameVal());
                }
                break;
            case 6:
                fileFieldHolder.labelText.setText(field.getLabel() + "：");
                // With no attachment only the placeholder text is shown; otherwise the icon is
                // chosen from the path and becomes the click target.
                if(TextUtils.isEmpty(field.getFieldNameVal())){
                    fileFieldHolder.valueText.setVisibility(View.VISIBLE);
                    fileFieldHolder.imageView.setVisibility(View.GONE);
                }else {
                    File file = new File(field.getFieldNameVal());
                    fileFieldHolder.imageView.setBackgroundResource(FileIconMapper.getIconResId(file.getAbsolutePath()));
                    fileFieldHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NewFileViewerActivity.class);
                            Knowledge bean = new Knowledge();
                            // The viewer gets a Knowledge record holding the path, a name made of
                            // the label followed by FileUtils2.stripDirectory of the path, a size
                            // of "-1" and an empty creation time and user name.
                            bean.setFilesize("-1");
                            bean.setFilepath(field.getFieldNameVal());
                            bean.setFileName(field.getLabel()+ FileUtils2.stripDirectory(field.getFieldNameVal()));
                            bean.setCreateTime("");
                            bean.setUserName("");
                            intent.putExtra("bean", bean);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case 7:
                imageFieldHolder.labelText.setText(field.getLabel() + "：");
                if (TextUtils.isEmpty(field.getFieldNameVal())) {
                    imageFieldHolder.valueText.setVisibility(View.VISIBLE);
                } else {
                    imageFieldHolder.valueText.setVisibility(View.GONE);
                    // The value holds comma-separated image paths; each one becomes a 48dp square
                    // thumbnail with a 10px left margin.
                    String[] paths = StringUtil.splitByComma(field.getFieldNameVal());
                    int length = paths.length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            ImageView image = new ImageView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(48.0F), DensityUtil.dpToPx(48.0F));
                            params.setMargins(10, 0, 0, 0);
                            image.setLayoutParams(params);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);

                            // Local files are decoded at a quarter of their width and height, so
                            // inSampleSize 4 turns a 4000x3000 image into 1000x750 and keeps
                            // thumbnails small in memory. Other paths are joined to the fixed
                            // server base URL and loaded with a placeholder.
                            if (FileUtils2.isLocalFilePath(paths[i])) {
                                File file = new File(paths[i]);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath().toString(), options);
                                image.setImageBitmap(bitmap);
                            } else {
                                String url = "https://server.example:8888/" + paths[i];
                                ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, url, image);
                            }
                            // All thumbnails share the same path list and differ only in their
                            // index, so the viewer receives every picture and knows which one was
                            // tapped.
                            image.setOnClickListener(new PicClickListener(context, Arrays.asList(paths), i));
                            // Inserting at index i keeps thumbnails in path order because the
                            // layout starts empty on each fresh inflate.
                            imageFieldHolder.imageLayout.addView(image, i);
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    public class TextFieldHolder {
        public TextView labelText;
        public TextView valueText;
    }

    public class FileFieldHolder {
        public TextView labelText;
        /**
         * Shown as the empty-value placeholder when the field has no attachment.
         */
        public TextView valueText;
        public ImageView imageView;
    }

    public class ImageFieldHolder {
        public TextView labelText;
        public TextView valueText;
        /**
         * Receives one ImageView per path when the row is bound.
         */
        public LinearLayout imageLayout;
    }

    /**
     * 图片点击响应
     *
     */
    public class PicClickListener implements View.OnClickListener {
        public Context context;
        public List<String> paths;
        public int index;

        public PicClickListener(Context context, List<String> paths, int index) {
            this.context = context;
            this.paths = paths;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // A null or empty list opens nothing. The list goes under "listPath" and the tapped
            // index under "item"; the cast relies on the list being Serializable, which lists from
            // Arrays.asList are.
            if (paths != null && paths.size() > 0) {
                Intent mintent = new Intent(context, NetPicShowActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("listPath", (Serializable) paths);
                b.putSerializable("item", index);//当前位置
                mintent.putExtras(b);
                context.startActivity(mintent);
            }
        }
    }

}
