package kr.re.etri.hywai.sensor;

/**
 * 
 * SoundLevel <br>
 * 
 * SoundLevel sensor specific Conversion Data<br>
 */
public class SoundLevel {
    public double decibel;
}
