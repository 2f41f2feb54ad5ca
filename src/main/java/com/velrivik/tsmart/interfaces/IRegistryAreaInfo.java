/*
 * Registration area record with an id, nameZh and nameEn strings, and a country code.
 */
package com.velrivik.tsmart.interfaces;

public interface IRegistryAreaInfo {

    String getId();

    String getNameZh();

    String getNameEn();

    String getCountryCode();

}
