package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

/**
 * Stand-in for the management server's plug-in service: the host creates its nodes through it.
 */
public interface PluginMgmt
{
    /**
     * @method createNode
     * @param bmcAddress, bmcUser, bmcPassword the node's BMC
     * @param inbandAddress, inbandUser, inbandPassword, inbandOsType the node's operating system, "" when not given
     */
    PluginNode createNode(String bmcAddress, String bmcUser, String bmcPassword, String inbandAddress,
            String inbandUser, String inbandPassword, String inbandOsType) throws PluginCommunicationException;
}
