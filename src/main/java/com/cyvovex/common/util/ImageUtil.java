/*
 * Loads image files at reduced size and produces scaled, rotated and text-stamped copies.
 * scaleImage drives the main path. calculateSampleSize reads only the file's dimensions through
 * decodeBound, and decodeSampled then decodes at that sample size via checkInBitmap. The EXIF
 * orientation and a scale factor are applied through one Matrix, optional two-line text is drawn
 * at the bottom right, and the result is compressed to the target file. OutOfMemoryError is caught
 * at each decode step, so callers get null or false.
 */
package com.cyvovex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */

public class ImageUtil {

    /** bitmap 整个解码过程（b, c, d） 必须在try-catch中，否则会存在OOM的问题 start */
    /**
     * a. 得到图片的尺寸 不加载 Bitmap到内存中
     *
     * @param imgPath
     * @return
     */
    public static int[] decodeBound(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated
        // and the returned bitmap is null.
        opts.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imgPath, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * b. 得到计算的 inSampleSize 值
     *
     * @param imagePath
     * @param expectPixel
     * @return
     */
    public static int calculateSampleSize(String imagePath, int expectPixel) {
        int[] size = decodeBound(imagePath);
        return calculateSampleSize(size[0], size[1], expectPixel);
    }

    /**
     * b. 得到计算的 inSampleSize 值 缩小因子 反正就是inSampleSize初始为1，通过以下算法，找到
     * 能使得inSampleSize*inSampleSize整数倍缩小srcWidth* srcHeight的最大inSampleSize，
     * 确保压缩后的尺寸大于等于expectPixel定义的最小尺寸
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int expectPixel) {
        int inSampleSize = 1;
        int sampleSize = 1;
        if (srcWidth > 0 && srcHeight > 0) {
            // Picks the factor whose square divides the pixel count down to about expectPixel. For
            // example, 4000x3000 with expectPixel 1048576 gives sqrt(11.44) = 3.38, which
            // truncates to 3. BitmapFactory rounds inSampleSize down to a power of two, so 3
            // decodes like 2.
            sampleSize = (int) Math.sqrt((srcWidth * srcHeight) / (float) expectPixel);
        }

        // Images already under expectPixel, or with non-positive reported size, keep a factor of
        // 1.
        if (sampleSize < 1) {
            sampleSize = 1;
        }

        inSampleSize = sampleSize;

        return inSampleSize;
    }

    /**
     * c,d.
     * 加载bitmap
     * @param imgPath
     * @param inSampleSize
     * @return
     */
    public static Bitmap decodeSampled(String imgPath, int inSampleSize) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha, which halves the decoded
        // bitmap's memory.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = inSampleSize;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            return checkInBitmap(bitmap, opts, imgPath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Reached only after an OutOfMemoryError; scaleImage treats null as failure.
        return null;
    }

    private static Bitmap checkInBitmap(Bitmap bitmap, BitmapFactory.Options opts, String imgPath) {
        // inBitmap needs API 11; a reuse bitmap that the decoder did not return is recycled and
        // cleared from the options.
        boolean canUseInBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (canUseInBitmap) {
            if (bitmap != opts.inBitmap) {
                if (opts.inBitmap != null) {
                    opts.inBitmap.recycle();
                    opts.inBitmap = null;
                }
            }
        }

        // A null result gets one more decode with the same options; if that also fails or runs out
        // of memory, null is returned.
        if (bitmap == null) {

            try {
                bitmap  = BitmapFactory.decodeFile(imgPath, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }


        }

        return bitmap;
    }
    /**
     * bitmap 注意关闭stream 以及bitmap回收 end
     */

    /**
     * 缩放
     *
     * @param src
     * @param sx
     * @param sy
     * @return
     */
    public static Bitmap scaleWithWH(Bitmap src, double sx, double sy) {
        // sx and sy are target sizes in pixels, not factors; a zero target or a null source
        // returns src itself.
        if (sx == 0 || sy == 0 || src == null) {
            return src;
        }
        // 记录src的宽高
        int width = src.getWidth();
        int height = src.getHeight();
        // 创建一个matrix容器
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = (float) (sx / width);
        // For example, a 200x100 source with sx 100 and sy 50 gives factors 0.5 and 0.5 and a
        // 100x50 result.
        float scaleHeight = (float) (sy / height);
        // 开始缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建缩放后的图片
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest; 15dp at density 1.5 gives 22.5 + 0.5,
        // which becomes 23.
        return (int) (dpValue * scale + 0.5f);
    }


    /** 重要处理图片的工具类 等比例降低图片尺寸，等比例缩小图片大小
     * @param sourceImagePath
     * @param thumFile
     * @param size 目标边长，输出图片的像素数约为 size*size
     * @param config 压缩格式
     * @param quality 压缩质量
     * @param isAddTimestamp 是否在右下角添加文字
     * @param userName 右下角上一行文字
     * @param tableName 右下角下一行文字
     * @return
     */
    public static Boolean scaleImage(File sourceImagePath, File thumFile, int size, Bitmap.CompressFormat config, int quality, boolean isAddTimestamp,String userName, String tableName) {
        Boolean ret = false;
        try {
            Bitmap bmpTarget = null,bmpTarget2;

            int inSampleSize;
            // size*size is the pixel budget handed to calculateSampleSize.
            inSampleSize = calculateSampleSize(sourceImagePath.getAbsolutePath(), size*size);
            if ((bmpTarget = decodeSampled(sourceImagePath.getPath(), inSampleSize)) == null)
                return false;

            // 读取图片的旋转角度

            ExifInterface ei = null;
            int orientation;
            float rot;
            // ExifInterface throws IOException on an unreadable file, which the outer catch turns
            // into a false result; a missing orientation tag defaults to normal, meaning no
            // rotation.
            ei = new ExifInterface(sourceImagePath.getAbsolutePath());
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            rot = getImageRotate(orientation);

            // 调整图片的尺寸
            float scale = (float) Math.sqrt(size * size / (float) (bmpTarget.getWidth() * bmpTarget.getHeight()));

            // scale brings the decoded bitmap to about size*size pixels. For example, a 2000x1500
            // decode with size 1024 gives sqrt(1048576/3000000) = 0.59, about 1182x887. A scale
            // above 1 is ignored, so images are never enlarged. Without rotation or shrinking, the
            // decoded bitmap is used as it is.
            if (rot != 0 || scale < 1) {
                try {
                    final Matrix matrix = new Matrix();
                    if (rot != 0)
                        matrix.postRotate(rot);
                    if (scale < 1)
                        matrix.postScale(scale, scale);
                    // Rotation and scale share one matrix, so only one extra bitmap is allocated;
                    // filtering smooths the downscale.
                    bmpTarget2 = Bitmap.createBitmap(bmpTarget, 0, 0, bmpTarget.getWidth(), bmpTarget.getHeight(), matrix, true);
                }catch (OutOfMemoryError e){
                    // If the transformed copy does not fit in memory, the sampled bitmap is
                    // written unrotated, unscaled and without text, and the call still counts as
                    // success.
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(thumFile));
                    try {
                        bmpTarget.compress(config, quality, os);
                        os.flush();
                    } finally {
                        os.close();
                    }
                    ret =  true;
                    if (bmpTarget != null && !bmpTarget.isRecycled()) {
                        bmpTarget.recycle();
                    }
                    return ret;
                }
            } else
                bmpTarget2 = bmpTarget;

            // Draws two lines of 30px white text, right-aligned 10px from the right edge. userName
            // has its baseline 45px above the bottom and tableName 10px above it. Each call
            // returns a new mutable copy.
            if(isAddTimestamp)
                bmpTarget2 = drawTextToRightBottom(drawTextToRightBottom(bmpTarget2, userName,30,Color.WHITE,10,45),
                    tableName,
                    30,Color.WHITE,10,10);//<-添加文字到右下角
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(thumFile));
            try {
                bmpTarget2.compress(config, quality, os);
                os.flush();
            } finally {
                os.close();
            }
            ret = true;

            // When neither a transform nor text was applied, bmpTarget2 is the same object, so the
            // isRecycled check prevents a second recycle.
            if (bmpTarget != null && !bmpTarget.isRecycled()) {
                bmpTarget.recycle();
            }

            if (bmpTarget2 != null && !bmpTarget2.isRecycled()) {
                bmpTarget2.recycle();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // False on any exception or OutOfMemoryError raised before the write completes.
        return ret;
    }

    /**
     * 水印工具类
     * 创建水印右下角
     * @param src    原图的Bitmap
     * @param canvasRes    水印
     * @param left    水印距离原图最右边的距离
     * @param top    水印距离原图最底部的距离
     * @return        加水印后的图片
     */
    public static Bitmap createWaterMaskRightBottom(Bitmap src, Bitmap canvasRes, int left, int top) {
        // Turns margins from the right and bottom edges into top-left coordinates. For example, an
        // 800x600 source with a 100x50 mark and margins 10 and 20 places the mark at 690, 530.
        int right = src.getWidth()-canvasRes.getWidth()-left;
        int bottom = src.getHeight()-canvasRes.getHeight()-top;
        return createWaterMaskBitmap(src,canvasRes, right, bottom);
    }

    /**
     * 添加水印
     * @param src    原图的Bitmap
     * @param canvasRes    水印
     * @param left    水印距离原图最左边的距离
     * @param top    水印距离原图最顶部的距离
     * @return        加水印后的图片
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap canvasRes, int left, int top) {
        // Returns null for a null source; otherwise the result is a new ARGB_8888 bitmap and src
        // is left unchanged.
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        //创建一个bitmap
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 将该图片作为画布
        Canvas canvas = new Canvas(newBitmap);
        //在画布 0，0坐标上开始绘制原始图片
        canvas.drawBitmap(src, 0, 0, null);
        //在画布上绘制水印图片
        canvas.drawBitmap(canvasRes, left, top, null);
        // 保存
        canvas.save();
        //存储新合成的图片
        canvas.restore();
        return newBitmap;
    }

    public static Bitmap drawTextToRightBottom(Bitmap bitmap, String text, int textSize, int color, int paddingRight, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x comes from the measured text width: a 1000px bitmap, 200px text and padding 10 put x
        // at 790. y is the baseline, so descenders can reach below it.
        return drawTextToBitmap(bitmap, text, paint, bounds, bitmap.getWidth() - bounds.width() - paddingRight, bitmap.getHeight() - paddingBottom);
    }
    private static Bitmap drawTextToBitmap(Bitmap bitmap, String text, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        // getConfig can return null, and ARGB_8888 is used in that case.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // A Canvas needs a mutable bitmap, so the text is drawn on a mutable copy and the caller's
        // bitmap is not drawn on.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, paddingLeft, paddingTop, paint);
        return bitmap;
    }
    public static float getImageRotate(int imageOrientation){
        float rotate;
        // Maps EXIF orientation to clockwise degrees; mirrored and unknown orientations give 0, so
        // flips are not corrected.
        switch (imageOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                rotate = 0;
                break;
        }
        return rotate;
    }
}
