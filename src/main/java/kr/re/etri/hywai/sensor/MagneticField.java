package kr.re.etri.hywai.sensor;

/**
 * 
 * MagneticField <br>
 * 
 * magnetic field 센서 접근 데이터 객체<br>
 */
public class MagneticField {
    public float x;

    public float y;

    public float z;
}
