/*
 * Lets the user build a list of at most five image paths shown in a grid, and on save returns it
 * with RESULT_OK under the "imagelist" extra. The list starts from that same extra, or from saved
 * state after recreation. ImageSelectAdapter shows it with two extra cells, one for adding and one
 * for toggling delete mode. Adding opens a bottom dialog that starts the camera (request 46) or
 * the album screen (request 47), and onActivityResult compresses each result and appends its path.
 * cameraFile and imagePaths go into the saved state, so a camera result can still be handled if
 * the activity is recreated.
 */
package com.zenmeza.cn.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpandItemImageSelecteActivity extends BaseActivity {

    private ImageSelectAdapter adapter;
    @Bind(R.id.image_grid)
    MyGridView imageGrid;
    ArrayList<String> imagePaths;
    /**
     * Target file for the camera app's photo; it is set just before the camera starts and read
     * when the result comes back, so it must survive recreation.
     */
    File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_image_select);
        ButterKnife.bind(this);
        initBackButton();
        // Restores the camera target path written in onSaveInstanceState, which is needed when the
        // result arrives in a fresh instance.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }

        imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("imagelist");
        // Started again after the process ended (e.g. while the camera was open): the list as
        // edited so far comes back instead of the first intent's, so the photo joins it.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("imagePaths") != null) {
            imagePaths = savedInstanceState.getStringArrayList("imagePaths");
        }
        // When neither the intent nor saved state gives a list, start empty; getView calls size()
        // on this list, so it must not be null.
        if (null == imagePaths) {
            imagePaths = new ArrayList<>();
        }
        // The adapter keeps this same list object, so paths appended in onActivityResult and
        // removed in the adapter change both.
        adapter = new ImageSelectAdapter(context, imagePaths);
        imageGrid.setAdapter(adapter);

    }

    /**
     * Receives the grid position from the view binder and opens NetPicShowActivity with the whole
     * list and that index; nothing happens while the list is empty.
     */
    @OnItemClick(R.id.image_grid)
    public void OnItemClick(int item) {
        if (imagePaths != null && imagePaths.size() > 0) {
            //弹出大图页
            Intent intent = new Intent(context, NetPicShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listPath", imagePaths);
            bundle.putSerializable("item", item);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the list as it stands, with additions and deletions, and closes.
     */
    @OnClick(R.id.save)
    public void onClick() {
        Intent intent = new Intent();
        intent.putExtra("imagelist", imagePaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
        // The list is saved even when empty, so the restore in onCreate prefers it over the intent
        // extra.
        outState.putStringArrayList("imagePaths", imagePaths);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored and leave the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 46:// 拍照
                    // inSampleSize 4 decodes at a quarter of each side, e.g. 4000x3000 as
                    // 1000x750.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    int angle = BitmapUtil.readExifRotation(cameraFile.getAbsolutePath());
                    Bitmap bm = BitmapFactory.decodeFile(cameraFile.getPath().toString(), options);
                    System.out.println("---pic_adress===" + cameraFile.getPath());
                    BitmapUtil.rotateBitmap(angle, bm);
                    // The compressed file replaces cameraFile, and its absolute path is what joins
                    // the list.
                    cameraFile = ImageUtils2.compressImageFile(cameraFile);
                    imagePaths.add(cameraFile.getAbsolutePath());
                    if (imagePaths.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 47:// 本地图库
                    // The album screen returns its picks as PhotoItem objects under "pics"; each
                    // is compressed into the cache, and the cache path, not the original, is
                    // added.
                    List<PhotoItem> selectedImages = (List<PhotoItem>) data.getSerializableExtra("pics");
                    if (selectedImages.size() > 0) {
                        for (PhotoItem item : selectedImages) {
                            File file = ImageUtils2.compressImageToCache(item.getPath());
                            imagePaths.add(file.getPath());
                        }
                        if (imagePaths.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

            }

        }
    }

    /**
     * Bottom-anchored dialog with camera, album and cancel choices; touching outside cancels it,
     * and each choice dismisses it.
     */
    private void showPickDialog() {

        final BmRecordDialog dialog = new BmRecordDialog(context, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_pz: // 照相

                        // The five-image cap is checked here as well as in the add cell.
                        if (null != imagePaths && imagePaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可选5张图片");
                        } else {
                            // The file name is built from the current time; FileProvider turns it
                            // into a content URI, and FLAG_GRANT_WRITE_URI_PERMISSION lets the
                            // camera app write to it.
                            cameraFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(android.provider.MediaStore.Images.ImageColumns.ORIENTATION, 0);
                            Uri uri = FileProvider.getUriForFile(context, FileOpener.AUTHORITY, cameraFile);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ((Activity) context).startActivityForResult(intent, 46);
                        }
                        dialog.dismiss();

                        break;
                    case R.id.ll_xc: // 相册
                        //打开相册选择图片

                        if (null != imagePaths && imagePaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可添加五张图片");
                        } else {
                            Intent intent = new Intent(context, AlbumActivity.class);
                            //传入最大允许的可选数量
                            intent.putExtra("max", 5 - imagePaths.size());
                            ((Activity) context).startActivityForResult(intent, 47);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.contact_dialog_cancel: // 取消按钮
                        dialog.dismiss();
                        break;
                }

            }
        });
    }

    /**
     * Grid adapter over the activity's path list. Positions 0 to size-1 show images, position size
     * shows the add button and size+1 the delete-mode toggle; with 3 images, getCount is 5,
     * position 3 adds and position 4 toggles.
     */
    public class ImageSelectAdapter extends BaseAdapter {


        Context context;

        private List<String> items;

        /**
         * 删除模式
         */
        boolean selectMode = false;

        /**
         * Delegates to getItemAt, which reads the list directly, so only image positions are
         * valid.
         */
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ImageSelectAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return (items == null) ? 2 : (items.size() + 2);
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, and convertView is not reused.
            View itemView = null;

            if (items.size() == position) {
                itemView = ((Activity) context)
                        .getLayoutInflater().inflate(
                                R.layout.item_grid_add_layout, null);

                Button addBtn = (Button) itemView
                        .findViewById(R.id.grid_add_Btn);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At five images a toast shows instead of the picker.
                        if (null != items && items.size() == 5) {
                            showToast(String.format("最多可添加%d张照片", 5));
                            return;
                        }
                        showPickDialog();
                    }
                });
            } else if ((items.size() + 1) == position) {
                itemView = ((Activity) context)
                        .getLayoutInflater().inflate(
                                R.layout.item_grid_remove_layout, null);

                Button removeBtn = (Button) itemView
                        .findViewById(R.id.grid_remove_Btn);
                removeBtn
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips delete mode and redraws every cell so their delete icons
                                // appear or disappear.
                                if (selectMode) {
                                    setSelectMode(false);
                                } else {
                                    setSelectMode(true);
                                }

                                notifyDataSetChanged();
                            }
                        });


            } else {

                itemView = LayoutInflater.from(context).inflate(R.layout.expand_image_item, null);
                final ViewHolder viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder);
                if (selectMode && items.size() > 0) {
                    viewHolder.delete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delete.setVisibility(View.GONE);
                }

                //删除图片
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when this cell was built;
                        // notifyDataSetChanged rebuilds every cell, so the remaining cells get
                        // their new positions.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });
                String temp;
                if (null != items && items.size() > 0) {
                    temp = items.get(position).toString().trim();

                    // 本地临时图片
                    if (temp.contains("storage/") || temp.contains("sdcard/")
                            || temp.contains("mnt/")) {
                        temp = "file://" + temp;

                        ImageLoaderHelper.loadImageWithPlaceholder(context, temp, viewHolder.imageView, R.drawable.weixin_image_none);

                    } else {// 网络图片
                        ImageLoaderHelper.loadImageWithPlaceholder(context, AppConstants.ApiUrlBuilder.buildApiUrl(items.get(position)), viewHolder.imageView, R.drawable.weixin_image_none);
                    }


                }

            }
            return itemView;
        }

        /**
         * Holds the image and delete views that ButterKnife binds from the cell's root view.
         */
        class ViewHolder {
            @Bind(R.id.imageView)
            ImageView imageView;
            @Bind(R.id.delete)
            ImageView delete;


            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
