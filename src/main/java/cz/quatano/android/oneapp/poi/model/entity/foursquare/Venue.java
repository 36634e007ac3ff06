package cz.quatano.android.oneapp.poi.model.entity.foursquare;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * FourSquare venue as returned by venues/search (compact venue) and venues/{id} (complete venue,
 * which also carries the rating). Serializable, because AppMapPointModel parcels it with
 * writeSerializable. Venues sort by their distance from the position the search was made at.
 */
public class Venue implements Serializable, Comparable<Venue> {
    
    private String  id;
    private String  name;
    private Contact contact;
    private Location location;
    private String  url;
    /**
     * FourSquare rating from 0 to 10. Null when the venue has none or it was not loaded yet (the
     * search results never carry it).
     */
    private Double  rating;
    
    public Venue() {
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Never null, so callers can ask for the phone of a venue that has no contact.
     */
    public Contact getContact() {
        if (contact == null) {
            contact = new Contact();
        }
        return contact;
    }
    
    public void setContact(Contact contact) {
        this.contact = contact;
    }
    
    public Location getLocation() {
        return location;
    }
    
    public void setLocation(Location location) {
        this.location = location;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public Double getRating() {
        return rating;
    }
    
    public void setRating(Double rating) {
        this.rating = rating;
    }
    
    /**
     * Nearer venues first; venues without a distance go last.
     */
    @Override
    public int compareTo(@NonNull Venue other) {
        Integer distance = location != null ? location.getDistance() : null;
        Integer otherDistance = other.location != null ? other.location.getDistance() : null;
        if (distance == null || otherDistance == null) {
            return distance == null ? (otherDistance == null ? 0 : 1) : -1;
        }
        return Integer.compare(distance, otherDistance);
    }
    
    public static class Contact implements Serializable {
        private String phone;
        private String formattedPhone;
        
        public String getPhone() {
            return phone;
        }
        
        public void setPhone(String phone) {
            this.phone = phone;
        }
        
        public String getFormattedPhone() {
            return formattedPhone;
        }
        
        public void setFormattedPhone(String formattedPhone) {
            this.formattedPhone = formattedPhone;
        }
    }
    
    public static class Location implements Serializable {
        private String       address;
        private double       lat;
        private double       lng;
        /**
         * Metres from the position given to venues/search; null on other calls.
         */
        private Integer      distance;
        private List<String> formattedAddress;
        
        public String getAddress() {
            return address;
        }
        
        public void setAddress(String address) {
            this.address = address;
        }
        
        public double getLat() {
            return lat;
        }
        
        public void setLat(double lat) {
            this.lat = lat;
        }
        
        public double getLng() {
            return lng;
        }
        
        public void setLng(double lng) {
            this.lng = lng;
        }
        
        public Integer getDistance() {
            return distance;
        }
        
        public void setDistance(Integer distance) {
            this.distance = distance;
        }
        
        public List<String> getFormattedAddress() {
            return formattedAddress;
        }
        
        public void setFormattedAddress(List<String> formattedAddress) {
            this.formattedAddress = formattedAddress;
        }
    }
}
