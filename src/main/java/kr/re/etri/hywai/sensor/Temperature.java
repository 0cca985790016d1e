package kr.re.etri.hywai.sensor;

/**
 * 
 * Temperature <br>
 * 
 * temperature sensor specific Conversion Data<br>
 */
public class Temperature {
    public double celsius;
}
