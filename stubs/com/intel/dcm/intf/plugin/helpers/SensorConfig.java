package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management server's sensor configuration: the capability a sensor serves.
 */
public class SensorConfig
{
    public final NodeCapabilityType capability;

    public SensorConfig(NodeCapabilityType capability)
    {
        this.capability = capability;
    }
}
