package com.landatix.dhbimagepickerplugin;

/**
 * 页面 getPicture 的参数 {Quality, maxCount}，由 Gson 读出（数字也按字符串读）
 */
public class PhotoData {
    public String Quality;
    public String maxCount;
}
