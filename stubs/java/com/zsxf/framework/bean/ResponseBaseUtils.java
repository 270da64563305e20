// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the response
// unwrapper. The stand-in's answers are plain JSON, so the text is handed through unchanged.
package com.zsxf.framework.bean;

public class ResponseBaseUtils {

    public static String getRealResponse(String response) {
        return response;
    }
}
