/*
 * Builds an ordered map from face tag to drawable id out of two parallel resource arrays, once per
 * process. That map serves tag lookups for EmojiParser and the full list for the picker grid. The
 * first getInstance call reads the resources, and later calls return the same instance.
 */
package com.zenmeza.cn.wukong.myEmoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.zenmeza.cn.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon table: each face is a tag such as "[微笑]" with its drawable (arrays emoji_tags and
 * emoji_icons). Messages carry faces as their tags.
 */
public class EmojiManager {

    private static EmojiManager instance;

    /**
     * Insertion order follows the arrays, so the picker shows faces in array order. A repeated tag
     * keeps its first position but takes the later drawable.
     */
    private final Map<String, Integer> faces = new LinkedHashMap<String, Integer>();

    private EmojiManager(Context context) {
        Resources res = context.getResources();
        String[] tags = res.getStringArray(R.array.emoji_tags);
        TypedArray icons = res.obtainTypedArray(R.array.emoji_icons);
        // Pairing stops at the shorter array: 5 tags and 4 icons give 4 faces.
        for (int i = 0; i < tags.length && i < icons.length(); i++) {
            // An icon entry that is not a resource yields id 0, which getResId reports the same
            // way as an unknown tag.
            faces.put(tags[i], icons.getResourceId(i, 0));
        }
        icons.recycle();
    }

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the single instance
            // holds no activity.
            instance = new EmojiManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The drawable of a tag, or 0 for text that is no known face. */
    public int getResId(String tag) {
        Integer id = faces.get(tag);
        return id == null ? 0 : id;
    }

    public List<Emoticon> getEmoticons() {
        // A new list is built on every call, so callers may append to it without changing the
        // table.
        List<Emoticon> list = new ArrayList<Emoticon>();
        for (Map.Entry<String, Integer> e : faces.entrySet()) {
            Emoticon emoticon = new Emoticon();
            emoticon.setText(e.getKey());
            emoticon.setResId(e.getValue());
            list.add(emoticon);
        }
        return list;
    }

    /** Message text for display: null becomes empty; faces stay as their tags. */
    public String convert(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /** Draft text for the input field, as convert. */
    public String convertText(String text) {
        return convert(text);
    }
}
