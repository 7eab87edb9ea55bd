/*
 * Holds a POST request's target URL together with its list of key-value parameters, both public
 * fields filled in by callers.
 */
package com.cyvorio.fs.xutils;

import com.solsabex.framework.bean.KeyValuePair;

import java.util.ArrayList;

/**
 * 封装POST请求的地址和参数
 */
public class Post {
    public ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
    public String url;
}
