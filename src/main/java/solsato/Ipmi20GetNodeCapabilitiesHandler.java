/*
 * Builds a node's capability set in two stages. start adds what can be judged locally (privilege
 * level, platform type or model, sensor configuration and monitor setup), then sets phase and
 * sends an asynchronous IPMI capabilities query with this handler as the callback. handleEvent
 * reads that reply for outlet thermal and airflow support, then issues an instant power
 * measurement whose outcome decides the power capability. The finished set, adjusted for CPU, disk
 * IO and inband settings, goes to externalEventHandler; if a step fails, the handler gets null and
 * the exception instead.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

/**
 * @class Ipmi20GetNodeCapabilitiesHandler IPMI20 get node capabilities handler
 *
 */
public class Ipmi20GetNodeCapabilitiesHandler extends Ipmi20HandleBase
{

    /**
     * Caller's object, updated in place across start and both callback phases and returned as the
     * final result.
     */
    NodeCapabilities nodeCaps;
    GetCapabilitiesPhase phase;

    /**
     * @constructor Ipmi20GetNodeCapabilitiesHandler
     * @param nceh callback interface use to return get node capabilities forward results
     * @param node ipmi 2.0 plugin instance
     * @param nodeCaps set of node capabilities that class will update
     */
    public Ipmi20GetNodeCapabilitiesHandler(NodeCommEventHandler nceh, SolsaToImpl node, NodeCapabilities nodeCaps)
    {
        super(nceh, node);
        this.nodeCaps = nodeCaps;
    }

    /**
     * @method start
     * start get node capabilities
     */
    @Override
    public int start()
    {
        // power capability (privilege level 4: administrator)
        if (!Ipmi20Config.userPrivilege && node.ipmi.getPrivilegeLevel() == 4)
        {
            // These are added only when Ipmi20Config.userPrivilege is false and the session runs
            // at privilege level 4.
            nodeCaps.addCapability(NodeCapabilityType.POWER_ON);
            nodeCaps.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
            nodeCaps.addCapability(NodeCapabilityType.HARD_POWER_OFF);
        }

        // monitoring capability
        nodeCaps.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
        
        // The model comparison trims the string and ignores case, so padded or differently
        // capitalized model strings still match.
        if(node.getType() == IpmiPlatformType.HP_SL_6000 || node.getType() == IpmiPlatformType.HP_SL_6500 ||
        		(node.getModel() != null && node.getModel().trim().equalsIgnoreCase("GIGABYTE - CNBH08-00")))
        {
        	nodeCaps.addCapability(NodeCapabilityType.INSTANT_POWER);
        	
        }

        // Any exception during sensor probing is only logged at trace level. Capabilities added
        // before it stay, and the IPMI query below still runs.
        try {
            // The sensor configuration is looked up by plugin ID, model, manufacturer ID and
            // product ID, then checked for a monitoring sensor.
            SensorConfig[] configList = node.ipmi.getSensorConfigList("com.intel.dcm.plugin.SolsaTo", node.getModel(), node.ipmi.getManufacturerId(), node.ipmi.getProductId());
            if (node.ipmi.isSensorExisting(NodeCapabilityType.MONITORING_SENSOR, configList))
            {
                nodeCaps.addCapability(NodeCapabilityType.MONITORING_SENSOR);
            }

            if (node.ipmi.initTempHealthMonitor())
            {
                nodeCaps
                .addCapability(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR);
            }
            
            if (node.ipmi.initFanFailureMonitor())
            {
                nodeCaps
                .addCapability(NodeCapabilityType.FAN_SPEED_MONITORING);
            }
            
            if(node.ipmi.initComponentHealthMonitor(node.getModel())) {
            	nodeCaps.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
            }
            
        } catch(Exception e) {
            PluginLogger.trace("Detect sensor failed with exception: " + e.getMessage());
        }

        // The phase is set before the call because the reply comes back through handleEvent, which
        // switches on it.
        phase = GetCapabilitiesPhase.GetIpmiCaps;
        node.ipmi.getNodeCapabilities(this);

        return 0;
    }

    /**
     * @method handleEvent
     * @param result, phase result message return from IPMI 2.0 module function call
     * @param e, phase exception message return from IPMI 2.0 module function call
     * triggered by IPMI 2.0 module API function call forward event notification
     * and dispatch forward notification to provided callback interface event handler
     */
    @Override
    public int handleEvent(Object result, Throwable e)
    {
        try
        {
            switch (phase)
            {
            case GetIpmiCaps:
                // An error on the capabilities query ends discovery: the caller receives null and
                // the exception, and no power measurement is made.
                if (e != null)
                {
                    PluginLogger.error("[" + node.bmcAddress + "], get IPMI capabilities exception: " + e.toString());
                    externalEventHandler.handleEvent(null, e);
                    break;
                }
                // The phase is advanced before getMeasurement so that the measurement reply is
                // handled in the GetPower case.
                phase = GetCapabilitiesPhase.GetPower;
                
                if (((NodeCapabilities) result).isCapabilitySupported(NodeCapabilityType.OUTLET_THERMAL)) {
                    nodeCaps.addCapability(NodeCapabilityType.OUTLET_THERMAL);
                }
                
                if (((NodeCapabilities) result).isCapabilitySupported(NodeCapabilityType.AIRFLOW)) {
                    nodeCaps.addCapability(NodeCapabilityType.AIRFLOW);
                }
                
                // The measurement result serves only as a probe: a reply without an exception adds
                // INSTANT_POWER.
                node.ipmi.getMeasurement(NodeCapabilityType.INSTANT_POWER, this);
                 
                break;
            case GetPower:
                if (e == null) {
                    nodeCaps.addCapability(NodeCapabilityType.INSTANT_POWER);
                }else if (e instanceof PluginCommunicationException) {
                    PluginLogger.error("[" + node.bmcAddress + "], get IPMI power capability exception: " + e.toString());
                    externalEventHandler.handleEvent(null, e);
                    break;
                }
                
                if (node.ipmi.isSensorExisting(NodeCapabilityType.THERMAL)) {
                    nodeCaps.addCapability(NodeCapabilityType.THERMAL);
                }

                // node.nodeCaps receives the set at this point, before the CPU utilization and
                // disk IO removal and before the inband additions below.
                node.nodeCaps.addCapabilities(nodeCaps);
                // remove node CPU utilization and disk IO capabilities
                nodeCaps.removeCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
                nodeCaps.removeCapability(NodeCapabilityType.MONITORING_NODE_DISK_IO);
                
                // when all InBand interface settings are present, add inband capabilities
                if (   node.inbandAddress.length() > 0
                    && node.inbandUser.length() > 0
                    && node.inbandPassword.length() > 0
                    && node.inbandOsType.length() > 0
                   )
                {
                    // Inband capabilities are added only when the address, user, password and OS
                    // type are all non-empty.
                    nodeCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
                }

                externalEventHandler.handleEvent(nodeCaps, null);
                break;
            default:
                break;
            }
        } catch (Exception ee)
        {
            // Exceptions thrown in either phase, such as a failed cast of result, reach the caller
            // with a null result.
            PluginLogger.error("[" + node.bmcAddress + "], get IPMI capabilities exception: " + ee.toString());
            externalEventHandler.handleEvent(null, ee);
        }
        return 0;
    }

}
