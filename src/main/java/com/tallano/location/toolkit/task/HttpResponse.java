package com.tallano.location.toolkit.task;

public class HttpResponse {
    /** HTTP状态码；连接失败时为1009（超时）或2001（网络异常） */
    public int code;
    /**
     * Response body text; empty when nothing was read or the request failed.
     */
    public String jsonData;

    public HttpResponse(int code, String jsonData) {
        this.code = code;
        this.jsonData = jsonData;
    }
}
