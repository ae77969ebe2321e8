/*
 * Holds the settings used to start purchasing: a context, SKU id lists for one-time and
 * subscription products, a log switch, a production id and a ConnectedCallback. Values are
 * collected on the Builder and copied into this object by build(), the only way to create one,
 * which throws when the context is null. Lists are stored by reference as given.
 */
package com.drarania.purchase;

import android.content.Context;

import java.util.List;

/**
 * initialized parameter
 */
public class InitParameter {
    private Context context;
    private String productionId;
    private boolean isShowLog;
    /**
     * Queried as subscriptions once the connection first succeeds; null or empty skips that query.
     */
    private List<String> subsSkuList;
    /**
     * Queried as one-time products once the connection first succeeds; null or empty skips that
     * query.
     */
    private List<String> inAppSkuList;

    /**
     * Notified at most once of success and at most once of failure by PurchaseDispatcher.init.
     */
    private ConnectedCallback connectedCallback;

    private InitParameter(Builder builder) {
        this.context = builder.context;
        this.inAppSkuList = builder.inAppSkuList;
        this.subsSkuList = builder.subsSkuList;
        this.connectedCallback = builder.connectedCallback;
        this.isShowLog = builder.isShowLog;
        this.productionId = builder.productionId;
    }

    public ConnectedCallback getConnectedCallback() {
        return connectedCallback;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getInAppSkuList() {
        return inAppSkuList;
    }

    public String getProductionId() {
        return productionId;
    }

    public List<String> getSubsSkuList() {
        return subsSkuList;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public static class Builder {
        private Context context;
        private String productionId;
        private boolean isShowLog;
        private List<String> subsSkuList;
        private List<String> inAppSkuList;
        private ConnectedCallback connectedCallback;

        /**
         * Context is the only required value; the other settings default to null or false.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public InitParameter build() {
            // A null context fails here rather than later when the billing client is built.
            if (null == context) {
                throw new NullPointerException("context must set, use Builder(Application context)");
            }
            return new InitParameter(this);
        }

        /**
         * 设置结果监听（）
         *
         * @param connectedCallback
         */
        public Builder setConnectedCallback(ConnectedCallback connectedCallback) {
            this.connectedCallback = connectedCallback;
            return this;
        }

        /**
         * 设置消耗品
         *
         * @param inAppSkuList
         * @return
         */
        public Builder setInAppSkuList(List<String> inAppSkuList) {
            this.inAppSkuList = inAppSkuList;
            return this;
        }

        /**
         * 设置是否显示log
         *
         * @param isShowLog
         * @return
         */
        public Builder setIsShowLog(boolean isShowLog) {
            this.isShowLog = isShowLog;
            return this;
        }

        /**
         * deliver productionId
         *
         * @param productionId
         * @return
         */
        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        /**
         * 设置订阅商品
         *
         * @param subsSkuList
         * @return
         */
        public Builder setSubsSkuList(List<String> subsSkuList) {
            this.subsSkuList = subsSkuList;
            return this;
        }
    }
}
