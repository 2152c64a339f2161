/*
 * Loads image files into ImageViews, scaled to the view's size, with an in-memory LRU cache keyed
 * by file path and a background decode queue. A cache hit is posted straight to the view. A miss
 * becomes a Runnable appended to a shared list, and a message to a looper thread makes that thread
 * pull one task (oldest or newest, by the chosen Type) and hand it to a fixed thread pool. A
 * permit semaphore sized to the thread count limits how many decodes run at once: the looper takes
 * a permit after each dispatch, and each task gives it back in finally. Static helpers read EXIF
 * orientation, rotate bitmaps and write a downscaled JPEG copy of a content or file path into the
 * app's base folder.
 */
package com.melvitia.micro.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvitia.micro.MelvitiaApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class PhotoLoader {
    private int mThreadCount = 1;
    /**
     * Decides which end of mTasks getTask removes from; init replaces it, with LIFO when null is
     * passed.
     */
    private Type mType = Type.LIFO;
    /**
     * Pending decode tasks; it is touched only inside the synchronized addTask and getTask.
     */
    private LinkedList<Runnable> mTasks;
    private Thread mPoolThread;
    /**
     * Bound to the looper of mPoolThread and null until that thread has finished its setup;
     * addTask waits on mSemaphore for it.
     */
    private Handler mPoolThreadHander;
    /**
     * Starts with zero permits and gets one only when the pool thread's handler exists, so an
     * early addTask blocks until then.
     */
    private volatile Semaphore mSemaphore = new Semaphore(0);
    /**
     * One permit per pool thread, created in init with aThreadCount.
     */
    private volatile Semaphore mPoolSemaphore;
    private static PhotoLoader mInstance;
    /**
     * Created lazily on the thread that first calls a loadImage method, so every result is posted
     * to that thread's looper; that first call must come from a thread that has a Looper.
     */
    private Handler mHandler;
    private ExecutorService mThreadPool;
    /**
     * Keyed by the image path; its budget and entry sizes are in bytes, as set by sizeOf below.
     */
    private LruCache<String, Bitmap> mLruCache;

    public enum Type {
        FIFO,
        LIFO
    }

    /**
     * Double-checked creation: the arguments only matter on the very first call, and later calls
     * return the existing instance unchanged.
     */
    public static PhotoLoader getInstance(int aThreadCount,
            Type aType) {
        if (mInstance == null)
            synchronized (PhotoLoader.class) {
                if (mInstance == null)
                    mInstance = new PhotoLoader(aThreadCount, aType);
            }
        return mInstance;
    }

    /**
     * Creates the instance, if needed, with three pool threads and LIFO order.
     */
    public static PhotoLoader getInstance() {
        if (mInstance == null)
            synchronized (PhotoLoader.class) {
                if (mInstance == null)
                    mInstance = new PhotoLoader(3, Type.LIFO);
            }
        return mInstance;
    }

    private PhotoLoader(int aThreadCount, Type aType) {
        init(aThreadCount, aType);
    }

    private void init(int aThreadCount, Type aType) {
        mPoolThread = new Thread() {
            @Override
            public void run() {
                // prepare must run before the Handler is built so that the handler binds to this
                // thread's looper rather than failing for lack of one.
                Looper.prepare();
                mPoolThreadHander = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message dispatches one task; addTask sends one message per added
                        // task, so the counts stay matched.
                        mThreadPool.execute(getTask());
                        try {
                            // Once all permits are held, this blocks the looper, and later
                            // messages wait in its queue until a task releases a permit.
                            mPoolSemaphore.acquire();
                        }
                        catch (InterruptedException e) {
                        }
                    }
                };
                // Signals addTask that mPoolThreadHander is now set.
                mSemaphore.release();
                Looper.loop();
            }
        };
        mPoolThread.start();

        // One eighth of the maximum heap in bytes; for example, a 268435456-byte heap gives a
        // 33554432-byte cache.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap value) {
                // Bytes held by the bitmap; for example, a 1000×800 ARGB_8888 bitmap has 4000 row
                // bytes × 800 = 3,200,000.
                return value.getRowBytes() * value.getHeight();
            };
        };

        mThreadPool = Executors.newFixedThreadPool(aThreadCount);
        mPoolSemaphore = new Semaphore(aThreadCount);
        mTasks = new LinkedList<Runnable>();
        mType = aType == null ? Type.LIFO : aType;
    }

    /**
     * Same as the three-argument form, with the fade-in animation on.
     */
    public Bitmap loadImage(final String aImagePath, final ImageView imageView) {
        return loadImage(aImagePath, imageView, true);
    }

    public Bitmap loadImage(final String aImagePath, final ImageView imageView,
            final boolean isAnim) {
        // The tag records the latest requested path on this view.
        imageView.setTag(aImagePath);

        if (mHandler == null)
            mHandler = new Handler();

        // A width of 0 makes getBitmap a pure cache lookup with no decode.
        final Bitmap bm = getBitmap(aImagePath, 0);
        // Even a hit is posted rather than set directly, so the view update runs on mHandler's
        // thread.
        if (bm != null)
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    imageView.setImageBitmap(bm);
                    if (isAnim) {
                        AnimUtil.setShowAnimation(imageView, 400);
                    }
                }
            });
        else {
            // Miss: the method returns null at once and the decode runs on the pool.
            addTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Decodes, subsampled to the view's size, and rotated per EXIF.
                        final Bitmap bitmap = compressImageByView(imageView, aImagePath);
                        // Nothing is inserted if the decode returned null or the path is already
                        // cached.
                        addBitmapToLruCache(aImagePath, bitmap);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                if (isAnim) {
                                    AnimUtil.setShowAnimation(imageView, 400);
                                }
                            }
                        });
                    }
                    catch (Throwable t) {
                    }
                    finally {
                        // Gives back the permit the looper thread took before it dispatched this
                        // task, also when the decode failed.
                        mPoolSemaphore.release();
                    }
                }
            });
        }
        // Either the cached bitmap, or null when a decode was queued.
        return bm;
    }

    /**
     * Unlike loadImage, this does not set the tag; it shows the result only while the view's tag
     * still equals aImagePath, so a view that has since been asked for another path is not
     * overwritten. It always animates.
     */
    public Bitmap loadImageByTag(final String aImagePath,
            final ImageView imageView) {

        if (mHandler == null)
            mHandler = new Handler();

        final Bitmap bm = getBitmap(aImagePath, 0);
        if (bm != null)
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (((String) imageView.getTag()).equals(aImagePath)) {
                        imageView.setImageBitmap(bm);
                        AnimUtil.setShowAnimation(imageView, 400);
                    }
                }
            });
        else {
            addTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = compressImageByView(imageView, aImagePath);
                        addBitmapToLruCache(aImagePath, bitmap);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String imagePath = (String) imageView.getTag();
                                // Comparing from aImagePath means that a null tag simply fails the
                                // match.
                                if (aImagePath.equals(imagePath)) {
                                    imageView.setImageBitmap(bitmap);
                                    AnimUtil.setShowAnimation(imageView, 400);
                                }
                            }
                        });
                    }
                    catch (Throwable t) {
                    }
                    finally {
                        mPoolSemaphore.release();
                    }
                }
            });
        }
        return bm;
    }

    /**
     * Synchronized, so the wait for the handler, the append and the message happen as one step per
     * task.
     */
    private synchronized void addTask(Runnable aRunnable) {
        try {
            if (mPoolThreadHander == null)
                mSemaphore.acquire();
        }
        catch (InterruptedException e) {
        }
        mTasks.add(aRunnable);
        // handleMessage never reads the message's what value; any message triggers one dispatch.
        mPoolThreadHander.sendEmptyMessage(0x110);
    }

    /**
     * FIFO removes the oldest task and LIFO the newest, so under LIFO the most recently requested
     * image decodes first.
     */
    private synchronized Runnable getTask() {
        return mType == Type.FIFO ? mTasks.removeFirst() : mType == Type.LIFO ? mTasks
                .removeLast() : null;
    }

    private class ImageSize {
        int width;
        int height;
    }

    /**
     * Returns both width and height. Each dimension falls back in order: the measured size
     * (skipped for WRAP_CONTENT), then a positive layout-param value, then the ImageView's max
     * value read by reflection, then the screen size.
     */
    private ImageSize getImageViewWidth(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        @SuppressWarnings("deprecation")
        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getWidth();
        // Zero comes from WRAP_CONTENT or a view not yet laid out; MATCH_PARENT and WRAP_CONTENT
        // are negative layout values, so they also fall through the next check.
        if (width <= 0)
            width = lp.width;
        // A max that is not positive, or that equals Integer.MAX_VALUE, comes back as 0 and falls
        // through to the screen size.
        if (width <= 0)
            width = getImageViewFieldValue(imageView, "mMaxWidth");
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
                .getHeight();
        if (height <= 0)
            height = lp.height;
        if (height <= 0)
            height = getImageViewFieldValue(imageView, "mMaxHeight");
        if (height <= 0)
            height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * width works as a flag: 1 decodes and caches on a miss, and any other value only looks up.
     * With isCompressed false, no sample size is set, so the decode runs at full resolution with
     * EXIF rotation.
     */
    public Bitmap getBitmap(String aImagePath, int width) {
        Bitmap bitmap = mLruCache.get(aImagePath);
        if (width == 1 && bitmap == null) {
            bitmap = decodeSampledBitmapFromResource(aImagePath, 720, 960, false);
            addBitmapToLruCache(aImagePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Puts only when the path is absent and the bitmap non-null, so an existing entry keeps its
     * object.
     */
    private void addBitmapToLruCache(String aImagePath, Bitmap aBitmap) {
        if (getBitmap(aImagePath, 0) == null && aBitmap != null)
            mLruCache.put(aImagePath, aBitmap);
    }

    /**
     * Subsamples only when both dimensions exceed the target, using the larger rounded ratio. For
     * example, 4000×3000 against 1080×1920 gives round(3.70)=4 and round(1.56)=2, so 4. If only
     * one dimension exceeds its target, the result stays 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options aOptions, int aReqWidth,
            int aReqHeight) {
        int width = aOptions.outWidth;
        int height = aOptions.outHeight;
        int inSampleSize = 1;

        if (width > aReqWidth && height > aReqHeight) {
            int widthRadio = Math.round(width * 1.0f / aReqWidth);
            int heightRadio = Math.round(height * 1.0f / aReqHeight);

            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    /**
     * Two passes: the first reads only the bounds, and the second decodes the pixels with the
     * sample size. An unreadable file decodes to null, and rotaingImageView passes that null on.
     */
    private Bitmap decodeSampledBitmapFromResource(String aImagePath,
            int aReqWidth, int aReqHeight, boolean isCompressed) {
        BitmapFactory.Options oOptions = new BitmapFactory.Options();
        oOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aImagePath, oOptions);
        if (isCompressed)
            oOptions.inSampleSize = calculateInSampleSize(oOptions, aReqWidth,
                    aReqHeight);
        oOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(aImagePath, oOptions);
        bitmap = rotaingImageView(readPictureDegree(aImagePath), bitmap);
        return bitmap;
    }

    /**
     * Reads a private int field declared on ImageView; any reflection or cast failure yields 0.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;

                Log.e("TAG", "" + value);
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    // 获取角度
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation to the clockwise degrees needed to show the image upright. An
        // empty path, a read error, and any other orientation (normal or mirrored) all give 0.
        int degree = 0;

        if (!TextUtils.isEmpty(path)) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        degree = 90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        degree = 180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        degree = 270;
                        break;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        return degree;
    }

    // 处理旋转后的图片
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Null in gives null out; otherwise it returns a filtered copy rotated by angle, whose
        // width and height swap for 90 or 270.
        Bitmap returnBm = null;

        if (bitmap != null) {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // 创建新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        return returnBm;
    }

    /**
     * The target size comes from the view's laid-out, layout-param, max or screen dimensions.
     */
    public Bitmap compressImageByView(ImageView imageView, String aImagePath) {
        ImageSize imageSize = getImageViewWidth(imageView);
        int reqWidth = imageSize.width;
        int reqHeight = imageSize.height;
        return decodeSampledBitmapFromResource(aImagePath, reqWidth,
                reqHeight, true);
    }

    /**
     * Same decode as the view-based overload, but with a caller-given target size.
     */
    public Bitmap compressImageByView(int reqWidth, int reqHeight, String aImagePath) {
        return decodeSampledBitmapFromResource(aImagePath, reqWidth,
                reqHeight, true);
    }

    /**
     * Resolves the real path, fits the image within 612×816 while keeping its proportions, decodes
     * it subsampled, and draws it stretched onto a canvas of exactly that size. It then applies
     * EXIF rotation, writes a quality-100 JPEG to a new file and returns that file's path. For
     * example, 1224×1632 takes the first branch and becomes 612×816.
     */
    public static String compressImage(String fileName)
            throws ArithmeticException {
        String realPath = getRealPathFromURI(fileName);
        float maxWidth = 612.0f;
        float maxHeight = 816.0f;
        float maxRatio = maxWidth / maxHeight;
        FileOutputStream out = null;
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds only, so bitmap is null here; outWidth and outHeight hold the full size.
        bitmap = BitmapFactory.decodeFile(realPath, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        float imgRatio = width / height;
        int newWidth = width;
        int newHeight = height;
        // Images already within both bounds keep their own size.
        if (height > maxHeight || width > maxWidth) {

            if (imgRatio < maxRatio) {
                newHeight = (int) maxHeight;
                newWidth = (int) (width * (maxHeight / height));
            }
            else if (imgRatio > maxRatio) {
                newHeight = (int) (height * (maxWidth / width));
                newWidth = (int) maxWidth;
            }
            else {
                newHeight = (int) maxHeight;
                newWidth = (int) maxWidth;
            }
        }
        // For example, 2448×3264 against 612×816 gives round(4)=4 for both sides, so the decode
        // comes out at 612×816.
        opts.inSampleSize = calculateInSampleSize(opts, newWidth, newHeight);
        opts.inJustDecodeBounds = false;
        opts.inDither = false; // Disable Dithering mode
        opts.inPurgeable = true; // Tell to gc that whether it needs free
                                 // memory, the Bitmap can be cleared
        opts.inInputShareable = true; // Which kind of reference will be used to
                                      // recover the Bitmap data after being
                                      // clear, when it will be used in the
                                      // future
        opts.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(realPath, opts);
        }
        catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            LogUtils.printLog("PhotoLoader line 567:OutOfMemoryError");
        }
        Bitmap finaBitmap = null;
        try {
            finaBitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            LogUtils.printLog("PhotoLoader line 574:OutOfMemoryError");
        }
        // After the second decode, outWidth and outHeight hold the decoded bitmap's size, so these
        // ratios map that bitmap onto the target.
        float ratioWidth = (float) newWidth / (float) opts.outWidth;
        float ratioHeight = (float) newHeight / (float) opts.outHeight;
        // Drawing at the centre minus half the bitmap's size centres it, and scaling about the
        // same centre stretches it to fill newWidth×newHeight.
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioWidth, ratioHeight, middleX, middleY);
        Canvas canvas = new Canvas(finaBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap,
                middleX - bitmap.getWidth() / 2,
                middleY - bitmap.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));
        // An IOException here leaves the unrotated bitmap to be saved.
        try {
            ExifInterface exif = new ExifInterface(realPath);
            int exifRotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + exifRotation);
            Matrix matrix = new Matrix();
            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + exifRotation);
            }
            else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + exifRotation);
            }
            else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + exifRotation);
            }
            finaBitmap = Bitmap.createBitmap(finaBitmap, 0, 0, finaBitmap.getWidth(),
                    finaBitmap.getHeight(), matrix, true);

        }
        catch (IOException e) {
            e.printStackTrace();
            LogUtils.printLog("PhotoLoader line 613:", e);
        }
        // A fresh timestamped name in the base folder, so earlier outputs are not overwritten.
        String fn = getFilename();
        try {
            out = new FileOutputStream(fn);
            finaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.printLog("PhotoLoader line 622:", e);
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                LogUtils.printLog("PhotoLoader line 628:", e);
            }

        }
        // The generated path is returned whether or not the write succeeded.
        return fn;
    }

    /**
     * Returns the MediaStore DATA column of the first row. When the resolver gives no cursor, no
     * row or no such column, it falls back to the URI's path component.
     */
    public static String getRealPathFromURI(String contentURI) {
        String result;
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = MelvitiaApp.getInstance().getContentResolver()
                .query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        }
        else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
        }
        return result;
    }

    /**
     * Creates the base folder if it is missing. Two calls in the same millisecond produce the same
     * name.
     */
    public static String getFilename() {
        File file = new File(ConstData.BASE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/ADT" + System
                .currentTimeMillis() + ".jpg";
    }
}
