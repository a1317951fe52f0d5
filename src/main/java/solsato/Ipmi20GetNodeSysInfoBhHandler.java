package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;

import ni.idraclib.IdracCommandExecutor;

/**
 * For IBM IMM and Oracle ILOM BMCs, reads the management firmware type and console URL over SSH.
 * Other models get an immediate empty reply.
 */
public class Ipmi20GetNodeSysInfoBhHandler extends Ipmi20HandleBase
{
    protected NodeSysInfo nodeSysInfo;
    protected GetNodeSysInfoBhPhase phase;
    byte setSelector = 0;
    IdracCommandExecutor idracCommand;
    int urlByteIndex = 0;
    byte[] urlByte = null;
    int urlLength = 0;

    /**
     * @constructor Ipmi20GetNodeSysInfoBhHandler
     * @param nceh callback interface use to return get node system info forward results
     * @param node ipmi 2.0 plugin instance
     */
    public Ipmi20GetNodeSysInfoBhHandler(NodeCommEventHandler nceh, SolsaToImpl node)
    {
        super(nceh, node);
    }

    /**
     * @method start
     * start get node sysinfo
     */
    @Override
    public int start()
    {
        nodeSysInfo = new NodeSysInfo();
        String model = node.getModel();
        // IBM is tested first, so a model naming both IBM and ILOM takes the IMM path. A null
        // model gets the empty reply.
        if (model != null && model.contains("IBM"))
        {
            phase = GetNodeSysInfoBhPhase.GET_IMM_VERSION;
            GenericSSHCommand immSSHCommand = new GenericSSHCommand();
            immSSHCommand.getIMMSysInfo(node.bmcAddress, node.bmcUser, node.bmcPassword, this, node);
        }
        else if (model != null && (model.contains("ILOM") || model.contains("ORACLE")))
        {
            phase = GetNodeSysInfoBhPhase.GET_ILOM_INFO;
            GenericSSHCommand iLomSSHCommand = new GenericSSHCommand();
            iLomSSHCommand.getILOMSysInfo(node.bmcAddress, node.bmcUser, node.bmcPassword, this);
        }
        else 
        {
            // A null result with no error means there is nothing extra to report, not a failure.
            externalEventHandler.handleEvent(null, null);
        }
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
        // Any error is reported as a null result with a null error. To the caller it looks the
        // same as "no extra info".
        if (e != null)
        {
            externalEventHandler.handleEvent(null, null);
            return 0;
        }
        try
        {
            switch (phase)
            {
            case GET_IMM_VERSION:
            {
                // Translate IMM info fields to the NodeSysInfo fields.
                IbmIMMSysInfo info = (IbmIMMSysInfo) result;
                this.nodeSysInfo.mngFirmwareType = info.immVersion;
                // Only IMM2 gets a console URL. Other IMM versions set just the firmware type.
                if (this.nodeSysInfo.mngFirmwareType != null && info.immVersion.equalsIgnoreCase("IMM2"))
                {
                    if (info.httpsEnabled)
                    {
                        this.nodeSysInfo.mngConsoleURL = "https://";  
                    }
                    else 
                    {
                        this.nodeSysInfo.mngConsoleURL = "http://";
                    }
                    this.nodeSysInfo.mngConsoleURL += node.bmcAddress + ":" + info.consolePort;
                }       
            }
            break;
            case GET_ILOM_INFO:
            {
                ILOMSysInfo iLomInfo = (ILOMSysInfo) result;
                this.nodeSysInfo.mngFirmwareType = "ILOM";
                // Same scheme choice as for IMM2, but every ILOM gets a URL.
                if (iLomInfo.httpsEnabled)
                {
                    this.nodeSysInfo.mngConsoleURL = "https://";  
                }
                else 
                {
                    this.nodeSysInfo.mngConsoleURL = "http://";
                }
                this.nodeSysInfo.mngConsoleURL += node.bmcAddress + ":" + iLomInfo.consolePort;
            }
            break;
            default:
            break;
            }

            // Also reached for an unknown phase, which then replies with an empty NodeSysInfo.
            externalEventHandler.handleEvent(this.nodeSysInfo, null);     
        }
        catch (Exception ee)
        {
            PluginLogger.error("Get node system info failed with exception: " + ee.getMessage());
            externalEventHandler.handleEvent(null, ee);
        }
        return 0;
    }
}
