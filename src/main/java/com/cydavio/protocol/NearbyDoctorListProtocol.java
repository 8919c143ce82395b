/*
 * Asks PATIENT + "doclist" for doctors near a position given as the strings gps_lng and gps_lat,
 * plus the token; the answer type is NearbyDoctor.
 */
package com.cydavio.protocol;

import com.cydavio.bean.NearbyDoctor;
import com.cydavio.utils.HttpHelper;

/** 附近的医生 */
public class NearbyDoctorListProtocol extends BaseProtocol<NearbyDoctor> {

    public NearbyDoctorListProtocol(String token, String gps_lng, String gps_lat, HttpHelper.IHttpCallBack<NearbyDoctor> callBack) {
        super(PATIENT + "doclist", NearbyDoctor.class, callBack, "token", token, "gps_lng", gps_lng, "gps_lat", gps_lat);
    }
}
