package kr.re.etri.hywai.sysinfo;

import java.util.ArrayList;

/**
 * 
 * SysInfoManager <br>
 * 
 * device information system에 접근하기 위한 Interface<br>
 */
public interface SysInfoManager {
	public ArrayList<Aspect> getAllAspects();
	public ArrayList<Component> getComponents(String aspectName) throws Exception;
	public void watchAspect(WatchAspectFilter filter) throws Exception;
	public void clearWatch(String watchID) throws Exception;
	
}
