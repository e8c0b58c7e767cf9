/*
 * Colors the top activity's status bar from a color string and chooses light or dark icons from a
 * brightness keyword.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;

public class StatusBarUtil {

    public static void setStatusBarColor(String color,String brightness){
        // Only the exact string light-content gives white icons; any other value, in any other
        // case, gets dark icons.
        if(brightness.equals("light-content")){
            //需要状态栏中的所有内容，如信号图标、电池图标、时间文字是白的
            BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(color),true);
            BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(), false);
        }else{
            //需要状态栏中的所有内容，如信号图标、电池图标、时间文字是黑的
            BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(color),true);
            BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(), true);
        }
    }

}
