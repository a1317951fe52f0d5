package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.FruData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import ni.ipmilib.utils.IpmiSdr;

/**
 * Stand-in for the IPMI library and the BMC it talks to: a session to the simulated BMC described in
 * <bmc.dir>/<address>.properties (bmc.dir is stubs/bmc unless set), every call answered from that
 * description. Replies come through the handler on the caller's thread; a value the BMC lacks answers
 * an error.
 */
public class IpmiCommandExecutor
{
    private final Properties bmc;
    private final int privilegeLevel;

    public IpmiCommandExecutor(String address, String user, String password) throws PluginCommunicationException
    {
        try
        {
            bmc = load(address);
        }
        catch (IOException e)
        {
            throw new PluginCommunicationException("[" + address + "] no BMC answers: " + e.getMessage());
        }
        // Unlike IPMI, where the session's privilege level is set up with the BMC during login,
        // the level here is the number stored with the user in the description, and a wrong
        // password or a level of 0 refuses the login.
        privilegeLevel = privilegeLevel(bmc, user, password);
        if (privilegeLevel == 0)
        {
            throw new PluginCommunicationException("[" + address + "] login refused for user " + user);
        }
        if (bmc.stringPropertyNames().stream().anyMatch(key -> key.startsWith("cli.")))
        {
            BmcSshServer.serve(address);
        }
    }

    static Properties load(String address) throws IOException
    {
        Properties bmc = new Properties();
        try (Reader in = new FileReader(new File(System.getProperty("bmc.dir", "stubs/bmc"), address + ".properties")))
        {
            bmc.load(in);
        }
        return bmc;
    }

    /** A user is "user.<name>=<password> <privilege level>"; 0 when the login is refused. */
    static int privilegeLevel(Properties bmc, String user, String password)
    {
        String[] account = bmc.getProperty("user." + user, "").split(" ");
        return account.length == 2 && account[0].equals(password) ? Integer.parseInt(account[1]) : 0;
    }

    public String getProperty(String key, String defaultValue)
    {
        return bmc.getProperty(key, defaultValue);
    }

    public int getPrivilegeLevel()
    {
        return privilegeLevel;
    }

    /** "2.5" gives {2, 5}. */
    public byte[] getFirmwareVersion()
    {
        String[] parts = bmc.getProperty("firmware").split("\\.");
        return new byte[] { Byte.parseByte(parts[0]), Byte.parseByte(parts[1]) };
    }

    public int getManufacturerId()
    {
        return Integer.parseInt(bmc.getProperty("manufacturerId"));
    }

    public int getProductId()
    {
        return Integer.parseInt(bmc.getProperty("productId"));
    }

    private boolean has(NodeCapabilityType type)
    {
        return Arrays.asList(bmc.getProperty("capabilities", "").split(",")).contains(type.name());
    }

    public SensorConfig[] getSensorConfigList(String pluginName, String model, int manufacturerId, int productId)
    {
        return Arrays.stream(NodeCapabilityType.values()).filter(this::has).map(SensorConfig::new).toArray(SensorConfig[]::new);
    }

    public boolean isSensorExisting(NodeCapabilityType type, SensorConfig[] configList)
    {
        return Arrays.stream(configList).anyMatch(config -> config.capability == type);
    }

    public boolean isSensorExisting(NodeCapabilityType type)
    {
        return has(type);
    }

    public boolean initTempHealthMonitor()
    {
        return has(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR);
    }

    public boolean initFanFailureMonitor()
    {
        return has(NodeCapabilityType.FAN_SPEED_MONITORING);
    }

    public boolean initComponentHealthMonitor(String model)
    {
        return has(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
    }

    public void getNodeCapabilities(NodeCommEventHandler handler)
    {
        NodeCapabilities capabilities = new NodeCapabilities();
        for (NodeCapabilityType type : new NodeCapabilityType[] { NodeCapabilityType.OUTLET_THERMAL, NodeCapabilityType.AIRFLOW })
        {
            if (has(type))
            {
                capabilities.addCapability(type);
            }
        }
        handler.handleEvent(capabilities, null);
    }

    /** The power reading in watts; "power=no response" is a BMC that stops answering. */
    public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler handler)
    {
        if ("no response".equals(bmc.getProperty("power")))
        {
            handler.handleEvent(null, new PluginCommunicationException("the BMC did not answer the power reading"));
            return;
        }
        answer(type == NodeCapabilityType.INSTANT_POWER ? "power" : type.name(), handler);
    }

    private void answer(String key, NodeCommEventHandler handler)
    {
        String value = bmc.getProperty(key);
        if (value == null)
        {
            handler.handleEvent(null, new UnsupportedOperationException("the BMC does not report " + key));
            return;
        }
        handler.handleEvent(value, null);
    }

    public void getMacAddress(NodeCommEventHandler handler)
    {
        answer("mac", handler);
    }

    public void getDeviceModel(NodeCommEventHandler handler)
    {
        answer("model", handler);
    }

    public void getSystemGuid(NodeCommEventHandler handler)
    {
        answer("guid", handler);
    }

    public void getFruProductAssetTag(NodeCommEventHandler handler)
    {
        answer("assetTag", handler);
    }

    public void getProductSerialNumber(NodeCommEventHandler handler)
    {
        answer("serial", handler);
    }

    /** A FRU is "fru.<device id>=<device string>,<manufacturer>"; each has a FRU locator record (type 17). */
    public HashSet<IpmiSdr> getSdrHashSet()
    {
        HashSet<IpmiSdr> sdrs = new HashSet<>();
        for (String key : bmc.stringPropertyNames())
        {
            if (key.startsWith("fru."))
            {
                sdrs.add(new IpmiSdr(17, bmc.getProperty(key).split(",")[0], Byte.parseByte(key.substring(4))));
            }
        }
        return sdrs;
    }

    public void getFruData(byte fruDeviceId, NodeCommEventHandler handler)
    {
        String fru = bmc.getProperty("fru." + fruDeviceId);
        if (fru == null)
        {
            handler.handleEvent(null, new UnsupportedOperationException("the BMC has no FRU " + fruDeviceId));
            return;
        }
        handler.handleEvent(new FruData(fru.split(",")[1]), null);
    }
}
