package kr.re.etri.hywai.bluetooth;

public interface HywaiBluetoothManager {

	public boolean isLeEnabled();

}
