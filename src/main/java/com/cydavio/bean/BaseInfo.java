package com.cydavio.bean;

/** Every API answer: {"code":0,"message":"...","data":...}; code 0 is success. */
public class BaseInfo {
    /**
     * A code that is never set stays 0, the success value.
     */
    private int code;
    private String message;
}
