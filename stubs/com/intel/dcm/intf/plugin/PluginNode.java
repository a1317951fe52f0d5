package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Stand-in for the management server's node interface: each call replies through the handler.
 */
public interface PluginNode
{
    int getNodeSysInfo(NodeCommEventHandler handler);

    /** IBM IMM / Oracle ILOM management info, read over SSH. */
    int getNodeSysInfoBh(NodeCommEventHandler handler);

    int getNodeCapabilities(NodeCommEventHandler handler, NodeCapabilities nodeCaps);
}
