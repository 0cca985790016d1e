package kr.re.etri.hywai.sensor;

/**
 * 
 * LightLevel <br>
 * 
 * light sensor specific Conversion Data<br>
 */
public class LightLevel {
    public float lux;
}
