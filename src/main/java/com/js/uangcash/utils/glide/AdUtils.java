/*
 * Keeps one splash-ad image cached on external storage. downloadSplashAd skips ads whose image URL
 * matches the ad saved in JsCacheUtil, loads the URL through Glide, and on success passes PNG
 * bytes to copy, which writes them to SPLASH_AD_PATH. The ad is stored in JsCacheUtil only after
 * copy reports a successful write.
 */
package com.js.uangcash.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.js.uangcash.Constant;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.entity.AdEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdUtils {
    /**
     * Built once, when the class is loaded, from the external cache directory, so Constant's
     * context must already be set before AdUtils is first touched.
     */
    public final static String SPLASH_AD_PATH = Constant.INSTANCE.getCONTEXT().getExternalCacheDir()+"/ad_splash.png";

    public static void downloadSplashAd(AdEntity ad, Activity activity){
        AdEntity preAd = JsCacheUtil.INSTANCE.getSplashAd();
        if(ad == null)
            return;
        // The same image URL as the saved ad means its file was already written, so no download
        // starts.
        if(preAd!=null && preAd.getImages().equals(ad.getImages()))
            return;
        String adUrl = ad.getImages();
        if(adUrl==null||"".equals(adUrl))
            return;
        // Glide is bound to the application context rather than the activity, and into(720,1280)
        // requests a 720x1280 image without a view target.
        Context context = Constant.INSTANCE.getCONTEXT().getApplicationContext();
        Glide.with(context).load(adUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.i(Constant.INSTANCE.getTAG(),"splash ad load failed");
                Log.i(Constant.INSTANCE.getTAG(),e.getMessage());
                // Returning false lets Glide carry on with its normal failure handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.i(Constant.INSTANCE.getTAG(),"splash ad success,dataSource:"+dataSource.toString()+",isFirstResource:"+isFirstResource);
                // Checks the new URL again against the saved ad that was read before the load
                // started.
                if(preAd!=null && preAd.getImages().equals(ad.getImages())){
                    return false;
                }
                Log.i(Constant.INSTANCE.getTAG(),"save:"+ad.getImages());
                byte[] bytes = ImageUtils.drawable2Bytes(resource, Bitmap.CompressFormat.PNG, 100);
                // Re-encodes the decoded drawable as PNG, whatever format the server sent. The
                // metadata is saved only once the file is written, so a failed write is retried.
                if (copy(SPLASH_AD_PATH, bytes))
                    JsCacheUtil.INSTANCE.saveSplashAd(ad);
                // Returning false lets Glide still hand the resource to its target.
                return false;
            }
        }).into(720,1280);
    }

    // Replaces the file at filePath with the given bytes when external storage is mounted; tells
    // whether it was written
    public static boolean copy(String filePath,byte[] buffer){
        try{
            // When storage is not mounted, nothing is written and the method returns false.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File file =new File(filePath);
                if(file.exists()){
                    Log.i(Constant.INSTANCE.getTAG(),"删除了原来的闪屏图片");
                    file.delete();
                }
                // try-with-resources closes the stream even if write throws; the IOException then
                // reaches the catch below.
                try (FileOutputStream os = new FileOutputStream(filePath)) {
                    os.write(buffer);
                }
                Log.i(Constant.INSTANCE.getTAG(),filePath);
                return true;
            }else{
                Log.i(Constant.INSTANCE.getTAG(),"copy:fail, "+filePath);
            }
        }catch(IOException e){
            // A failed write is only printed, and the caller gets false.
            e.printStackTrace();
        }
        return false;
    }
}
