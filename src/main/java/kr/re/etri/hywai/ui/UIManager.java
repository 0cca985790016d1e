package kr.re.etri.hywai.ui;

/**
 * 
 * UIManager <br>
 * device의 주변장치(진동, 벨, 라이트)를 제어할 수 있는 interface<br>
 */
public interface UIManager {
	public void startVibrate(String timePattern)  throws Exception;

	public void stopVibrate();

	public void startBeep(long duration) throws Exception;

	public void stopBeep();

	public void lightOn(long duration)  throws Exception;

	public void lightOff();
}
