package kr.re.etri.hywai.sensor;

/**
 * 
 * AtmosphericPressure <br>
 * 
 * pressure sensor specific Conversion Data<br>
 */
public class AtmosphericPressure {
    public float hPa;
}
