/*
 * Generic over the answer type, so one class serves uploads whose answers differ; the base request
 * carries only the token, and the files are then added to the inherited params.
 */
package com.cydavio.protocol;

import com.cydavio.utils.HttpHelper;

import java.io.File;
import java.util.List;

/** 上传文件(图片/语音/视频)到 path, 文件依次以 file0, file1, ... 发送, 结果按 clazz 解析 */
public class SendMediaMsgProtocol<T> extends BaseProtocol<T> {

    public SendMediaMsgProtocol(String path, Class<T> clazz, String token, List<File> files, HttpHelper.IHttpCallBack<T> callBack) {
        super(path, clazz, callBack, "token", token);
        // Runs after super() has set up params; an empty list adds no file parameters, and a null
        // list throws on size().
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter("file" + i, files.get(i));
        }
    }
}
