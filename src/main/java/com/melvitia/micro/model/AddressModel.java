/*
 * Holds one delivery address with a contact name and phone.
 */
package com.melvitia.micro.model;

public class AddressModel {
public String name;
public String phone;
public String address;
public String aDefault;
public String outRange;
}
