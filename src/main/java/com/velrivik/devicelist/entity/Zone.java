/*
 * Declares an empty type with no fields or methods.
 */
package com.velrivik.devicelist.entity;

public class Zone {
}
