/*
 * A plain result holder: success starts false, and message and data start null until the caller
 * sets them.
 */
package com.wellaren.service.response;

/**
 * A forum's answer: whether it succeeded, its message and its data.
 */
public class ServiceResponse<T> {
    public boolean success;
    public String message;
    public T data;
}
