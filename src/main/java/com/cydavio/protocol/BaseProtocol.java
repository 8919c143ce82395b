/*
 * Subclasses pass only a path, a result class and the parameter pairs to the constructor, which
 * builds the URL and the body parameters at once. Nothing is sent until loadNet, which hands the
 * URL, parameters and callback to HttpHelper.submitData.
 */
package com.cydavio.protocol;

import com.cydavio.global.Constans;
import com.cydavio.utils.HttpHelper;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 接口请求的公共部分: 把参数(名称, 值 成对给出, 值为 null 的不发送)提交到 Constans.SERVER_URL + path,
 * 结果按 clazz 解析后交给 callBack; clazz 为 null 时交回原始的 JSON 字符串.
 */
public abstract class BaseProtocol<T> {

    /**
     * Prefix that each patient endpoint joins with its name, e.g. PATIENT + "login" gives
     * "/mobile/v3.0/patient/login".
     */
    protected static final String PATIENT = "/mobile/v3.0/patient/";

    private String url;
    private Class<T> clazz;
    private HttpHelper.IHttpCallBack<T> callBack;
    /**
     * Protected, so a subclass can add parameters after super() and before loadNet.
     */
    protected RequestParams params = new RequestParams();

    protected BaseProtocol(String path, Class<T> clazz, HttpHelper.IHttpCallBack<T> callBack, Object... namesAndValues) {
        this.url = Constans.SERVER_URL + path;
        this.clazz = clazz;
        this.callBack = callBack;
        // Pairs are read two at a time: an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String name throws ClassCastException. Example: ("token", t, "page_num", 2) adds
        // token=t and page_num="2".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            // A File goes as a file part; any other non-null value, such as an int, is sent as its
            // String.valueOf text.
            if (value instanceof File) {
                params.addBodyParameter(name, (File) value);
            } else if (value != null) {
                params.addBodyParameter(name, String.valueOf(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void loadNet() {
        // With no class, T must be String, because the callback is cast to IHttpCallBack<String>
        // and generic casts are not checked at runtime.
        if (clazz == null) {
            HttpHelper.submitData(url, params, (HttpHelper.IHttpCallBack<String>) callBack);
        } else {
            HttpHelper.submitData(url, params, (HttpHelper.IHttpCallBack) callBack, (Class) clazz);
        }
    }
}
