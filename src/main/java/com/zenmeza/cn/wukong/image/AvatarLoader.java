/*
 * Loads avatar bitmaps for image views through three layers: an in-memory map, PNG files in the
 * avatar directory named by the MD5 of the key, and a Glide download cropped to 200 by 200 with
 * rounded corners. Cache misses become LoadTask objects that one background worker thread
 * processes. The worker posts each finished task to a Handler, which calls the task's listener.
 * Group avatars combine up to nine member bitmaps using a layout read from a raw properties
 * resource, then are cached under the group key like single avatars. The display methods tag each
 * view with the requested key so late results for a reused view are dropped.
 */
package com.zenmeza.cn.wukong.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class AvatarLoader {
    /**
     * Worker loop, and also the monitor for the task queue: the worker waits on it and loadInto
     * notifies on it, so both must synchronize on this same object.
     */
    private Runnable workerRunnable;
    private List<LoadTask> pendingTasks;
    /**
     * Unbounded map from key to bitmap; nothing in this class removes entries.
     */
    private HashMap<String, Bitmap> memoryCache;
    private boolean running;
    /**
     * Created in the static initializer, so it delivers messages on the looper of the thread that
     * first loads this class.
     */
    private static Handler handler;
    /**
     * Fallback for empty keys and failed loads; stays null if decoding the resource throws, and
     * those paths then return null.
     */
    public static Bitmap defaultBitmap = null;

    static {
        defaultBitmap = null;
        AvatarLoader.handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // 2015: a load task has finished
                if (msg.what == 2015) {
                    final LoadTask task = (LoadTask) msg.obj;
                    task.listener.onBitmapLoaded(task.url, task.bitmap);
                }
            }
        };
        try {
            if (AvatarLoader.defaultBitmap == null) {
                AvatarLoader.defaultBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.default_head_icon);
            }
        } catch (Exception ex) {
        }
    }

    private AvatarLoader() {
        this.workerRunnable = new Runnable() {
            @Override
            public void run() {
                // Nothing in this class clears running once the constructor sets it.
                while (AvatarLoader.this.running) {
                    while (AvatarLoader.this.pendingTasks.size() > 0) {
                        LoadTask task;
                        Bitmap bitmap;
                        Message msg;
                        // Inside the anonymous Runnable, this is workerRunnable itself, the same
                        // lock loadInto holds while adding tasks.
                        synchronized (this) {
                            task = AvatarLoader.this.pendingTasks.remove(0);
                        }
                        bitmap = null;
                        // A non-empty member list marks a group avatar; otherwise the key is a
                        // single avatar path resolved through getBitmap.
                        if (task.urls != null && task.urls.size() > 0) {
                            bitmap = AvatarLoader.this.composeGroupAvatar(task.url, task.urls);
                        } else {
                            bitmap = AvatarLoader.this.getBitmap(task.url);
                        }
                        // Results go to both memory and disk so later loadInto calls hit a cache
                        // without queueing; task.bitmap stays null when the result is null, and
                        // listeners then receive null.
                        if (bitmap != null) {
                            AvatarLoader.this.putCached(task.url, bitmap);
                            AvatarLoader.saveBitmap(task.url, bitmap);
                            task.bitmap = bitmap;

                        }
                        // Listeners run through the handler, so any view updates happen on the
                        // handler's thread rather than the worker's.
                        if (AvatarLoader.handler != null) {
                            msg = AvatarLoader.handler.obtainMessage();
                            msg.obj = task;
                            msg.what = 2015;
                            AvatarLoader.handler.sendMessage(msg);
                        }
                    }
                    synchronized (this) {
                        try {
                            // Emptiness is re-checked under the monitor, so a task added and
                            // notified after the inner loop drained the queue is seen before
                            // waiting.
                            if (AvatarLoader.this.pendingTasks.isEmpty()) {
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        this.pendingTasks = new ArrayList<LoadTask>();
        this.memoryCache = new HashMap<String, Bitmap>(50);
        this.running = false;

        // The worker starts as soon as the singleton is built, on the first getInstance call.
        this.running = true;
        new Thread(this.workerRunnable).start();
    }


    public static AvatarLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isCached(final String key) {
        synchronized (this.memoryCache) {
            return this.memoryCache.containsKey(key);
        }
    }

    private Bitmap getCached(final String key) {
        synchronized (this.memoryCache) {
            return this.memoryCache.get(key);
        }
    }

    private void putCached(final String key, final Bitmap bitmap) {
        synchronized (this.memoryCache) {
            this.memoryCache.put(key, bitmap);
        }
    }

    /**
     * Resolves one avatar synchronously, in this order: an empty key or the literal "null" gives
     * the default, then memory, then the disk file, then a network fetch. The fetch blocks on
     * Glide's get(), so this must run off the main thread, as the worker does. Downloads are
     * rounded before saving, so disk and memory hold the rounded version. Any exception during the
     * fetch yields the default.
     */
    public Bitmap getBitmap(final String url) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            bitmap = AvatarLoader.defaultBitmap;
        } else if (this.isCached(url)) {
            bitmap = this.getCached(url);
        } else {
            bitmap = AvatarLoader.loadCachedBitmap(url);
            if (bitmap != null) {
                this.putCached(url, bitmap);
            } else {
                try {
                    // The key is appended to a fixed server base path.
                    bitmap = AvatarLoader.toRoundBitmap(Glide.with(MainApplication.getInstance())
                            .load("https://www.app-server.example:8888/" + url)
                            .asBitmap().centerCrop().into(200, 200).get());
                    if (bitmap != null) {
                        AvatarLoader.saveBitmap(url, bitmap);
                        this.putCached(url, bitmap);
                    } else {
                        bitmap = AvatarLoader.defaultBitmap;
                    }
                } catch (Exception e) {
                    bitmap = AvatarLoader.defaultBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows the discussion placeholder at once, then the group avatar keyed by url and composed
     * from urls. The listener compares against the tag written first, so if the view was rebound
     * to another key before the load finished, the late bitmap is ignored.
     */
    public void displayMultiAvatar(final String url, final List<String> urls, final ImageView imageView) {
        imageView.setTag(R.id.tag_multiAvatar, url);
        imageView.setImageResource(R.drawable.rc_default_discussion_portrait);
        this.loadInto(url, urls, imageView, new OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(String key, Bitmap bitmap) {
                if (imageView.getTag(R.id.tag_multiAvatar).equals(key)) {
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.rc_default_discussion_portrait);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Single-avatar counterpart with the head-icon placeholder; it shares the tag id, so a view
     * can switch between single and group avatars without stale results appearing.
     */
    public void displayAvatar(final String url, final ImageView imageView) {
        imageView.setTag(R.id.tag_multiAvatar, url);
        imageView.setImageResource(R.drawable.default_head_icon);
        this.loadInto(url, null, imageView, new OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(String key, Bitmap bitmap) {
                if (imageView.getTag(R.id.tag_multiAvatar).equals(key)) {
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.default_head_icon);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Tries memory, then disk, on the calling thread and sets the bitmap directly on a hit;
     * otherwise it queues a task whose listener does the display. The view must already carry the
     * R.id.tag_multiAvatar tag, because getTag's result is dereferenced. A hit whose tag no longer
     * matches the key falls through to the next layer.
     */
    public void loadInto(final String key, final List<String> urls, final ImageView imageView, final OnBitmapLoadedListener listener) {
        if (this.isCached(key) && imageView.getTag(R.id.tag_multiAvatar).equals(key)) {
            final Bitmap bitmap = this.getCached(key);
            imageView.setImageBitmap(bitmap);
        } else {
            final Bitmap bitmap = AvatarLoader.loadCachedBitmap(key);
            if (bitmap != null && imageView.getTag(R.id.tag_multiAvatar).equals(key)) {
                imageView.setImageBitmap(bitmap);
                this.putCached(key, bitmap);
            } else {
                final LoadTask task = new LoadTask();
                task.url = key;
                task.urls = urls;
                task.listener = listener;
                // LoadTask equality compares only url, so a request for a key already queued is
                // dropped and its listener is not called; the queued task's listener still reports
                // the result.
                synchronized (this.workerRunnable) {
                    if (!this.pendingTasks.contains(task)) {
                        this.pendingTasks.add(task);
                        this.workerRunnable.notify();
                    }
                }
            }
        }
    }

    /**
     * The member count, capped at nine, picks a layout. Each member is fetched with getBitmap and
     * scaled to a square of the first cell's width. The tiles are drawn onto a 200 by 200 canvas
     * and rounded. Example: twelve urls give nine tiles from the first nine urls, placed by the
     * property "9".
     */
    private Bitmap composeGroupAvatar(final String key, final List<String> urls) {
        Bitmap bitmap = null;
        if (urls != null && urls.size() > 0) {
            if (urls != null) {
                Bitmap[] bitmaps = new Bitmap[urls.size()];
                if (bitmaps.length > 9) {
                    bitmaps = new Bitmap[9];
                }
                final List<InnerBitmapEntity> entities = loadNineRectLayout(bitmaps.length);
                for (int i = 0; i < bitmaps.length; ++i) {
                    Bitmap tile = getBitmap(urls.get(i));
                    // extractThumbnail gives null for a null source; such tiles fall back to the
                    // default bitmap, unscaled.
                    tile = ThumbnailUtils.extractThumbnail(tile, (int) entities.get(0).width, (int) entities.get(0).width);
                    if (tile == null) {
                        tile = AvatarLoader.defaultBitmap;
                    }
                    bitmaps[i] = tile;
                }
                bitmap = AvatarLoader.composeBitmaps(entities, bitmaps);
            }
        }
        bitmap = AvatarLoader.toRoundBitmap(bitmap);
        return bitmap;
    }

    /**
     * Reads the property keyed by the tile count from the nine_rect resource. Its value has one
     * semicolon-separated entry per tile, each four comma-separated floats: x, y, width, height.
     * Order is kept, so entry i places bitmap i.
     */
    private static List<InnerBitmapEntity> loadNineRectLayout(final int num) {
        final List<InnerBitmapEntity> entities = new LinkedList<InnerBitmapEntity>();
        InnerBitmapEntity entity = null;
        String[] array = null;
        final String value = readProperty(MainApplication.getInstance(),"" + num, R.raw.nine_rect);
        array = value.split(";");
        for (int length = array.length, i = 0; i < length; ++i) {
            final String entityString = array[i];
            final String[] coords = entityString.split(",");
            for (int j = 0; j < coords.length; ++j) {
                entity = new InnerBitmapEntity();
                entity.x = Float.valueOf(coords[0]);
                entity.y = Float.valueOf(coords[1]);
                entity.width = Float.valueOf(coords[2]);
                entity.height = Float.valueOf(coords[3]);
            }
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Each step draws the next tile over a fresh copy of the accumulated image at the entry's x
     * and y. Entity width and height are not read here. The list must not be longer than bitmaps.
     * Once a step returns null, every later step does too.
     */
    public static Bitmap composeBitmaps(final List<InnerBitmapEntity> entities, final Bitmap... bitmaps) {
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < entities.size(); ++i) {
            bitmap = AvatarLoader.drawBitmapAt(bitmap, bitmaps[i], new PointF(entities.get(i).x, entities.get(i).y));
        }
        return bitmap;
    }

    /**
     * A black rounded rectangle with corner radius 20 is drawn first; SRC_IN then keeps source
     * pixels only where that shape is opaque. Any exception, including a null input, returns the
     * input unchanged.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        try {
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final int color = Color.BLACK;
            final Paint paint = new Paint();
            final Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawRoundRect(rectF, 20, 20, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
            bitmap = output;
        } catch (Exception ex) {
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap the size of background: a fixed fill color, then background, then
     * foreground at targetPoint. Transparent areas of the composite, including empty cells, show
     * that fill color.
     */
    public static Bitmap drawBitmapAt(Bitmap background, final Bitmap foreground, final PointF targetPoint) {
        if (background == null || foreground == null || targetPoint == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#F0F0F6"));
        canvas.drawBitmap(background, 0.0f, 0.0f, null);
        canvas.drawBitmap(foreground, targetPoint.x, targetPoint.y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * A missing file or undecodable data gives null.
     */
    public static Bitmap loadCachedBitmap(final String key) {
        Bitmap bitmap = null;
        final String path = FileUtils2.getAvatarDir() + "/" + Md5Utils.md5(key);
        final File cache = new File(path);
        if (cache.exists()) {
            bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Writes PNG, where the quality argument is ignored, to the same MD5-named file
     * loadCachedBitmap reads, overwriting any earlier copy; returns that path, or null if any step
     * throws.
     */
    public static String saveBitmap(final String path, final Bitmap bitmap) {
        String imagePath = null;
        try {
            final String filename = FileUtils2.getAvatarDir() + "/" + Md5Utils.md5(path);
            final File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            final BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            imagePath = filename;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Loads the whole raw resource as a Properties file on each call; an absent key gives null and
     * any exception gives an empty string.
     */
    public static String readProperty(Context context, String strKey, int id) {
        InputStream inputStream = null;
        Properties pro = new Properties();
        try {
            inputStream = new BufferedInputStream(context.getResources().openRawResource(id));
            pro.load(inputStream);
            inputStream.close();
            return pro.getProperty(strKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    /**
     * One cell of a group layout, in pixels of the 200 by 200 composite.
     */
    public static class InnerBitmapEntity {
        public int index;
        public float x;
        public float y;
        public float width;
        public float height;
        public static int divide;

        public InnerBitmapEntity() {
            this.index = -1;
        }

        @Override
        public String toString() {
            return "InnerBitmapEntity [x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", devide=" + InnerBitmapEntity.divide + ", index=" + this.index + "]";
        }

        static {
            InnerBitmapEntity.divide = 1;
        }
    }

    /**
     * The worker fills bitmap before handing the task to the handler.
     */
    public class LoadTask {
        public String url;
        public List<String> urls;
        public OnBitmapLoadedListener listener;
        public Bitmap bitmap;

        @Override
        public boolean equals(final Object o) {
            final LoadTask task = (LoadTask) o;
            return task.url.equals(this.url);
        }
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so one loader and one
     * worker thread are created without explicit locking.
     */
    private static class SingletonHolder {
        private static final AvatarLoader INSTANCE;

        static {
            INSTANCE = new AvatarLoader();
        }
    }
}
