/*
 * Fills face_grid with every face from EmojiManager plus a trailing delete cell, and routes taps
 * to the listener set with setOnFaceSelectListener. A face tap sends the face's tag as a spannable
 * already drawn as its picture. A tap on the delete cell calls deleteFace and leaves the deleting
 * to the listener. Taps that come before any listener is set are ignored.
 */
package com.zenmeza.cn.wukong.myEmoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenmeza.cn.R;

import java.util.List;

/**
 * The face grid of the composer (in send_msg_tool): every face, then a delete cell. A tap inserts
 * the face or deletes before the cursor through the listener.
 */
public class EmoticonPicker {

    public interface OnFaceSelectListener {
        void insertFace(SpannableString spanStr);

        void deleteFace();
    }

    private final Context context;
    private OnFaceSelectListener listener;

    public EmoticonPicker(Context context, View view) {
        this.context = context;
        GridView grid = (GridView) view.findViewById(R.id.face_grid);
        // getEmoticons returns a fresh list, so appending the delete cell here leaves the shared
        // table untouched. The delete cell therefore takes the last position, after all faces.
        final List<Emoticon> emoticons = EmojiManager.getInstance(context).getEmoticons();
        Emoticon delete = new Emoticon();
        delete.setResId(R.drawable.face_delete_select);
        delete.setText("");
        emoticons.add(delete);
        grid.setAdapter(new FaceGridAdapter(context, emoticons));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener == null) {
                    return;
                }
                Emoticon emoticon = emoticons.get(position);
                // The delete cell is recognised by its drawable, not its position. Its text is
                // empty.
                if (emoticon.getResId() == R.drawable.face_delete_select) {
                    listener.deleteFace();
                } else {
                    listener.insertFace(EmojiParser.toSpannable(EmoticonPicker.this.context, emoticon.getText()));
                }
            }
        });
    }

    public void setOnFaceSelectListener(OnFaceSelectListener listener) {
        this.listener = listener;
    }
}
