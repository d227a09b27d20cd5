/*
 * Empty response type with no fields or methods, so its instances carry no data.
 */
package com.melrirex.superApp.user.bean.response;

public class PutDeviceShareResponse {
}
