package solsato;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.PluginNode;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

/**
 * @class SolsaToMgmt IPMI 2.0 plugin management service, creates the plugin's nodes
 *
 */
public class SolsaToMgmt implements PluginMgmt
{
    private static final SolsaToMgmt instance = new SolsaToMgmt();

    static SolsaToMgmt getInstance()
    {
        return instance;
    }

    /**
     * @method createNode
     * @param bmcAddress, bmcUser, bmcPassword the node's BMC
     * @param inbandAddress, inbandUser, inbandPassword, inbandOsType the node's operating system, "" when not given
     */
    @Override
    public PluginNode createNode(String bmcAddress, String bmcUser, String bmcPassword, String inbandAddress,
            String inbandUser, String inbandPassword, String inbandOsType) throws PluginCommunicationException
    {
        return new SolsaToImpl(bmcAddress, bmcUser, bmcPassword, inbandAddress, inbandUser, inbandPassword, inbandOsType);
    }
}
