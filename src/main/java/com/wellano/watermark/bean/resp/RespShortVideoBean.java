package com.wellano.watermark.bean.resp;

import com.wellano.watermark.bean.RespCommon;

/**
 * Answer of RequestShortVideo.geturl:
 * {"code":"0","msg":"","data":{"sourceLink":"...","uri":"..."}}, or {"code":"1","msg":"..."}
 * when the link cannot be parsed.
 */
public class RespShortVideoBean extends RespCommon {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The video without the watermark.
         */
        private String sourceLink;
        /**
         * The sound track.
         */
        private String uri;

        public String getSourceLink() {
            return sourceLink;
        }

        public String getUri() {
            return uri;
        }
    }
}
