package kr.re.etri.hywai.sensor;

/**
 * 
 * Acceleration <br>
 * 
 * Acceleromater specific Conversion Data<br>
 */
public class Acceleration {
    public float x;

    public float y;

    public float z;
}
