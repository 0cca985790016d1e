package kr.re.etri.hywai.sensor;

/**
 * 
 * Humidity <br>
 * 
 * Humidity sensor specific Conversion Data<br>
 */
public class Humidity {
    public double humidity;
}
