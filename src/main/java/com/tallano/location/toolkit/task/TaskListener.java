package com.tallano.location.toolkit.task;

public interface TaskListener {
    /**
     * @param status     HTTP状态码或连接失败的错误码
     * @param sourceJson 发送的请求内容
     * @param response   服务器返回的内容
     */
    void onTaskComplete(int status, String sourceJson, String response);
}
