/*
 * Contract for reading device sensors: each get method returns one reading as a plain value object
 * and may throw Exception. The watch methods register an object holding a WebView, an id and a
 * JavaScript callback name, and the clear methods take a watch ID string or reset the manager.
 */
package kr.re.etri.hywai.sensor;

/**
 * 
 * SensorManager<br>
 * 
 * 모바일 디바이스의 센서 데이터에 접근하기 위한 핵심인터페이스<br>
 */
public interface SensorManager {
    public AtmosphericPressure getAtmosphericPressure() throws Exception;

    public Acceleration getCurrentAcceleration() throws Exception;

    public GeoLocation getCurrentGeoLocation() throws Exception;
    
    public Orientation getCurrentOrientation() throws Exception;

    public Humidity getHumidity() throws Exception;

    public LightLevel getLightLevel() throws Exception;

    public MagneticField getMagneticField() throws Exception;

    public Proximity getProximity() throws Exception;

    public SoundLevel getSoundLevel() throws Exception;

    public Temperature getTemperature() throws Exception;

    /**
     * The watch object's webView must be set before changes arrive, since its change method
     * dereferences it.
     */
    public void watchAcceleration(WatchAcceleration watchFilter)
            throws Exception;
    
    public void watchOrientation(WatchOrientation watchFilter)
	        throws Exception;
    
    public void watchGeoLocation(WatchGeoLocation watchFilter)
    	       throws Exception;

    public void clearSensorManager();

    public void clearWatchAcceleration(String watchID);
    
    public void clearWatchOrientation(String watchID);
    
    public void clearWatchGeoLocation(String watchID);
    
}
