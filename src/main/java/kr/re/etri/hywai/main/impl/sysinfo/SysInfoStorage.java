/*
 * Reports size, free space and percent used for the device's data partition ("primary") and, when
 * mounted, for external storage ("secondary"), either once on request or on a repeating timer for
 * watchers. readStorageInfo, and each timer tick through watchCurrentStatus, measure both volumes
 * with readStorageDetailInfo and write every sample into static fields shared by all instances.
 * Each timer task refreshes those fields first and then reports from them as a JSON array. Each
 * watch owns one Timer, kept in monitors under its watch ID until clearWatchStorage cancels it.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoStorage {
	
	private static final String TAG = SysInfoStorage.class.getSimpleName();
	
	/**
	 * Latest primary sample, static so every instance and every watch sees the same values; usage
	 * is a whole percent of space used.
	 */
	private static int primaryStorageUsage = 0;
	private static long primaryStorageTotal = 0;
	private static long primaryStorageFree = 0;
	
	/**
	 * Latest secondary sample; these keep their last values, or zero, while external storage is
	 * not mounted.
	 */
	private static int secondaryStorageUsage = 0;
	private static long secondaryStorageTotal = 0;
	private static long secondaryStorageFree = 0;
	
	/**
	 * Watch ID to the Timer running that watch; putting an ID that is already present replaces the
	 * entry without cancelling the earlier Timer.
	 */
	HashMap<String, Timer> monitors = new HashMap<String, Timer>();
	
	
	public SysInfoStorage() {
	}
	
	/**
	 * Builds one Component per selected volume, with one Property per requested name in request
	 * order, so duplicate names yield duplicate properties. Unknown names get "not supported.".
	 * Both volumes are always measured, and the static cache updated, before componentID is
	 * checked.
	 */
	public ArrayList<Component> readStorageInfo(String name, String componentID
			, ArrayList<String> propertyNames) throws Exception {
		ArrayList<Component> arrayComponent = new ArrayList<Component>();
		
		Component secondaryComp = null;
		// Only a mounted volume is read. Otherwise secondaryComp stays null and is left out below.
		boolean hasSecondaryStorage = hasExternalStorage();
		if (hasSecondaryStorage == true) {
			secondaryComp = new Component();
			secondaryComp.name = name;
			secondaryComp.id = "secondary";
			secondaryComp.properties = new ArrayList<Property>(propertyNames.size());
			
			long total = readStorageDetailInfo(false, false);
			long free = readStorageDetailInfo(false, true);
			
			// Integer division truncates the free percent, so usage rounds up: total 1000 and free
			// 333 give 100*333/1000 = 33, so usage = 67.
			int usage = 100 - (int) (100 * free / total);
			// Storing the sample here also updates what running watches will report.
			if (secondaryStorageTotal != total) {
				secondaryStorageTotal = total;
			}
			
			if (secondaryStorageFree != free) {
				secondaryStorageFree = free;
			}
			
			if (secondaryStorageUsage != usage) {
				secondaryStorageUsage = usage;
			}
			
			for (String propertyName : propertyNames) {
				Property property = new Property();
				property.name = propertyName;
				
				if (propertyName.equalsIgnoreCase("total")) {
					property.value = SysInfoManagerImpl.formatSize(total, true);
				} else if (propertyName.equalsIgnoreCase("free")) {
					property.value = SysInfoManagerImpl.formatSize(free, true);
				} else if (propertyName.equalsIgnoreCase("usage")) {
					property.value = String.valueOf(usage);
				} else {
					property.value = "not supported.";
				}
				
				secondaryComp.properties.add(property);	
			}
		}
		
		
		// The primary component is built whatever componentID says, because the data directory is
		// always present.
		Component primaryComp = new Component();
		primaryComp.id = "primary";
		primaryComp.name = name;
		primaryComp.properties = new ArrayList<Property>(propertyNames.size());
		
		long total = readStorageDetailInfo(true, false);
		long free = readStorageDetailInfo(true, true);
		
		int usage = 100 - (int) (100 * free / total);
		if (primaryStorageTotal != total) {
			primaryStorageTotal = total;
		}
		
		if (primaryStorageFree != free) {
			primaryStorageFree = free;
		}
		
		if (primaryStorageUsage != usage) {
			primaryStorageUsage = usage;
		}
		
		for (String propertyName : propertyNames) {
			Property property = new Property();
			property.name = propertyName;
			
			if(propertyName.equalsIgnoreCase("total")) {
				property.value = SysInfoManagerImpl.formatSize(total, true);
			} else if (propertyName.equalsIgnoreCase("free")) {
				property.value = SysInfoManagerImpl.formatSize(free, true);
			} else if (propertyName.equalsIgnoreCase("usage")) {
				property.value = String.valueOf(usage);
			} else {
				property.value = "not supported.";
			}
			
			primaryComp.properties.add(property);	
		}
		
		// A null or empty componentID returns primary first, then secondary when mounted;
		// otherwise the ID is matched without regard to case.
		if (componentID == null || componentID.equals("")) {
			arrayComponent.add(primaryComp);
			if (secondaryComp != null)
				arrayComponent.add(secondaryComp);
		} else {
			if (componentID.equalsIgnoreCase("primary") == true) {
				arrayComponent.add(primaryComp);
			} else if (componentID.equalsIgnoreCase("secondary") == true && secondaryComp != null) {
				arrayComponent.add(secondaryComp);
			} else {
				// Also reached when "secondary" is requested but external storage is not mounted.
				throw new Exception("failed:componentID is invalid.");
			}
		}
		
		return arrayComponent;
	}
	
	// isInternal: data directory, otherwise external storage; isFreeMemory: available bytes, otherwise total bytes
	private long readStorageDetailInfo(boolean isInternal, boolean isFreeMemory) {
		File path = null;
		if (isInternal == true) {
			path  = Environment.getDataDirectory();
		} else {
			path  = Environment.getExternalStorageDirectory();
		}
        // StatFs reads the file system that holds the chosen path.
        StatFs stat        = new StatFs(path.getPath());
        long   blockSize   = stat.getBlockSize();
        
        long block = 0;
        if (isFreeMemory == true) {
        	block = stat.getAvailableBlocks();
        } else {
        	block = stat.getBlockCount();
        }
        
        // The block count and block size are widened to long before multiplying: 1,000,000
        // available blocks of 4096 bytes give 4,096,000,000 bytes.
        return block*blockSize;
	}
	
	private boolean hasExternalStorage() {
		String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a volume mounted read-only (MEDIA_MOUNTED_READ_ONLY) is
        // treated as absent.
        if (state.equals(Environment.MEDIA_MOUNTED) == true) {
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * Refreshes the static cache for the timer tasks; the secondary fields are left unchanged when
	 * external storage is not mounted.
	 */
	private void watchCurrentStatus() {
		boolean hasSecondary = hasExternalStorage();
		
		
		long primaryTotal = readStorageDetailInfo(true, false);
		long primaryFree = readStorageDetailInfo(true, true);
		
		int usage = 100 - (int) (100 * primaryFree / primaryTotal);
		if (primaryStorageTotal != primaryTotal) {
			primaryStorageTotal = primaryTotal;
		}
		
		if (primaryStorageFree != primaryFree) {
			primaryStorageFree = primaryFree;
		}
		
		if (primaryStorageUsage != usage) {
			primaryStorageUsage = usage;
		}
		
		if (hasSecondary == true) {
			long secondaryTotal = readStorageDetailInfo(false, false);
			long secondaryFree = readStorageDetailInfo(false, true);
			
			int subUsage = 100 - (int) (100 * secondaryFree / secondaryTotal);
			if (secondaryStorageTotal != secondaryTotal) {
				secondaryStorageTotal = secondaryTotal;
			}
			
			if (secondaryStorageFree != secondaryFree) {
				secondaryStorageFree = secondaryFree;
			}
			
			if (secondaryStorageUsage != subUsage) {
				secondaryStorageUsage = subUsage;
			}
		}
	}
	
	public void watchStorageInfo(WatchAspectFilter watchAspectFilter) {
		Timer timer = new Timer();
		
		WatchStorageProperty task = new WatchStorageProperty(watchAspectFilter);
		// The first report comes 3 seconds after the call, then one every interval milliseconds at
		// a fixed rate, on the Timer's own thread.
		timer.scheduleAtFixedRate(task, 3000L, watchAspectFilter.interval);
		
		monitors.put(watchAspectFilter.watchID, timer);
	}

	
	/**
	 * An unknown watch ID is ignored.
	 */
	public void clearWatchStorage(String watchID) {
		if (monitors.containsKey(watchID)) {
			Timer timer = monitors.get(watchID);
			timer.cancel();
			
			monitors.remove(watchID);
		}
	}
	
	
	/**
	 * One task per watch; each tick re-measures and then pushes the requested values to the
	 * filter's callback.
	 */
	private class WatchStorageProperty extends TimerTask {
		
		WatchAspectFilter filter;
		
		public WatchStorageProperty(WatchAspectFilter filter) {
			this.filter = filter;
					
		}

		@Override
		public void run() {
			watchCurrentStatus();
			
			JSONArray jProperties = new JSONArray();
			
			JSONObject jUsage = null;
			JSONObject jFree = null;
			JSONObject jTotal = null;
			try {
				
				// A componentID other than "primary" or "secondary" adds nothing, so the callback
				// receives an empty array.
				if (filter.componentID.equalsIgnoreCase("primary")) {
					// Each key holds at most one object, so repeated names collapse, and unknown
					// names are skipped. Values are raw byte counts, not the formatted strings
					// readStorageInfo returns.
					for (String propertyName : filter.propertyNames) {
						if (propertyName.equalsIgnoreCase("usage")) {
							int usage = SysInfoStorage.primaryStorageUsage;
							jUsage = new JSONObject();
							jUsage.put("usage", usage);
						} else if (propertyName.equalsIgnoreCase("free")) {
							long free = SysInfoStorage.primaryStorageFree; 
							jFree = new JSONObject();
							jFree.put("free", free);
						} else if (propertyName.equalsIgnoreCase("total")) {
							long total = SysInfoStorage.primaryStorageTotal;
							jTotal = new JSONObject();
							jTotal.put("total", total);
						}
					}
					
				} else if (filter.componentID.equalsIgnoreCase("secondary")) {
					for (String propertyName : filter.propertyNames) {
						if (propertyName.equalsIgnoreCase("usage")) {
							int usage = SysInfoStorage.secondaryStorageUsage;
							jUsage = new JSONObject();
							jUsage.put("usage", usage);
						} else if (propertyName.equalsIgnoreCase("free")) {
							long free = SysInfoStorage.secondaryStorageFree; 
							jFree = new JSONObject();
							jFree.put("free", free);
						} else if (propertyName.equalsIgnoreCase("total")) {
							long total = SysInfoStorage.secondaryStorageTotal;
							jTotal = new JSONObject();
							jTotal.put("total", total);
						}
					}
				}
				
				// The output order is fixed as usage, free, total, whatever order the names were
				// requested in.
				if (jUsage != null) {
					jProperties.put(jUsage);
				}
				
				if (jFree != null) {
					jProperties.put(jFree);
				}
				
				if (jTotal != null) {
					jProperties.put(jTotal);
				}
				
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
			
			// Called on every tick, even when nothing matched.
			filter.onPropertyChanged(jProperties.toString());
		}
	}
	
}
