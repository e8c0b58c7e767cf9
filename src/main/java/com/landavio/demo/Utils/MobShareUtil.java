/*
 * Wraps ShareSDK for sharing, third-party authorization, login and logout, and turns its callbacks
 * into Maps for one listener per instance. Each action looks up a Platform by name, registers this
 * object as its PlatformActionListener, then starts the action. onComplete calls
 * OnSuccessListener, and both onError and onCancel call OnErrorListener. shareImages skips
 * ShareSDK and opens the system share chooser directly.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobShareUtil implements PlatformActionListener {

    /**
     * Per-instance receiver; results of actions started on this object are dropped while it is
     * null.
     */
    private onListener mListener;

    public void setListener(onListener mListener) {
        this.mListener = mListener;
    }
    public interface onListener {
        void OnSuccessListener(Map map);
        void OnErrorListener(Map map);
    }

    /**
     * Reads title, text, link, titleUrl, images, target, type, wxUserName and wxPath from the map.
     * "type" must be present because it is read without a null check; an empty value means "auto",
     * and it is lowercased before lookup.
     */
    public void share(Map data){
        ArrayList<String> images = (ArrayList<String>)data.get("images");
        String target = (String)data.get("target");
        Platform platform =ShareSDK.getPlatform(target);
        Platform.ShareParams shareParams =new Platform.ShareParams();
        shareParams.setWxUserName((String)data.get("wxUserName"));
        shareParams.setWxPath((String)data.get("wxPath"));//小程序页面路径
        shareParams.setTitle((String)data.get("title"));
        shareParams.setText((String)data.get("text"));
        // Only the first non-empty image URL is shared.
        if(images!=null&&images.size()>0){
            String url = images.get(0);
            if(url.length()>0){
                shareParams.setImageUrl(url);
            }
        }
        String shareType = (String)data.get("type");
        if (shareType.isEmpty()) shareType = "auto";
        shareType = shareType.toLowerCase();
        shareParams.setShareType(getType(shareType));
        shareParams.setUrl((String)data.get("link"));
        // For "SinaWeibo" the link is moved into the text after a space and the url is cleared, so
        // text "Hi" with link L becomes "Hi L".
        if(target.equals("SinaWeibo")){
            String text = !TextUtils.isEmpty(shareParams.getText())?shareParams.getText():"";
            String url = !TextUtils.isEmpty(shareParams.getUrl())?shareParams.getUrl():"";
            text = text +" "+ url;
            shareParams.setText(text);
            shareParams.setUrl("");
        }
        // The title link falls back to "link" when no "titleUrl" key is given.
        if(data.containsKey("titleUrl")){
            shareParams.setTitleUrl((String)data.get("titleUrl"));
        }else{
            shareParams.setTitleUrl((String)data.get("link"));
        }

        platform.setPlatformActionListener(this);
        platform.share(shareParams);
    }
    /**
     * Parses a fixed name-to-number table and returns the number for the given name, e.g. "auto"
     * gives 0; "image" and "images" give the same value, as do "app" and "link". A name not in the
     * table gives a null, which Integer.parseInt rejects with a NumberFormatException.
     */
    private int getType(String type){
        String json = " {auto: 0,text: 1,image: 2,images: 2,video: 6,audio: 5,file: 7,app: 4,link: 4,miniprogram: 11}";
        Map map = CommonUtil.jsonToMap(json);
        return Integer.parseInt((String) map.get(type));
    }

    /**
     * Parses each string in "images" as a Uri and sends them in one ACTION_SEND_MULTIPLE chooser,
     * with the text in a custom "Kdescription" extra. Success is returned as soon as the chooser
     * opens, not after the user shares.
     */
    public Map shareImages(Map map) {
        ArrayList<String> images = (ArrayList<String>)map.get("images");
        Intent shareIntent = new Intent();
        shareIntent.putExtra("Kdescription",(String)map.get("text"));
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String image : images) {
            imageUris.add(Uri.parse(image));
        }
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        Intent picker = Intent.createChooser(shareIntent, "分享");
        picker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.getTopActivity().startActivity(picker);
        Map dic = new HashMap();
        dic.put("msg","分享成功");
        return dic;
    }

    public void wxAuth(){
        Platform wechat = ShareSDK.getPlatform("Wechat"); //获取平台
        // Removing a valid authorization first makes authorize() prompt again every time.
        if (wechat.isAuthValid()) {
            //如果授权了,移除授权信息再重新授权
            wechat.removeAccount(true);
        }
        wechat.setPlatformActionListener(this);
        wechat.authorize();
    }

    /**
     * Clears an existing authorization only when removePlatformCookieWhenAuth is true.
     * showUser(null) authorizes and fetches the profile, which arrives in onComplete as the
     * hashMap.
     */
    public void login(String target,Boolean removePlatformCookieWhenAuth){
        Platform plat = ShareSDK.getPlatform(target);
        if (plat.isAuthValid() && removePlatformCookieWhenAuth) {
            //如果授权了,移除授权信息再重新授权
            plat.removeAccount(true);
        }
        plat.SSOSetting(false); //设置false表示使用SSO授权方式
        plat.setPlatformActionListener(this);
        plat.showUser(null);// 授权并获取用户信息
    }

    public void wxLogout(String target) {
        Platform wechat = ShareSDK.getPlatform(target); //获取平台
        if (wechat.isAuthValid()) {
            //如果授权了,移除授权信息
            wechat.removeAccount(true);
        }
        // The listener is registered before the final removeAccount call so that call's callbacks
        // reach this object.
        wechat.setPlatformActionListener(this);
        wechat.removeAccount(true);
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Map map = new HashMap();
        map.put("platformID",ShareSDK.platformNameToId(platform.getName()));
        map.put("action",action);
        map.put("msg","成功");
        if(hashMap!=null){
            Gson gson = new Gson();
            Map data1 = new HashMap();
            //获取用户资料
            data1.put("openid",platform.getDb().getUserId());
            data1.putAll(hashMap);
            String dd = gson.toJson(data1);
            map.put("DATA",dd);
        }else{
            map.put("token",platform.getDb().getToken());
            map.put("openid",platform.getDb().getUserId());
        }
        if(mListener!=null) mListener.OnSuccessListener(map);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        System.out.println("失败" + throwable.toString() );
        Map map = new HashMap();
        map.put("platformID",ShareSDK.platformNameToId(platform.getName()));
        map.put("action",i);
        map.put("msg","失败");
        map.put("DATA",throwable.toString());
        if(mListener!=null) mListener.OnErrorListener(map);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        System.out.println("取消");
        Map map = new HashMap();
        map.put("platformID",ShareSDK.platformNameToId(platform.getName()));
        map.put("action",i);
        map.put("msg","取消");
        if(mListener!=null) mListener.OnErrorListener(map);

    }
}
