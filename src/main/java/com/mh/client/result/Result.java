package com.mh.client.result;

/* 结果基类 */
public class Result {
}
