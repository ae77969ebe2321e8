package com.drarania.purchase;

/**
 * 连接 googleplay 结果回调
 */
public interface ConnectedCallback {

    /**
     * 连接失败
     *
     * @param error
     */
    void onFail(Error error);

    /**
     * 连接成功
     */
    void onSuccess();
}
