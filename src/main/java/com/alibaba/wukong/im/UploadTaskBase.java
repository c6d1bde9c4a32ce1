/*
 * Base for upload tasks that hold an upload id and its UploaderExtra, plus a text codec for
 * UploaderExtra. serialize writes fourteen fields, each followed by the '\1' control character,
 * with the parameters stored as JSON. deserialize splits the text on that character and rebuilds
 * an UploaderExtra from the first fourteen fields, read in the same order.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.protocol.upload.UploaderExtra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class UploadTaskBase {

    protected final String uploadId;
    protected final UploaderExtra extra;

    public UploadTaskBase(String uploadId, UploaderExtra extra) {
        this.uploadId = uploadId;
        this.extra = extra;
    }

    /**
     * Checks the argument, not the stored extra field: the result is true only when the argument
     * is non-null and has a non-empty file path.
     */
    public boolean isValid(UploaderExtra extra) {
        return extra != null && !TextUtils.isEmpty(extra.getFilePath());
    }

    public static String serialize(UploaderExtra extra) {
        String ret = null;
        if (null != extra) {
            StringBuilder builder = new StringBuilder(64);
            // Each value goes through StringBuilder.append, so a null string field is written as
            // the text null and booleans are written as true or false.
            builder.append(extra.getUserAgent()).append('\1');
            builder.append(extra.getToken()).append('\1');
            builder.append(extra.getFilePath()).append('\1');
            builder.append(extra.getUpId()).append('\1');
            builder.append(extra.getUpIdx()).append('\1');
            builder.append(extra.getUpFrag()).append('\1');
            builder.append(extra.getUip()).append('\1');
            builder.append(extra.getMimeType()).append('\1');
            builder.append(extra.isPrivate()).append('\1');
            builder.append(extra.isHd()).append('\1');
            builder.append(extra.isMediaId()).append('\1');
            builder.append(extra.isWebpToJpg()).append('\1');
            builder.append(extra.getPointsSet()).append('\1');
            Map<String, String> parameters = extra.getParameters();
            // A null parameter map and an empty one both become an empty field, which keeps the
            // field count at fourteen.
            if (null == parameters || parameters.isEmpty()) {
                builder.append("").append('\1');
            } else {
                builder.append(Utils.toJson(extra.getParameters())).append('\1');
            }
            ret = builder.toString();
        }
        return ret;
    }

    public static UploaderExtra deserialize(String data) {
        UploaderExtra ret = null;
        if (!TextUtils.isEmpty(data)) {
            List<String> list = new ArrayList<String>(12);
            int start = 0;
            while (true) {
                // Only text followed by a separator becomes a field; anything after the last
                // separator is dropped, and two adjacent separators yield an empty string.
                int pos = data.indexOf('\1', start);
                if (pos == -1) {
                    break;
                }
                list.add(data.substring(start, pos));
                start = pos + 1;
            }

            // Fewer than fourteen fields, or null or empty input, returns null; extra trailing
            // fields are ignored.
            if (list.size() >= 14) {
                UploaderExtra extra = new UploaderExtra();
                extra.setUserAgent(list.get(0));
                extra.setToken(list.get(1));
                extra.setFilePath(list.get(2));
                extra.setUpId(list.get(3));
                extra.setUpIdx(Utils.toInt(list.get(4)));
                extra.setUpFrag(Utils.toInt(list.get(5)));
                extra.setUip(Utils.toLong(list.get(6)));
                extra.setMimeType(list.get(7));
                // Booleans are true only for the exact text true; any other value, including an
                // empty field, gives false.
                extra.setPrivate("true".equals(list.get(8)));
                extra.setHd("true".equals(list.get(9)));
                extra.setMediaId("true".equals(list.get(10)));
                extra.setWebpToJpg("true".equals(list.get(11)));
                extra.setPointsSet(Utils.toLong(list.get(12)));
                Map<String, String> paras = Utils.fromJson(list.get(13));
                if (null != paras && !paras.isEmpty()) {
                    for (Map.Entry<String, String> e : paras.entrySet()) {
                        extra.putParameter(e.getKey(), e.getValue());
                    }
                }
                ret = extra;
            }
        }
        return ret;
    }
}
