package com.ralsanor.Pojo;

/**
 * One city of the profile city list (filled by CitiesSAXXMLHandler).
 */
public class DistributorCities {

    private String CityID;
    private String CityName;

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    /** The spinner label (ArrayAdapter shows toString). */
    @Override
    public String toString() {
        return CityName;
    }
}
