/*
 * Location record whose coordinates start at 701.0, so a new instance is invalid until both are
 * set to 700 or below; equals compares coordinates, name, address and city.
 */
package org.brivirel.webviewapp.component.map.model;

import java.util.Objects;

public class LocationInfo {

    public double latitude = 701.0;
    public double longitude = 701.0;
    public String name = "";
    public String address = "";
    public String city;

    // Coordinates above 700 mark an unset location
    public boolean isValid() {
        boolean flag = false;

        // One coordinate above 700 is enough: latitude 30 with longitude 701 returns false.
        if (latitude > 700.0) {
            flag = true;
        } else if (longitude > 700.0) {
            flag = true;
        }

        return !flag;
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = false;
        // Null or any other type leaves result false; name and address are compared by calling
        // equals on the argument's fields, so those must be non-null, while city uses
        // Objects.equals, where two nulls match.
        if (obj instanceof LocationInfo) {
            LocationInfo locationInfo = (LocationInfo) obj;
            // Comparing bits makes NaN equal to NaN and 0.0 different from -0.0.
            if (Double.doubleToLongBits(locationInfo.latitude)
                    != Double.doubleToLongBits(this.latitude)) {
                return false;
            } else if (Double.doubleToLongBits(locationInfo.longitude)
                    != Double.doubleToLongBits(this.longitude)) {
                return false;
            } else if (!locationInfo.name.equals(this.name)) {
                return false;
            } else if (!locationInfo.address.equals(this.address)) {
                return false;
            } else if (!Objects.equals(locationInfo.city, this.city)) {
                return false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "LocationInfo{"
                + "latitude="
                + latitude
                + ", longitude="
                + longitude
                + ", name='"
                + name
                + '\''
                + ", address='"
                + address
                + '\''
                + ", city='"
                + city
                + '\''
                + '}';
    }
}
