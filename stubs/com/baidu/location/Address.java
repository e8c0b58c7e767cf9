// Stand-in for the unserved location service (com.baidu.location): the address of a location (empty without an address service).
package com.baidu.location;

public class Address {
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNumber;
    public String address;
}
