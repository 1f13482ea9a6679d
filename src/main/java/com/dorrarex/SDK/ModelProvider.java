/*
 * Model contract: init with a Context first, then supply the callback for API responses.
 */
package com.dorrarex.SDK;

import android.content.Context;

public interface ModelProvider {
    /**
     * 初始化
     */
    public void init(Context context);
    /**
     * 获取当前Model的回调
     * @return 回调
     */
    public ApiCallback getCallback();
}
