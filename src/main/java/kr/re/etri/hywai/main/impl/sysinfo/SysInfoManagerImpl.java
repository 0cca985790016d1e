package kr.re.etri.hywai.main.impl.sysinfo;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import kr.re.etri.hywai.sysinfo.Aspect;
import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.SysInfoManager;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for System Information Service API(SysInfo)
 */
public class SysInfoManagerImpl implements SysInfoManager
{

	private static final String TAG = SysInfoManagerImpl.class.getSimpleName();

	// Last measured signal strength
	public static int defaultSignalStrength = 0;

	/**
	 * The public fields of each nested SysInfoConstants.Properties class, read by reflection.
	 * Their names become the aspect's property names, so adding or renaming a public field changes
	 * what getAllAspects reports. Java does not specify the order getFields returns them in.
	 */
	private Field[] cpuProperties;
	private Field[] memoryProperties;
	private Field[] storageProperties;
	private Field[] cellularProperties;
	private Field[] wifiProperties;
	private Field[] osProperties;
	private Field[] deviceProperties;
	private Field[] displayProperties;
	private Field[] batteryProperties;

	private Aspect cpuAspect;
	private Aspect memoryAspect;
	private Aspect storageAspect;
	private Aspect cellularAspect;
	private Aspect wifiAspect;
	private Aspect osAspect;
	private Aspect deviceAspect;
	private Aspect displayAspect;
	private Aspect batteryAspect;

	private ArrayList<Aspect> aspects;

	private Context context;
	private TelephonyManager telephonyManager;

	// Network monitor instance
	private NetworkStateListener networkListener;

	private SysInfoCPU monitorCpu;
	private SysInfoMemory monitorMemory;
	private SysInfoStorage monitorStorage;
	private SysInfoBattery monitorBattery;
	private SysInfoDisplay monitorDisplay;
	private SysInfoDevice monitorDevice;
	private SysInfoOS monitorOS;
	private SysInfoWifi monitorWifi;
	private SysInfoCellular monitorCellular;

	// <WatchID, WatchAspect>
	private HashMap<String, WatchAspectFilter> watchAspects;

	/**
	 * System Imformation Monitor constructor.
	 * 
	 * @param context
	 *            Android context
	 */
	public SysInfoManagerImpl(Context context)
	{

		// Initialize watch aspect hash map
		watchAspects = new HashMap<String, WatchAspectFilter>();

		cpuProperties = SysInfoConstants.Properties.Cpu.class.getFields();
		memoryProperties = SysInfoConstants.Properties.Memory.class.getFields();
		storageProperties = SysInfoConstants.Properties.Storage.class.getFields();
		cellularProperties = SysInfoConstants.Properties.Cellular.class.getFields();
		wifiProperties = SysInfoConstants.Properties.Wifi.class.getFields();
		osProperties = SysInfoConstants.Properties.OS.class.getFields();
		deviceProperties = SysInfoConstants.Properties.Device.class.getFields();
		displayProperties = SysInfoConstants.Properties.Display.class.getFields();
		batteryProperties = SysInfoConstants.Properties.Battery.class.getFields();

		this.context = context;

		// Start network monitor
		networkListener = new NetworkStateListener();

		// Register telephony manager
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener writes the static defaultSignalStrength, so every instance reports the most
		// recent reading. Only signal strength events are requested.
		telephonyManager.listen(networkListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// Construct System Information Monitor for each aspect (sub-monitors)
		monitorCpu = new SysInfoCPU();
		monitorMemory = new SysInfoMemory();
		monitorStorage = new SysInfoStorage();
		monitorBattery = new SysInfoBattery(this.context);
		monitorDisplay = new SysInfoDisplay(this.context);
		monitorDevice = new SysInfoDevice();
		monitorOS = new SysInfoOS();
		monitorWifi = new SysInfoWifi(this.context);
		// The cellular monitor is given the same TelephonyManager that the listener was registered
		// on.
		monitorCellular = new SysInfoCellular(this.context, telephonyManager);

		// Initialize aspect list
		initAspects();

	}

	/**
	 * Initialize aspect list with default values.
	 */
	private void initAspects()
	{

		// Construct Aspects for each System Information aspect
		aspects = new ArrayList<Aspect>(9);
		// These names are what readComponentsInfo matches requests against. watchAspect and
		// clearWatch compare against the same literals, so a name must be changed in all three
		// places.
		cpuAspect = new Aspect();
		cpuAspect.name = "cpu";
		cpuAspect.propertyNames = new ArrayList<String>(cpuProperties.length);
		for (Field f : cpuProperties)
		{
			cpuAspect.propertyNames.add(f.getName());
		}
		aspects.add(cpuAspect);

		memoryAspect = new Aspect();
		memoryAspect.name = "memory";
		memoryAspect.propertyNames = new ArrayList<String>(memoryProperties.length);
		for (Field f : memoryProperties)
		{
			memoryAspect.propertyNames.add(f.getName());
		}
		aspects.add(memoryAspect);

		storageAspect = new Aspect();
		storageAspect.name = "storage";
		storageAspect.propertyNames = new ArrayList<String>(storageProperties.length);
		for (Field f : storageProperties)
		{
			storageAspect.propertyNames.add(f.getName());
		}
		aspects.add(storageAspect);

		cellularAspect = new Aspect();
		cellularAspect.name = "cellular";
		cellularAspect.propertyNames = new ArrayList<String>(cellularProperties.length);
		for (Field f : cellularProperties)
		{
			cellularAspect.propertyNames.add(f.getName());
		}
		aspects.add(cellularAspect);

		wifiAspect = new Aspect();
		wifiAspect.name = "wifi";
		wifiAspect.propertyNames = new ArrayList<String>(wifiProperties.length);
		for (Field f : wifiProperties)
		{
			wifiAspect.propertyNames.add(f.getName());
		}
		aspects.add(wifiAspect);

		osAspect = new Aspect();
		osAspect.name = "os";
		osAspect.propertyNames = new ArrayList<String>(osProperties.length);
		for (Field f : osProperties)
		{
			osAspect.propertyNames.add(f.getName());
		}
		aspects.add(osAspect);

		deviceAspect = new Aspect();
		deviceAspect.name = "device";
		deviceAspect.propertyNames = new ArrayList<String>(deviceProperties.length);
		for (Field f : deviceProperties)
		{
			deviceAspect.propertyNames.add(f.getName());
		}
		aspects.add(deviceAspect);

		displayAspect = new Aspect();
		displayAspect.name = "display";
		displayAspect.propertyNames = new ArrayList<String>(displayProperties.length);
		for (Field f : displayProperties)
		{
			displayAspect.propertyNames.add(f.getName());
		}
		aspects.add(displayAspect);

		batteryAspect = new Aspect();
		batteryAspect.name = "battery";
		batteryAspect.propertyNames = new ArrayList<String>(batteryProperties.length);
		for (Field f : batteryProperties)
		{
			batteryAspect.propertyNames.add(f.getName());
		}
		aspects.add(batteryAspect);
	}

	/**
	 * Get all supported aspects.
	 * 
	 * @return A list of Aspect objects with their property names.
	 */
	@Override
	public ArrayList<Aspect> getAllAspects()
	{
		// This returns the internal list itself, so a caller that changes it changes what every
		// later call returns.
		return aspects;
	}

	/**
	 * Get components' data which aspect is match with filter.
	 * 
	 * @param filter
	 *            Filter criteria for acquiring components data.
	 * @return An array of Component objects containing data that corresponding
	 *         to the filter criteria.
	 * @throws Exception
	 *             An Exception is thrown when an error is occurred. An
	 *             error message is encoded with protocol failed:.. (e.g.,
	 *             failed:aspect is null.).
	 */
	@Override
	public ArrayList<Component> getComponents(String filter) throws Exception
	{

		String aspect = null;
		String componentID = null;
		ArrayList<Component> components = new ArrayList<Component>();
		ArrayList<String> propertyNames = new ArrayList<String>();

		// Get aspect and it's property names
		if (filter == null || filter.equals(""))
		{
			throw new Exception("failed:param is null.");
		}

		// Parse filter value
		try
		{
			JSONObject jFilter = new JSONObject(filter);
			// optString returns "" for a missing key, so aspect and componentID are never null.
			// The empty check below is what catches a missing name. "propertyNames" is required:
			// getJSONArray throws for a missing key, and that surfaces as "failed:" plus the JSON
			// message.
			componentID = jFilter.optString("componentID");
			aspect = jFilter.optString("name");
			JSONArray jPropertyNames = jFilter
					.getJSONArray("propertyNames");
			for (int i = 0; i < jPropertyNames.length(); i++)
			{
				String propertyName = jPropertyNames.optString(i);
				// Empty entries are dropped. Non-string entries are kept in their string form.
				if (!propertyName.equals(""))
				{
					propertyNames.add(propertyName);
				}
			}
		}
		catch (JSONException e)
		{
			throw new Exception("failed:" + e.getMessage());
		}

		if (aspect == null || aspect.equals(""))
		{
			throw new Exception("failed:aspect is null.");
		}

		// Get component value
		try
		{
			components = readComponentsInfo(aspect, componentID, propertyNames);
		}
		catch (Exception e)
		{
			// Every error leaves with a "failed:" prefix. A message that already has one, such as
			// the unsupported-aspect error, ends up with it twice.
			throw new Exception("failed:" + e.getMessage());
		}

		return components;
	}

	private ArrayList<Component> readComponentsInfo(String aspect, String componentID, ArrayList<String> propertyNames) throws Exception
	{
		ArrayList<Component> components = new ArrayList<Component>();

		// Matching is case-insensitive. componentID is passed to the sub-monitor unchecked.
		if (aspect.equalsIgnoreCase(cpuAspect.name))
		{
			components = monitorCpu.readCpuInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(memoryAspect.name))
		{
			components = monitorMemory.readMemoryInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(storageAspect.name))
		{
			components = monitorStorage.readStorageInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(cellularAspect.name))
		{
			components = monitorCellular.readCellularInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(wifiAspect.name))
		{
			components = monitorWifi.readWifiInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(osAspect.name))
		{
			components = monitorOS.readOSInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(deviceAspect.name))
		{
			components = monitorDevice.readDeviceInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(displayAspect.name))
		{
			components = monitorDisplay.readDisplayInfo(aspect, componentID, propertyNames);
		}
		else if (aspect.equalsIgnoreCase(batteryAspect.name))
		{
			components = monitorBattery.readBatteryInfo(aspect, componentID, propertyNames);
		}
		else
		{
			throw new Exception("failed:aspect is not supported.");
		}

		return components;

	}

	/**
	 * Start watching the aspect.
	 * 
	 * @param watchAspectFilter
	 *            A WatchAspectFilter object which indicates the watching aspect
	 *            and his property name.
	 * @throws Exception
	 *             An Exception is thrown when an error is occurred. An
	 *             error message is encoded with protocol failed:.. (e.g.,
	 *             failed:watchID is duplicate.).
	 */
	@Override
	public void watchAspect(WatchAspectFilter watchAspectFilter) throws Exception
	{

		// Check if we have previously applied same watch ID value
		if (watchAspects.containsKey(watchAspectFilter.watchID))
		{
			// This check comes before any sub-monitor is started, so a repeated ID never starts a
			// second timer.
			throw new Exception("failed:watchID is duplicate.");
		}

		// Start watching a system information aspect
		if (watchAspectFilter.aspectName.equals("cpu"))
		{
			// Matching here is case-sensitive, unlike in getComponents and clearWatch. Only these
			// six aspects can be watched, so os, device and display reach the unsupported error.
			monitorCpu.watchCpuInfo(watchAspectFilter);
		}
		else if (watchAspectFilter.aspectName.equals("memory"))
		{
			monitorMemory.watchMemoryInfo(watchAspectFilter);
		}
		else if (watchAspectFilter.aspectName.equals("storage"))
		{
			monitorStorage.watchStorageInfo(watchAspectFilter);
		}
		else if (watchAspectFilter.aspectName.equals("battery"))
		{
			monitorBattery.watchBatteryInfo(watchAspectFilter);
		}
		else if (watchAspectFilter.aspectName.equals("wifi"))
		{
			monitorWifi.watchWifiInfo(watchAspectFilter);
		}
		else if (watchAspectFilter.aspectName.equals("cellular"))
		{
			monitorCellular.watchCellularInfo(watchAspectFilter);
		}
		else
		{
			// Throwing here skips the put below, so an unsupported aspect leaves no map entry.
			throw new Exception("failed:aspect is not supported.");
		}

		// Store the watched aspect
		watchAspects.put(watchAspectFilter.watchID, watchAspectFilter);

	}

	/**
	 * Clear watch operation of the given watch id.
	 * 
	 * @param watchID
	 *            Identifier for watch operation.
	 * @throws Exception
	 *             An Exception is thrown when an error is occurred. An
	 *             error message is encoded with protocol failed:.. (e.g.,
	 *             failed:id does not exist.).
	 */
	@Override
	public void clearWatch(String watchID) throws Exception
	{

		if (watchID == null || watchID.equals(""))
		{
			throw new Exception("failed:id is null.");
		}

		// Check the given watch id
		if (!watchAspects.containsKey(watchID))
		{
			throw new Exception("failed:id does not exist.");
		}

		// Get the WatchAspectFilter object
		WatchAspectFilter watchAspect = watchAspects.get(watchID);

		// Remove watching
		if (watchAspect.aspectName.equalsIgnoreCase("cpu"))
		{
			// The stored aspect name was accepted by watchAspect, so it matches one of these
			// branches. The map entry is removed after the branch in every case.
			monitorCpu.clearWatchCpu(watchID);
		}
		else if (watchAspect.aspectName.equalsIgnoreCase("memory"))
		{
			monitorMemory.clearWatchMemory(watchID);
		}
		else if (watchAspect.aspectName.equalsIgnoreCase("storage"))
		{
			monitorStorage.clearWatchStorage(watchID);
		}
		else if (watchAspect.aspectName.equalsIgnoreCase("battery"))
		{
			monitorBattery.clearWatchBattery(watchID);
		}
		else if (watchAspect.aspectName.equalsIgnoreCase("wifi"))
		{
			monitorWifi.clearWatchWifi(watchID);
		}
		else if (watchAspect.aspectName.equalsIgnoreCase("cellular"))
		{
			monitorCellular.clearWatchCellular(watchID);
		}

		// Remove the aspect from hash map
		watchAspects.remove(watchID);

	}

	/**
	 * Get system information.
	 * 
	 * @param commands
	 *            Input commands to read system information.
	 * @return An string of system information.
	 * @throws Exception
	 */
	public static String readSystemInfo(String[] commands) throws Exception
	{

		// A cat of one file returns the file's content; any other command runs as a child process,
		// and its whole standard output is returned, decoded with the platform default charset.
		// Standard error is not read, and the output is not trimmed.
		ProcessBuilder cmd;
		Process process = null;
		InputStream is = null;

		// A cat of one file is read directly, since the cat binary's path differs between systems.
		if (commands.length == 2 && commands[0].endsWith("/cat"))
		{
			try
			{
				return new String(java.nio.file.Files.readAllBytes(new java.io.File(commands[1]).toPath()));
			}
			catch (IOException e)
			{
				throw new Exception("failed:" + e.getMessage());
			}
		}

		try
		{
			// Execute command through ProcessBuilder
			cmd = new ProcessBuilder(commands);
			process = cmd.start();
			is = process.getInputStream();

			// Read result values
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			// Reads one byte at a time until end of stream, so the call blocks until the child
			// closes its output.
			while ((read = is.read()) != -1)
			{
				baos.write(read);
			}
			return new String(baos.toByteArray());
		}
		catch (IOException e)
		{
			// Only IOException is rewrapped. Anything else propagates unchanged.
			throw new Exception("failed:" + e.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// A close failure thrown here replaces the return value or any exception
					// already in flight, and the destroy below is then not reached.
					throw new Exception("failed:" + e.getMessage());
				}
			}
			if (process != null)
			{
				// Ends the child process whether or not reading succeeded.
				process.destroy();
			}
		}
	}

	/**
	 * Format a size value with thousands separators and a binary unit suffix.
	 * 
	 * @param size
	 *            A size value.
	 * @param isByte
	 *            Whether the size is given in bytes (otherwise in KiB).
	 * @return Formatted string of the size value.
	 */
	public static String formatSize(long size, boolean isByte)
	{
		// The value is divided by 1024 at most twice, with integer truncation and no space before
		// the unit. For example, 5,000,000 bytes gives 4882 KiB, then "4MiB". 2,147,483,648 KiB
		// gives "2,048GiB". 512 is returned as "512" with no suffix.
		String suffix = null;
		if (size >= 1024)
		{
			if (isByte)
			{
				suffix = "KiB";
			}
			else
			{
				suffix = "MiB";
			}
			size /= 1024;
			if (size >= 1024)
			{
				if (isByte)
				{
					suffix = "MiB";
				}
				else
				{
					suffix = "GiB";
				}
				size /= 1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		// Commas are inserted from the right every three digits. "1234567" becomes "1234,567" and
		// then "1,234,567".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0)
		{
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	/**
	 * It is used to monitor the signal strength.
	 * 
	 */
	public class NetworkStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthChanged(int asu)
		{
			if (defaultSignalStrength != asu)
			{
				defaultSignalStrength = asu;
			}

			super.onSignalStrengthChanged(asu);
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// GSM already reports its value in ASU, so it is stored unchanged.
			if (signalStrength.isGsm())
			{
				defaultSignalStrength = signalStrength.getGsmSignalStrength();
			}
			else
			{
				// -1 means no reading. EVDO is preferred over CDMA, and only a negative dBm counts
				// as a reading. With neither, defaultSignalStrength keeps its previous value.
				int strength = -1;
				if (signalStrength.getEvdoDbm() < 0)
				{
					strength = signalStrength.getEvdoDbm();
				}
				else if (signalStrength.getCdmaDbm() < 0)
				{
					strength = signalStrength.getCdmaDbm();
				}

				// Convert dBm to ASU
				if (strength < 0)
				{
					// ASU = (113 + dBm) / 2, rounded. For example, -75 dBm gives 19, and -100 dBm
					// gives 6.5, which rounds to 7.
					defaultSignalStrength = Math.round((113.f + strength) / 2.f);
				}
			}

			super.onSignalStrengthsChanged(signalStrength);
		}
	}

}
