package com.ralvizo.hejing.ble;

import java.util.HashMap;
import java.util.Map;

/**
 * Text for each error code that ApiClient hands to ResultCallback.onError: its own codes (below
 * 0) and the codes of the server's envelope.
 */
public class ErrorMessages {
    public static final int NETWORK = -1;
    public static final int BAD_ANSWER = -2;

    public static final Map<Integer, String> messages = new HashMap<>();

    static {
        messages.put(NETWORK, "网络连接失败");
        messages.put(BAD_ANSWER, "服务器返回数据错误");
        messages.put(1, "参数错误");
        messages.put(2, "验证码错误");
        messages.put(3, "请先登录");
        messages.put(4, "数据不存在");
        messages.put(5, "服务器内部错误");
    }
}
