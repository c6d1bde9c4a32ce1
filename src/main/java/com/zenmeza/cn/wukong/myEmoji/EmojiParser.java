/*
 * Scans text for bracketed tags and lays an image span over each tag that EmojiManager knows. The
 * characters stay in place underneath, so the text itself is unchanged and toText can return it as
 * is.
 */
package com.zenmeza.cn.wukong.myEmoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows face tags ("[name]") of a text as their pictures, and turns input back into text.
 */
public class EmojiParser {

    /**
     * A match is one bracket, at least one character that is not a bracket, then a closing
     * bracket. In "a[b]c[]" only "[b]" matches, and in "[[b]" the match starts at the second
     * bracket.
     */
    private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    /** A span over the text where every known face tag is drawn as its picture. */
    public static SpannableString parse(Context context, String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        EmojiManager manager = EmojiManager.getInstance(context);
        // Faces are drawn as 20dp squares: at density 3 that is 60 pixels a side, with any
        // fraction truncated.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = TAG.matcher(span);
        while (m.find()) {
            int resId = manager.getResId(m.group());
            // Tags with no known drawable stay plain text.
            if (resId != 0) {
                Drawable d = context.getResources().getDrawable(resId);
                d.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static SpannableString toSpannable(Context context, String text) {
        return parse(context, text);
    }

    /** The plain text of an input: the pictures sit over their tags, so this is the characters. */
    public static String toText(CharSequence input) {
        return input == null ? "" : input.toString();
    }
}
