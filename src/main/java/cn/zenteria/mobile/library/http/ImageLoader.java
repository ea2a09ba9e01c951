package cn.zenteria.mobile.library.http;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;

/**
 * 图片下载类
 * 
 */
public class ImageLoader {
    /**
     * 下载图片
     * 
     * @param iv
     * @param transform 对下载的图片进行变形
     * @param loadingImg 进行图片时的占位图
     * @param errorImg 图片下载失败时的占位图
     * @param url 图片地址
     */
    public static void load(ImageView iv, Transform transform, Drawable loadingImg,
            Drawable errorImg, String url) {
        Ion.with(iv).transform(transform).placeholder(loadingImg).error(errorImg).load(url);
    }
    
    /**
     * 下载图片
     * 
     * @param iv
     * @param transform 对下载的图片进行变形
     * @param loadingImgRes 进行图片时的占位图
     * @param errorImgRes 图片下载失败时的占位图
     * @param url 图片地址
     */
    public static void load(ImageView iv, Transform transform, int loadingImgRes,
            int errorImgRes, String url) {
        Ion.with(iv).transform(transform).placeholder(loadingImgRes).error(errorImgRes).load(url);
    }
    
    /**
     * 下载图片
     * 
     * @param iv
     * @param loadingImg 进行图片时的占位图
     * @param errorImg 图片下载失败时的占位图
     * @param url 图片地址
     */
    public static void load(ImageView iv, Drawable loadingImg,
            Drawable errorImg, String url) {
        Ion.with(iv).placeholder(loadingImg).error(errorImg).load(url);
    }
    
    /**
     * 下载图片
     * 
     * @param iv
     * @param loadingImgRes 进行图片时的占位图
     * @param errorImgRes 图片下载失败时的占位图
     * @param url 图片地址
     */
    public static void load(ImageView iv, int loadingImgRes,
            int errorImgRes, String url) {
        Ion.with(iv).placeholder(loadingImgRes).error(errorImgRes).load(url);
    }
    /**
     * 下载图片
     * 
     * @param iv
     * @param url 图片地址
     */
    public static void load(ImageView iv, String url) {
        Ion.with(iv).load(url);
    }

}
