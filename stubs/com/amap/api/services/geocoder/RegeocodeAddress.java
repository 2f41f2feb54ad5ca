// Stand-in for the AMap search SDK (com.amap.api:search): the address of a reverse geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress, country, province, city, district;

    public RegeocodeAddress(String formatAddress, String country, String province, String city, String district) {
        this.formatAddress = formatAddress;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getFormatAddress() { return formatAddress; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
}
