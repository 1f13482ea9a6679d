/*
 * Shares a web-page link through an external app's SDK, reaching it entirely by reflection so that
 * its classes are looked up by name at run time. setWxApi keeps the SDK's API object in a weak
 * reference after checking its exact class. shareWebpage builds a webpage object, a media message
 * with an optional 99x99 thumbnail and a send request, then invokes sendReq on that stored object.
 * Sharing runs only after setEnabled(true); isAvailable separately reports whether the API object
 * is still reachable and the app's package is installed.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WeixinManager
{
    private boolean enabled;
    private WeakReference<Object> wxApi;

    /**
     * Scales to exactly 99x99 with separate x and y factors, so a 198x99 image gets 0.5 across and
     * 1.0 down and its aspect ratio is lost.
     */
    private Bitmap createThumbnail(Bitmap bmpOrigin)
	{
		int width = bmpOrigin.getWidth();
		int height = bmpOrigin.getHeight();
		int newWidth = 99;
		int newHeight = 99;
	    
	    float scaleWidth = ((float) newWidth)/width;
	    float scaleHeight= ((float) newHeight)/height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    return Bitmap.createBitmap(bmpOrigin, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Appends the current epoch milliseconds so repeated shares get distinct transaction strings;
	 * a null source yields the milliseconds alone.
	 */
	private String appendTimestamp(String source){
		if(source == null){
			return String.valueOf(System.currentTimeMillis());
		}
		else{
			return source + System.currentTimeMillis();
		}
	}

	private boolean isWeixinInstalled(Context context)
	{
		final String packageName = "com.tencent.mm";
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null)
		{
			for (int i = 0, size = installedPackages.size(); i < size; i++)
			{
				if (installedPackages.get(i).packageName .equals(packageName))
				{
					return true;
				}
			}
		}

		return false;
	}
    
    /**
     * Accepts only an object whose runtime class is exactly the named implementation, so a
     * subclass is logged and rejected. A null api or a missing class ends in the printed
     * exception, and any earlier reference stays in place.
     */
    public void setWxApi(Object api){
        try
        {
            Class<?> apiClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
            if(api.getClass().equals(apiClass))
            {
                wxApi = new WeakReference<Object>(api);
            }
            else
            {
                LogUtil.error("WeixinManager", SdkErrorCode.WEIXIN_ERROR_CODE_INVAILD.toString()+ api.getClass());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
    public void shareWebpage(String url, String title, String description, String thumbImgPath, String transaction)
    {
        if(!isEnabled())
            return;

        try {

		    // If setWxApi never succeeded, wxApi is null and the NullPointerException is rethrown
		    // by the RuntimeException handler, so setWxApi must succeed first.
		    Object api = wxApi.get();
		    if(api == null){
		    	return;
		    }
		    //生成WXWebpageObject对象以及WXMediaMessage对象
		    Class<?> webPage = Class.forName("com.tencent.mm.sdk.openapi.WXWebpageObject");
			Object obj = webPage.newInstance();
			Field url_field = webPage.getDeclaredField("webpageUrl");
			url_field.set(obj, url);

            Class<?> msgCls = Class.forName("com.tencent.mm.sdk.openapi.WXMediaMessage");
			Object msg = msgCls.newInstance();
			Field field_mediaObject = msgCls.getDeclaredField("mediaObject");
            Field field_title = msgCls.getDeclaredField("title");
            Field field_description = msgCls.getDeclaredField("description");

			// A null, missing or undecodable image just sends the message without thumbData.
			if(thumbImgPath != null && new File(thumbImgPath).exists()){
			    Field field_thumbData = msgCls.getDeclaredField("thumbData");
			    Bitmap bmp = BitmapFactory.decodeFile(thumbImgPath);
			    if (bmp != null)
                {
                    Bitmap thumbBmp = createThumbnail(bmp);
                    if (thumbBmp != null)
                        field_thumbData.set(msg, AdUtils.bitmapToByteArray(thumbBmp, true));
                }
			}

            field_mediaObject.set(msg, obj);

			field_title.set(msg, title);
            field_description.set(msg, description);

			//生成SendMessageToWX.Req对象
			Class<?> reqCls = Class.forName("com.tencent.mm.sdk.openapi.SendMessageToWX$Req");
			Object req = reqCls.newInstance();

			Class<?> reqC = req.getClass();
			// getField finds public fields, including inherited ones, while getDeclaredField finds
			// only fields declared on the request class itself.
			Field field_transaction = reqC.getField("transaction");
			Field field_message = reqC.getDeclaredField("message");
			Field field_scene = reqC.getDeclaredField("scene");

			field_transaction.set(req, appendTimestamp(transaction));
			field_message.set(req, msg);
			field_scene.setInt(req, 1);

			//调用api接口发送数据到微信
			Class<?> apiC =  Class.forName("com.tencent.mm.sdk.openapi.WXApiImplV10");
			Method method_send = apiC.getMethod("sendReq", Class.forName("com.tencent.mm.sdk.openapi.BaseReq"));
			method_send.invoke(api, req);
		} catch (RuntimeException e1) {
			throw e1;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
    
    public boolean isAvailable(Context context)
    {
        return wxApi != null && wxApi.get() != null && isWeixinInstalled(context);
    }
}
