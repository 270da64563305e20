package com.wellano.watermark.bean;

/**
 * Answer of AppService.toRepair: {"code":0,"msg":"","data":{"imageUrl":"..."}}.
 */
public class RepairResponse {

    private DataBean data;

    /**
     * Null when the answer carries no data, for example a refused request.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Where the repaired picture can be fetched.
         */
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
