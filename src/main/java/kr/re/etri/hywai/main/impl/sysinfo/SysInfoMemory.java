package kr.re.etri.hywai.main.impl.sysinfo;

import android.util.Log;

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

/**
 * This class collects various informations about memory of the device.
 */
public class SysInfoMemory
{

	private static final String TAG = SysInfoMemory.class.getSimpleName();

	/**
	 * These are static, so they are shared by every instance and every watch timer. readMemoryInfo
	 * and the timers both write them. Values are in kB, as in /proc/meminfo.
	 */
	private static int primaryMemoryUsage = 0;
	private static long primaryMemoryFree = 0;
	private static long primaryMemoryTotal = 0;

	/**
	 * Maps a watch ID to its own Timer, which means one background thread per active watch.
	 */
	HashMap<String, Timer> monitors;

	/**
	 * SysInfoMemory constructor.
	 */
	public SysInfoMemory()
	{

		// Initialize watch timer map
		monitors = new HashMap<String, Timer>();
	}

	/**
	 * Get memory usage informations.
	 * 
	 * @return A list with the primary memory component and its requested properties.
	 */
	public ArrayList<Component> readMemoryInfo(String aspect, String componentID,
			ArrayList<String> propertyNames) throws Exception
	{
		ArrayList<Component> components = new ArrayList<Component>(1);
		Component component = new Component();
		component.id = "primary";
		component.name = aspect;
		component.properties = new ArrayList<Property>(propertyNames.size());

		// Get memory information
		String memInfo = SysInfoManagerImpl.readSystemInfo(new String[] {
				"/system/bin/cat", "/proc/meminfo" });
		String total = "";
		String free = "";
		// If the file repeats a key, the last matching line wins.
		String[] lines = memInfo.trim().split("\n");
		for (String line : lines)
		{
			if (line.startsWith("MemTotal"))
			{
				total = line;
			}
			else if (line.startsWith("MemFree"))
			{
				free = line;
			}
		}

		// Make sure we didn't fall off the end of the file
		if (total == null || total.equals(""))
		{
			throw new Exception("failed:total memory is invalid.");
		}
		else if (free == null || free.equals(""))
		{
			throw new Exception("failed:free memory is invalid.");
		}

		// Extracting numeric data (line is similar to "MemFree: 7384 kB")
		long totalSize = Long.parseLong(total.trim().split("[ ]+")[1]);
		long freeSize = Long.parseLong(free.trim().split("[ ]+")[1]);
		// The percentage is truncated. For example, a total of 2,048,000 and free of 512,000 give
		// 75. A MemTotal of 0 throws ArithmeticException.
		int usage = (int) (((totalSize - freeSize) * 100) / totalSize);

		// Update the monitor
		if (primaryMemoryTotal != totalSize)
		{
			primaryMemoryTotal = totalSize;
		}
		if (primaryMemoryFree != freeSize)
		{
			primaryMemoryFree = freeSize;
		}
		if (primaryMemoryUsage != usage)
		{
			primaryMemoryUsage = usage;
		}

		for (String propertyName : propertyNames)
		{
			Property property = new Property();
			property.name = propertyName;
			if (propertyName.equalsIgnoreCase("total"))
			{
				// false because the values are in kB, so 2,048,000 is shown as "1GiB".
				property.value = SysInfoManagerImpl.formatSize(totalSize, false);
			}
			else if (propertyName.equalsIgnoreCase("free"))
			{
				property.value = SysInfoManagerImpl.formatSize(freeSize, false);
			}
			else if (propertyName.equalsIgnoreCase("usage"))
			{
				property.value = String.valueOf(usage);
			}
			else
			{
				// Unknown names still produce a property, so the output has one entry per
				// requested name.
				property.value = "not supported.";
			}

			component.properties.add(property);
		}

		components.add(component);

		return components;
	}

	/**
	 * Measure the current memory status.
	 */
	private void watchCurrentStatus()
	{

		// Get memory information
		String memInfo;
		try
		{
			// On failure the static values keep the previous reading, and watchers report it
			// again.
			memInfo = SysInfoManagerImpl.readSystemInfo(new String[] {
					"/system/bin/cat", "/proc/meminfo" });
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			return;
		}
		
		String total = "";
		String free = "";
		String[] lines = memInfo.trim().split("\n");
		for (String line : lines)
		{
			if (line.startsWith("MemTotal"))
			{
				total = line;
			}
			else if (line.startsWith("MemFree"))
			{
				free = line;
			}
		}

		// Make sure we didn't fall off the end of the file
		if (total == null || total.equals(""))
		{
			Log.e(TAG, "failed:total memory is invalid.");
			return;
		}
		else if (free == null || free.equals(""))
		{
			Log.e(TAG, "failed:free memory is invalid.");
			return;
		}

		// Extracting numeric data (line is similar to "MemFree: 7384 kB")
		long totalSize = Long.parseLong(total.trim().split("[ ]+")[1]);
		long freeSize = Long.parseLong(free.trim().split("[ ]+")[1]);
		int usage = (int) (((totalSize - freeSize) * 100) / totalSize);

		if (primaryMemoryTotal != totalSize)
		{
			primaryMemoryTotal = totalSize;
		}
		if (primaryMemoryFree != freeSize)
		{
			primaryMemoryFree = freeSize;
		}
		if (primaryMemoryUsage != usage)
		{
			primaryMemoryUsage = usage;
		}
	}

	/**
	 * Start watching the system memory aspect.
	 * 
	 * @param watchAspectFilter The watch request with its id, interval and property names.
	 */
	public void watchMemoryInfo(WatchAspectFilter watchAspectFilter)
	{

		// Initialie a timer
		Timer timer = new Timer();

		// Start to measure it's values
		WatchMemoryProperty watchMemoryProperty = new WatchMemoryProperty(watchAspectFilter);

		// The first run is after 3000 ms, then every interval ms at a fixed rate. Timer rejects an
		// interval of zero or less.
		timer.scheduleAtFixedRate(watchMemoryProperty,
				3000L, watchAspectFilter.interval);

		// Duplicate IDs are not checked here. SysInfoManagerImpl rejects them before calling.
		monitors.put(watchAspectFilter.watchID, timer);
	}

	/**
	 * Clear watch operation of the given watch id.
	 * 
	 * @param watchID The id value of watch operation.
	 */
	public void clearWatchMemory(String watchID)
	{

		if (monitors.containsKey(watchID))
		{
			Timer timer = monitors.get(watchID);
			// cancel stops future runs. A run already in progress still completes.
			timer.cancel();

			monitors.remove(watchID);
		}
	}

	/**
	 * It is used to track the system memory.
	 * 
	 */
	private class WatchMemoryProperty extends TimerTask
	{
		WatchAspectFilter filter;

		/**
		 * WatchMemoryProperty constructor.
		 */
		public WatchMemoryProperty(WatchAspectFilter filter)
		{
			this.filter = filter;
		}

		public void run()
		{

			// Measure the current status
			watchCurrentStatus();

			// Convert to JSONArray
			JSONArray jProperties = new JSONArray();
			try
			{

				JSONObject jUsage = null;
				JSONObject jFree = null;
				JSONObject jTotal = null;

				// Repeated names collapse to one entry. Output order is always usage, free, total,
				// whatever the request order. Values are raw kB numbers, not formatted as in
				// readMemoryInfo.
				for (String propertyName : filter.propertyNames)
				{
					// Memory usage
					if (propertyName.equalsIgnoreCase("usage"))
					{
						int usage = primaryMemoryUsage;
						jUsage = new JSONObject();
						jUsage.put("usage", usage);
					}
					else if (propertyName
							.equalsIgnoreCase("free"))
					{
						// Memory Info
						long free = primaryMemoryFree;
						jFree = new JSONObject();
						jFree.put("free", free);
					}
					else if (propertyName
							.equalsIgnoreCase("total"))
					{
						long total = primaryMemoryTotal;
						jTotal = new JSONObject();
						jTotal.put("total", total);
					}

				}

				if (jUsage != null)
				{
					jProperties.put(jUsage);
				}

				if (jFree != null)
				{
					jProperties.put(jFree);
				}

				if (jTotal != null)
				{
					jProperties.put(jTotal);
				}

			}
			catch (JSONException e)
			{
				Log.e(TAG, e.getMessage());
			}

			// This is sent on every tick, even if nothing changed, and even after a JSON error,
			// carrying whatever was collected. It is "[]" when no name matches.
			filter.onPropertyChanged(jProperties.toString());
		}
	}

}
