package com.wellano.watermark.bean;

/**
 * Answer of AppService.getCardNum (the uses left of the user's card), despite its name:
 * {"code":0,"msg":"","data":{"id":1,"maxNum":3,"useNum":3}}. Code 0 is success.
 */
public class RequestCardBody {

    private Integer code;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    /**
     * The card. Callers copy it through fastjson, so it keeps a no-arg constructor and a getter
     * and setter per field. The uses left are maxNum - useNum.
     */
    public static class DataDTO {
        private int id;
        private int maxNum;
        private int useNum;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMaxNum() {
            return maxNum;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        public int getUseNum() {
            return useNum;
        }

        public void setUseNum(int useNum) {
            this.useNum = useNum;
        }
    }
}
