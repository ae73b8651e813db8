/*
 * Stores a delivery address: fields shared by every country plus groups that only some countries
 * use, and it turns the address into text in two ways. getExtraAddressJSON picks the
 * country-specific fields by country code and hand-assembles them into a JSON object string,
 * passing each value through EscapeChars.forJSON. getFormattedAddress builds a one-line street
 * address whose part order depends on the country, optionally followed by the city. Both methods
 * compare the given code with the nested Country constants, so callers must pass those numeric
 * strings, and the fields must be set through the setters before either is called.
 */
package com.telvinor.android.deprecateddata;

import com.telvinor.android.data.VietnamDeliveryArea;

import java.io.Serializable;
import java.util.ArrayList;

public class Address implements Serializable {
    /**
     * Allowed values of residence. getExtraAddressJSON matches residence against these with equals
     * to choose which Vietnam fields to send, and writes the same word as residencetype.
     */
    public static final String RESIDENCE_HOUSE = "house";
    public static final String RESIDENCE_APARTMENT = "apartment";
    public static final String RESIDENCE_HOTEL = "hotel";
    public static final String RESIDENCE_OFFICE = "office";
    public static final String RESIDENCE_COMPOUND = "compound";

    /**
     * The internal country codes of the old data.Country that the methods below compare with.
     */
    private static final class Country {
        /**
         * Inside this file the simple name Country resolves to this nested class. Its values equal
         * the matching constants in data.Country, e.g. UK is "4" in both, so a code taken from
         * there compares correctly.
         */
        static final String COUNTRYCODE_UK = "4";
        static final String COUNTRYCODE_AT = "5";
        static final String COUNTRYCODE_FR = "8";
        static final String COUNTRYCODE_PL = "180";
        static final String COUNTRYCODE_VN = "239";
    }

    private String id = null;
    private String street = null;
    private String houseNumber = null;
    private String postcode = null;
    private DeliveryArea deliveryArea = null;
    /**
     * Serves as the city for Vietnam: getFormattedAddress prints this area's node name instead of
     * city when the code is the Vietnam one.
     */
    private VietnamDeliveryArea vietnamCity = null;
    private VietnamDeliveryArea vietnamDistrict = null;
    private String city = null;
    private String phonenumber = null;

    // uk
    private String flatNumber = null;
    private String houseName = null;

    // austria
    private String entrance = null;
    private String stock = null;
    private String door = null;

    // france
    private String accessCode = null;
    private String intercom = null;
    private String floor = null;
    
    // vietnam
    private String ward = null;
    /**
     * Expected to hold one of the RESIDENCE_* values. It must be non-null when getExtraAddressJSON
     * runs for Vietnam, since equals is called on it there.
     */
    private String residence = null;
    private String apartmentName = null;
    private String roomNumber = null;
    private String hotelName = null;
    private String buildingName = null;
    private String compoundName = null;
    private String compoundAddress = null;

    private static final long serialVersionUID = 5303708988845217596L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public DeliveryArea getDeliveryArea() {
        return deliveryArea;
    }

    public void setDeliveryArea(DeliveryArea deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    public VietnamDeliveryArea getVietnamCity() {
        return vietnamCity;
    }

    public void setVietnamCity(VietnamDeliveryArea vietnamCity) {
        this.vietnamCity = vietnamCity;
    }

    public VietnamDeliveryArea getVietnamDistrict() {
        return vietnamDistrict;
    }

    public void setVietnamDistrict(VietnamDeliveryArea vietnamDistrict) {
        this.vietnamDistrict = vietnamDistrict;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    
    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getIntercom() {
        return intercom;
    }

    public void setIntercom(String intercom) {
        this.intercom = intercom;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
    
    public String getApartmentName() {
        return apartmentName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getCompoundName() {
        return compoundName;
    }

    public void setCompoundName(String compoundName) {
        this.compoundName = compoundName;
    }

    public String getCompoundAddress() {
        return compoundAddress;
    }

    public void setCompoundAddress(String compoundAddress) {
        this.compoundAddress = compoundAddress;
    }

    /**
     * Collects "key" : "value" pairs in jsonVariables, one branch per supported country, then
     * joins them. A code that matches no branch, such as "2", yields an empty string rather than
     * "{}". countryCode must be non-null because equals is called on it.
     */
    public String getExtraAddressJSON(String countryCode) {

        StringBuffer extraAddressInfoJSONBuffer = new StringBuffer();
        ArrayList<String> jsonVariables = new ArrayList<String>();

        if (countryCode.equals(Country.COUNTRYCODE_UK)) {
            // Keys and their order differ by country: UK sends flatnumber then housename, while
            // France sends housename first. Each value passes through EscapeChars.forJSON before
            // being placed between the quotes.
            jsonVariables.add("\"flatnumber\" : \"" + EscapeChars.forJSON(flatNumber) + "\"");
            jsonVariables.add("\"housename\" : \"" + EscapeChars.forJSON(houseName)
                    + "\"");
        } else if (countryCode.equals(Country.COUNTRYCODE_AT)) {
            jsonVariables.add("\"entrance\" : \"" + EscapeChars.forJSON(entrance) + "\"");
            jsonVariables.add("\"stock\" : \"" + EscapeChars.forJSON(stock) + "\"");
            jsonVariables.add("\"door\" : \"" + EscapeChars.forJSON(door) + "\"");
        } else if (countryCode.equals(Country.COUNTRYCODE_FR)) {
            jsonVariables.add("\"housename\" : \"" + EscapeChars.forJSON(houseName)
                    + "\"");
            jsonVariables.add("\"flatnumber\" : \"" + EscapeChars.forJSON(flatNumber)
                    + "\"");
            jsonVariables.add("\"accesscode\" : \"" + EscapeChars.forJSON(accessCode)
                    + "\"");
            jsonVariables.add("\"intercom\" : \"" + EscapeChars.forJSON(intercom)
                    + "\"");
            jsonVariables.add("\"floor\" : \"" + EscapeChars.forJSON(floor) + "\"");
        } else if (countryCode.equals(Country.COUNTRYCODE_PL)) {
            jsonVariables.add("\"flatnumber\" : \"" + EscapeChars.forJSON(flatNumber)
                    + "\"");
            jsonVariables.add("\"accesscode\" : \"" + EscapeChars.forJSON(accessCode)
                    + "\"");
            jsonVariables.add("\"floor\" : \"" + EscapeChars.forJSON(floor) + "\"");
        } else if (countryCode.equals(Country.COUNTRYCODE_VN)) {
            // The ward pair is sent for every Vietnam address, before the fields that depend on
            // the residence type.
            jsonVariables.add(" \"ward\" : \"" + EscapeChars.forJSON(ward) + "\"");
            // residence selects which extra Vietnam fields follow. If it matches none of the five
            // RESIDENCE_* values, only the ward pair is sent. floor and roomNumber are shared, so
            // the same field feeds the apartment, hotel and office output.
            if (residence.equals(Address.RESIDENCE_HOUSE)) {
                jsonVariables.add("\"residencetype\" : \"house\"");
            }
            else if (residence.equals(Address.RESIDENCE_APARTMENT)) {
                jsonVariables.add("\"residencetype\" : \"apartment\"");
                jsonVariables.add("\"apartmentname\" : \"" + EscapeChars.forJSON(apartmentName) + "\"");
                jsonVariables.add("\"floor\" : \"" + EscapeChars.forJSON(floor) + "\"");
                jsonVariables.add("\"roomnumber\" : \"" + EscapeChars.forJSON(roomNumber) + "\"");
            }
            else if (residence.equals(Address.RESIDENCE_HOTEL)) {
                jsonVariables.add("\"residencetype\" : \"hotel\"");
                jsonVariables.add("\"hotelname\" : \"" + EscapeChars.forJSON(hotelName) + "\"");
                jsonVariables.add("\"roomnumber\" : \"" + EscapeChars.forJSON(roomNumber) + "\"");
            }
            else if (residence.equals(Address.RESIDENCE_OFFICE)) {
                jsonVariables.add("\"residencetype\" : \"office\"");
                jsonVariables.add("\"buildingname\" : \"" + EscapeChars.forJSON(buildingName) + "\"");
                jsonVariables.add("\"floor\" : \"" + EscapeChars.forJSON(floor) + "\"");
                jsonVariables.add("\"roomnumber\" : \"" + EscapeChars.forJSON(roomNumber) + "\"");
            }
            else if (residence.equals(Address.RESIDENCE_COMPOUND)) {
                jsonVariables.add("\"residencetype\" : \"compound\"");
                jsonVariables.add("\"compoundname\" : \"" + EscapeChars.forJSON(compoundName) + "\"");
                jsonVariables.add("\"addressatcompound\" : \"" + EscapeChars.forJSON(compoundAddress) + "\"");
            }
        }

        // Joins the pairs with commas and wraps them in braces, with no comma after the last pair.
        // For example, Poland gives {"flatnumber" : "<flat>","accesscode" : "<code>","floor" :
        // "<floor>"}. An empty list skips this, so the result stays empty.
        if (jsonVariables.size() > 0) {
            extraAddressInfoJSONBuffer.append("{");
            for (int i = 0; i < jsonVariables.size(); i++) {
                extraAddressInfoJSONBuffer.append(jsonVariables.get(i));
                if (i < jsonVariables.size() - 1) {
                    extraAddressInfoJSONBuffer.append(",");
                }
            }
            extraAddressInfoJSONBuffer.append("}");
        }

        return extraAddressInfoJSONBuffer.toString();

    }

    /**
     * Builds the street line from house number and street, skipping null or empty parts and adding
     * a single space only when both are present, then optionally appends the city. countrycode
     * must be non-null.
     */
    public String getFormattedAddress(String countrycode, boolean includeCity) {
        String addressString = "";
        // UK, France and Vietnam put the number first, and every other code puts the street first.
        // For example, street "Hauptstraße" with number "5" gives "Hauptstraße 5" under "2", while
        // the same values under UK give "5 Hauptstraße".
        if (countrycode.equals(Country.COUNTRYCODE_UK) || countrycode.equals(Country.COUNTRYCODE_FR) || countrycode.equals(Country.COUNTRYCODE_VN)) {
            if (getHouseNumber() != null && getHouseNumber().length() > 0)
                addressString += getHouseNumber();
            if (getStreet() != null && getStreet().length() > 0) {
                if (addressString.length() > 0)
                    addressString = addressString + " ";
                addressString += getStreet();
            }
        }
        else {
            if (getStreet() != null && getStreet().length() > 0) {
                addressString += getStreet();
            }

            if (getHouseNumber() != null && getHouseNumber().length() > 0) {
                if (addressString.length() > 0)
                    addressString = addressString + " ";
                addressString += getHouseNumber();
            }
        }

        // The city comes from city for every code except Vietnam, which uses vietnamCity's node
        // name. ", " is added only when a street part is already present, so with no street or
        // number the result is just the city, e.g. "Berlin".
        if (includeCity) {
            if (!countrycode.equals(Country.COUNTRYCODE_VN) && getCity() != null) {
                if (addressString.length() > 0)
                    addressString = addressString + ", ";
                addressString += getCity();
            }
            else if (countrycode.equals(Country.COUNTRYCODE_VN) && getVietnamCity() != null) {
                if (addressString.length() > 0)
                    addressString = addressString + ", ";
                addressString += getVietnamCity().getNodeName();
            }
        }

        return addressString;
    }
}
