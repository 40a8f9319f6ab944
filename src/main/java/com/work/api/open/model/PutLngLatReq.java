/*
 * A plain bean for one position report. It holds an identifier and a time as text, latitude and
 * longitude as doubles, integer distance, speed, direction, satellite count and accuracy status,
 * and a provider text. Each field has a getter and a setter, and nothing is checked or converted,
 * so callers supply units and formats. Unset ints stay 0 and unset strings stay null.
 */
package com.work.api.open.model;

import com.http.network.model.RequestWork;

/**
 * One position of the machine, sent with monitor.putLngLat and monitor.putHeart.
 */
public class PutLngLatReq extends RequestWork {
    private String imei;
    private String time;
    private double lat;
    private double lng;
    private int distance;
    private int speed;
    /**
     * Direction is a whole number here, so a float bearing has to be rounded or cast by the
     * caller.
     */
    private int direction;
    private int satellites;
    private int gpsAccuracyStatus;
    private String provider;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
        this.gpsAccuracyStatus = gpsAccuracyStatus;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
