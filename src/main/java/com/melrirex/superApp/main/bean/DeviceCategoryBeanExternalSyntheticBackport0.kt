/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.melrirex.superApp.main.bean

class `DeviceCategoryBean$$ExternalSyntheticBackport0`
