/*
 * An IPMI 2.0 node: it keeps the BMC and in-band settings it was created with and opens an IPMI
 * connection to the BMC as soon as it is built. Each PluginNode call builds a new handler around
 * this node and returns that handler's start result. Because a handler is created per call, a call
 * sees the state of an earlier one only through this node's fields, such as the model, which is
 * read back through getType.
 */
package solsato;

import com.intel.dcm.intf.plugin.PluginNode;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import ni.ipmilib.IpmiCommandExecutor;

/**
 * @class SolsaToImpl IPMI 2.0 node, holds the node's settings and its IPMI connection to the BMC
 *
 */
public class SolsaToImpl implements PluginNode
{
    /**
     * Created once in the constructor and shared by every handler built from this node.
     */
    IpmiCommandExecutor ipmi;
    String bmcAddress;
    String bmcUser;
    String bmcPassword;
    String inbandAddress;
    String inbandUser;
    String inbandPassword;
    String inbandOsType;
    InbandCommand inbandCommand = new InbandCommand();
    /**
     * A field of its own, apart from the set that the host passes to getNodeCapabilities.
     */
    NodeCapabilities nodeCaps = new NodeCapabilities();
    private String model;

    /**
     * @constructor SolsaToImpl opens the IPMI connection to the node's BMC
     */
    SolsaToImpl(String bmcAddress, String bmcUser, String bmcPassword, String inbandAddress, String inbandUser,
            String inbandPassword, String inbandOsType) throws PluginCommunicationException
    {
        this.bmcAddress = bmcAddress;
        this.bmcUser = bmcUser;
        this.bmcPassword = bmcPassword;
        this.inbandAddress = inbandAddress;
        this.inbandUser = inbandUser;
        this.inbandPassword = inbandPassword;
        this.inbandOsType = inbandOsType;
        // Only this call can throw the checked PluginCommunicationException that the constructor
        // declares, since the assignments above cannot.
        ipmi = new IpmiCommandExecutor(bmcAddress, bmcUser, bmcPassword);
    }

    String getModel()
    {
        return model;
    }

    void setModel(String model)
    {
        this.model = model;
    }

    /**
     * @method getType
     * platform type named by the node's model
     */
    IpmiPlatformType getType()
    {
        // A null model gives OTHERS; for example, "HP ProLiant SL6500" fails the SL6000 test and
        // gives HP_SL_6500.
        if (model != null && model.contains("SL6000"))
        {
            return IpmiPlatformType.HP_SL_6000;
        }
        if (model != null && model.contains("SL6500"))
        {
            return IpmiPlatformType.HP_SL_6500;
        }
        return IpmiPlatformType.OTHERS;
    }

    @Override
    public int getNodeSysInfo(NodeCommEventHandler handler)
    {
        return new Ipmi20GetNodeSysInfoHandler(handler, this).start();
    }

    @Override
    public int getNodeSysInfoBh(NodeCommEventHandler handler)
    {
        return new Ipmi20GetNodeSysInfoBhHandler(handler, this).start();
    }

    @Override
    public int getNodeCapabilities(NodeCommEventHandler handler, NodeCapabilities nodeCaps)
    {
        // The host's nodeCaps argument goes to the handler, not into the nodeCaps field.
        return new Ipmi20GetNodeCapabilitiesHandler(handler, this, nodeCaps).start();
    }
}
