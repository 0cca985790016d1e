/*
 * Plain holder for one position's coordinates, altitude and accuracy.
 */
package kr.re.etri.hywai.sensor;

public class GeoLocation {
    public double latitude;
    public double longitude;
    public double altitude;
    public double accuracy;
}
