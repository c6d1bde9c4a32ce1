/*
 * Lets the user pick up to a maximum number of local photos from a grid and either return them to
 * the caller or preview them. Photos come from AlbumManager: the grid first shows every folder's
 * photos combined, and the album dialog swaps in one folder's photos. The selection list is shared
 * by reference with ImageSelectAdapter, which reads it to draw checked cells, while only this
 * activity adds and removes entries in answer to the adapter's select callback. The finish button
 * returns the selection as the "pics" extra with RESULT_OK; the preview button opens
 * GalleryActivity with the same extra.
 */
package com.zenmeza.cn.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so it is changed in place rather than replaced.
     */
    private ArrayList<PhotoItem> photos;
    /**
     * Shared with the adapter; entries stay in the order they were selected.
     */
    private ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
    private GridView gridView;
    private ImageSelectAdapter adapter;
    private TextView emptyView;
    /**
     * 最多可选张数
     */
    private int maxCount = 5;
    /**
     * 相册、发送、预览按钮
     */
    private TextView albumButton, sendButton, previewButton;
    private AlbumManager albumManager;
    private AlbumDialog albumDialog;
    private List<AlbumFolder> albums;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        initBackButton();
        initView();
        bindListeners();
        updateButtons();
	}

    private void initView() {
        // The caller may set the limit with the "max" extra; 5 when absent.
        maxCount = getIntent().getIntExtra("max", 5);
        albumManager = AlbumManager.getInstance();
        albumManager.init(getApplicationContext());
        albums = albumManager.getAlbumFolders(true);
        photos = new ArrayList<PhotoItem>();
        for (int i=0; i<albums.size(); i++) {
            photos.addAll(albums.get(i).photos);
        }
    	albumButton = (TextView) findViewById(R.id.photo);
        sendButton = (TextView) findViewById(R.id.add_save);
        previewButton = (TextView) findViewById(R.id.preview);
        
        gridView = (GridView) findViewById(R.id.myGrid);
        adapter = new ImageSelectAdapter(this, photos, selectedPhotos);
        gridView.setAdapter(adapter);
        
        emptyView = (TextView) findViewById(R.id.myText);
        gridView.setEmptyView(emptyView);
    }

    private void bindListeners() {
        // 监听adapter里面的方法
        adapter.setSelectListener(new ImageSelectAdapter.OnSelectListener() {
            @Override
            public void onSelectChanged(ToggleButton view, int position, boolean newIsChecked, Button choosebutton) {
                // At the limit the tapped cell is always unchecked: an already selected photo is
                // removed, any other shows the limit toast. With a maximum of 5 and five selected,
                // tapping a sixth photo shows the toast, while tapping a selected one deselects
                // it.
                if (selectedPhotos.size() >= maxCount) {
                    view.setChecked(false);
                    choosebutton.setVisibility(View.GONE);
                    if (!deselectPhoto(photos.get(position)))
                        Toast.makeText(AlbumActivity.this, "最多可选" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newIsChecked) {
                    choosebutton.setVisibility(View.VISIBLE);
                    selectedPhotos.add(photos.get(position));
                    updateTexts();
                } else {
                    // remove and contains find the entry through PhotoItem.equals.
                    selectedPhotos.remove(photos.get(position));
                    choosebutton.setVisibility(View.GONE);
                    updateTexts();
                }
                updateButtons();
            }
        });

        sendButton.setOnClickListener(new SendClickListener());
        albumButton.setOnClickListener(new AlbumPickClickListener());
        previewButton.setOnClickListener(new PreviewClickListener());
    }

    /**
     * Returns whether the item was selected, so the caller can tell a deselection from an
     * over-limit attempt.
     */
    private boolean deselectPhoto(PhotoItem item) {
        if (selectedPhotos.contains(item)) {
            selectedPhotos.remove(item);
            updateTexts();
            return true;
        } else
            return false;
    }

    /**
     * With nothing selected, preview and send are shown pressed and made unclickable, giving a
     * disabled look.
     */
    public void updateButtons() {
        if (selectedPhotos.size() > 0) {
            updateTexts();
            previewButton.setPressed(false);
            sendButton.setPressed(false);
            previewButton.setClickable(true);
            sendButton.setClickable(true);
        } else {
            updateTexts();
            previewButton.setPressed(true);
            sendButton.setPressed(true);
            previewButton.setClickable(false);
            sendButton.setClickable(false);
        }
    }

    private void updateTexts() {
        // The label comes from the "send" extra, defaulting to 完成; with label 发送, two selected and
        // a maximum of 5 it reads 发送(2/5), and the preview button 预览(2).
        String send = getIntent().getStringExtra("send");
        int selected = selectedPhotos.size();
        if (!StringUtil.isEmpty((Object) send)) {
            if (selected > 0) {
                sendButton.setText(send + "(" + selected + "/" + maxCount + ")");
            } else {
                sendButton.setText(send);
            }
        } else {
            if (selected > 0) {
                sendButton.setText("完成(" + selected + "/" + maxCount + ")");
            } else {
                sendButton.setText("完成");
            }
        }
        if (selected > 0) {
            previewButton.setText("预览(" + selected + ")");
        } else {
            previewButton.setText("预览");
        }
    }

    private void showAlbumDialog(List<AlbumFolder> albumFolders) {
        // The dialog is built once and reused; window settings and the item listener are reapplied
        // on every show.
        if (albumDialog == null)
            albumDialog = new AlbumDialog(this, R.style.popup_dialog_style);
        final Window window = albumDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        albumDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        albumDialog.show();
        albumDialog.showTitle("选择相册");
        albumDialog.setAlbums(albumFolders);
        albumDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the grid's contents in place so the adapter's list reference stays
                // valid; position indexes albums, the list the dialog is shown with, and the
                // selection is kept across folder switches.
                photos.clear();
                photos.addAll(albums.get(position).photos);
                adapter.notifyDataSetChanged();
                albumDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
    	// Clears the selection and finishes without setting any result data.
    	selectedPhotos.clear();
    	finish();
    	super.onBackPressed();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes labels and cells on return, for example from the preview screen.
		updateTexts();
		adapter.notifyDataSetChanged();
	}
    
    @Override
    protected void onPause() {
    	// The album manager is released whenever the activity leaves the foreground, while the
    	// photo lists already built stay in use.
    	albumManager.release();
    	super.onPause();
    }
    
	private class AlbumPickClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showAlbumDialog(albums);
		}
	}
    
    /**
     * 发送按钮点击监听
     *
     */
    private class SendClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            // ArrayList is Serializable, so the whole selection travels as one extra.
            data.putExtra("pics", (Serializable) selectedPhotos);
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * 预览按钮的监听
     *
     */
    private class PreviewClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedPhotos.size() > 0) {
                Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                intent.putExtra("pics", selectedPhotos);
                startActivity(intent);
            }
        }

    }
}
