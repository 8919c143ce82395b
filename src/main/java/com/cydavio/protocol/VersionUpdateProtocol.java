/*
 * Checks for a newer app version at PATIENT + "versionupdate", sending only the version string and
 * no token; the answer type is VersionUpdate.
 */
package com.cydavio.protocol;

import com.cydavio.bean.VersionUpdate;
import com.cydavio.utils.HttpHelper;

/** 检查新版本 */
public class VersionUpdateProtocol extends BaseProtocol<VersionUpdate> {

    public VersionUpdateProtocol(String version, HttpHelper.IHttpCallBack<VersionUpdate> callBack) {
        super(PATIENT + "versionupdate", VersionUpdate.class, callBack, "version", version);
    }
}
