/*
 * Generic reply wrapper whose only field holds the typed payload.
 */
package com.mirario.superapp.service.model;

/**
 * 接口返回的外层结构
 */
public class Response<T> {
    public T data;
}
