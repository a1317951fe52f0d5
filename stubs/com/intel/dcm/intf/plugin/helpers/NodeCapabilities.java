package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

/**
 * Stand-in for the management server's set of node capabilities.
 */
public class NodeCapabilities
{
    private final EnumSet<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType type)
    {
        capabilities.add(type);
    }

    public void addCapabilities(NodeCapabilities other)
    {
        capabilities.addAll(other.capabilities);
    }

    public void removeCapability(NodeCapabilityType type)
    {
        capabilities.remove(type);
    }

    public boolean isCapabilitySupported(NodeCapabilityType type)
    {
        return capabilities.contains(type);
    }

    @Override
    public String toString()
    {
        return capabilities.toString();
    }
}
