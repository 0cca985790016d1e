package kr.re.etri.hywai.sensor;

/**
 * 
 * Proximity <br>
 * 
 * proximity sensor specific Conversion Data<br>
 */
public class Proximity {

    public float distance;

    public float min;

    public float max;
    
}
