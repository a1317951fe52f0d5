package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

/**
 * @class InbandCommand the node's in-band (operating system) side
 *
 */
class InbandCommand
{
    /**
     * @method getNodeCapabilities
     * capabilities read through the node's operating system: CPU utilization and disk IO
     */
    NodeCapabilities getNodeCapabilities()
    {
        NodeCapabilities caps = new NodeCapabilities();
        caps.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
        caps.addCapability(NodeCapabilityType.MONITORING_NODE_DISK_IO);
        return caps;
    }
}
