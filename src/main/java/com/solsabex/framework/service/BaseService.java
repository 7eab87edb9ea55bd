package com.solsabex.framework.service;

/**
 * 这个接口本身没有公共方法,目的是对所有服务进行标识,这样便于对接口汇总管理和扩展.
 */
public interface BaseService {
}
