/*
 * Implemented by model classes that build their own org.json JSONObject.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONObject;

/**
 * 可转换为JSON对象的数据
 */
public interface MakeJSONObject {
    JSONObject makeJSONObject();
}
