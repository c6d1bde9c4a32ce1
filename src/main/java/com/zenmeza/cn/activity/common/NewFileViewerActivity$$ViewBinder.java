/*
 * Connects the views of the file viewer screen to the activity's fields, and sends clicks on its
 * stop, download and open buttons to the activity's single onClick method. bind looks up each
 * required view by id in the source and casts it into the matching field. For the three buttons it
 * also attaches a listener that forwards the clicked view. unbind clears every field so the
 * activity no longer holds the views. bind must run before any field is read, which the activity
 * arranges by calling ButterKnife.bind right after setContentView.
 */
package com.zenmeza.cn.activity.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewFileViewerActivity$$ViewBinder<T extends com.zenmeza.cn.activity.common.NewFileViewerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Source is the object the finder searches; the activity passes itself through
   * ButterKnife.bind(this). The description string names the field in the error the finder raises
   * when an id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.currentFileIcon, "field 'currentFileIcon'");
    target.currentFileIcon = finder.castView(view, R.id.currentFileIcon, "field 'currentFileIcon'");
    view = finder.findRequiredView(source, R.id.currentFileName, "field 'currentFileName'");
    target.currentFileName = finder.castView(view, R.id.currentFileName, "field 'currentFileName'");
    view = finder.findRequiredView(source, R.id.currentFileSize, "field 'currentFileSize'");
    target.currentFileSize = finder.castView(view, R.id.currentFileSize, "field 'currentFileSize'");
    view = finder.findRequiredView(source, R.id.currentFileUser, "field 'currentFileUser'");
    target.currentFileUser = finder.castView(view, R.id.currentFileUser, "field 'currentFileUser'");
    view = finder.findRequiredView(source, R.id.currentFileBiaoqian, "field 'currentFileBiaoqian'");
    target.currentFileBiaoqian = finder.castView(view, R.id.currentFileBiaoqian, "field 'currentFileBiaoqian'");
    view = finder.findRequiredView(source, R.id.fileProgressBar, "field 'fileProgressBar'");
    target.fileProgressBar = finder.castView(view, R.id.fileProgressBar, "field 'fileProgressBar'");
    view = finder.findRequiredView(source, R.id.progressSizeText, "field 'progressSizeText'");
    target.progressSizeText = finder.castView(view, R.id.progressSizeText, "field 'progressSizeText'");
    view = finder.findRequiredView(source, R.id.progressTxt, "field 'progressTxt'");
    target.progressTxt = finder.castView(view, R.id.progressTxt, "field 'progressTxt'");
    // One view serves as both a field and a click target, so the description names both. The
    // listener goes on the looked-up view, and onClick tells the buttons apart by id.
    view = finder.findRequiredView(source, R.id.stopDownLoadButton, "field 'stopDownLoadButton' and method 'onClick'");
    target.stopDownLoadButton = finder.castView(view, R.id.stopDownLoadButton, "field 'stopDownLoadButton'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap fires onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.downloadPanel, "field 'downloadPanel'");
    target.downloadPanel = finder.castView(view, R.id.downloadPanel, "field 'downloadPanel'");
    view = finder.findRequiredView(source, R.id.downLoadButton, "field 'downLoadButton' and method 'onClick'");
    target.downLoadButton = finder.castView(view, R.id.downLoadButton, "field 'downLoadButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.openFileButton, "field 'openFileButton' and method 'onClick'");
    target.openFileButton = finder.castView(view, R.id.openFileButton, "field 'openFileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The fields are nulled in the same order bind filled them. The click listeners are not removed
   * and stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.currentFileIcon = null;
    target.currentFileName = null;
    target.currentFileSize = null;
    target.currentFileUser = null;
    target.currentFileBiaoqian = null;
    target.fileProgressBar = null;
    target.progressSizeText = null;
    target.progressTxt = null;
    target.stopDownLoadButton = null;
    target.downloadPanel = null;
    target.downLoadButton = null;
    target.openFileButton = null;
  }
}
