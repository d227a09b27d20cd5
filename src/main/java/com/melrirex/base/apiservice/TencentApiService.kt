/*
 * Declares a service interface with no members, so it offers no calls.
 */
package com.melrirex.base.apiservice

interface TencentApiService {

}
