package dotslash.unified_demographics.models;

import java.io.Serializable;

/**
 * A suburb found by AddressBookApi.getPostalCodeForArea: the suburb, its area (the city) and its
 * street postal code.
 */
public class Suburb implements Serializable {
    public String suburb;
    public String area;
    public String streetCode;
}
