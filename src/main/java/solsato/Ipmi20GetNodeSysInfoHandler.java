/*
 * Collects a node's system information as a chain of asynchronous IPMI requests, each answered
 * through handleEvent. handleEvent reads the shared phase field to decide how to interpret a
 * result and which request to send next. The usual order is MAC address, device model, management
 * console URL (fetched block by block through a set selector), IMC info, system GUID, asset tag,
 * product serial and base-board FRU data. Models containing "IBM" or "ILOM" jump from the device
 * model straight to the GUID. The NodeSysInfo built along the way goes to externalEventHandler
 * when the chain ends, or null with the exception on a failure that cannot be skipped.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.FruData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.Vendor;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.UnsupportedEncodingException;

import ni.idraclib.IdracCommandExecutor;
import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.ipmilib.utils.IpmiSdr;

/**
 * @class Ipmi20GetNodeSysInfoHandler ipmi 2.0 get node hardware information handler
 *
 */
public class Ipmi20GetNodeSysInfoHandler extends Ipmi20HandleBase
{
    /**
     * Filled in step by step across callbacks. A new instance is created on every start, so values
     * from an earlier run are not carried over.
     */
    protected NodeSysInfo nodeSysInfo;
    /**
     * Names the request currently outstanding. Each branch sets it before issuing the next call so
     * that the reply is routed to the matching case.
     */
    protected GetNodeSysInfoPhase phase;
    /**
     * Block number of the console URL being requested. Block 0 carries the encoding and total
     * length; later blocks carry only URL bytes.
     */
    byte setSelector = 0;
    IdracCommandExecutor idracCommand;
    /**
     * Count of URL bytes copied so far into urlByte, which is sized to urlLength from block 0.
     * Copying stops once this count reaches urlLength.
     */
    int urlByteIndex = 0;
    byte[] urlByte = null;
    int urlLength = 0;

    /**
     * @constructor Ipmi20GetNodeSysInfoHandler
     * @param nceh callback interface use to return get node system info forward results
     * @param node ipmi 2.0 plugin instance
     */
    public Ipmi20GetNodeSysInfoHandler(NodeCommEventHandler nceh, SolsaToImpl node)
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
        nodeSysInfo.nodeDesc = "IPMI 2.0 Server";
        nodeSysInfo.deviceModel = "IPMI";
        nodeSysInfo.deviceType = "Server";
        byte[] firmwareVersion = node.ipmi.getFirmwareVersion();
        // Formats the major and minor bytes as major.minor with a two-digit minor; for example,
        // bytes 2 and 5 give "2.05".
        nodeSysInfo.nodeFirmwareVer = firmwareVersion[0] + "." + String.format("%02d", firmwareVersion[1]);
        // The chain begins with the MAC address; every later step is started from handleEvent.
        phase = GetNodeSysInfoPhase.GET_MAC_ADDRESS;
        node.ipmi.getMacAddress(this);       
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
        if (e != null)
        {
            // A failed MAC lookup does not end the chain: the MAC field stays unset and the chain
            // moves on to the device model.
            if (phase == GetNodeSysInfoPhase.GET_MAC_ADDRESS)
            {
                phase = GetNodeSysInfoPhase.GET_DEVICE_MODEL;
                node.ipmi.getDeviceModel(this);
                return 0;
            }
            // On MNG console URL or IMC INFO failure, continue with the system GUID.
            if (phase == GetNodeSysInfoPhase.GET_MNG_CONSOLE_URL || phase == GetNodeSysInfoPhase.GET_IMC_INFO)
            {
                PluginLogger.error(e.getMessage());
                phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
                node.ipmi.getSystemGuid(this);
                return 0;
            }
            // A failure in any other phase ends the chain with a null result and the exception.
            PluginLogger.error(phase.toString() + " failed with exception: " + e.getMessage());
            externalEventHandler.handleEvent(null, e);
            return 0;
        }

        try
        {
            switch (phase)
            {
            case GET_MAC_ADDRESS:
                this.nodeSysInfo.nodeMacAddress = (String) result; // MAC address command succeeded
                phase = GetNodeSysInfoPhase.GET_DEVICE_MODEL;
                node.ipmi.getDeviceModel(this);
                break;
            case GET_DEVICE_MODEL:
                // Node Device Model.
                String model = (String) result;
                // A null or empty model leaves deviceModel as "IPMI" and the vendor unset, but the
                // console URL step still runs.
                if(model != null && model.length() > 0)
                {
                    // For example, model "ABC" gives "IPMI ABC". setModel stores it so that later
                    // node.getModel() calls, such as the capabilities handler's sensor and model
                    // checks, see it.
                    this.nodeSysInfo.deviceModel += " " + model;
                    node.setModel(model);
                    if(model.contains("IBM") || model.contains("ILOM")) 
                    {
                        // These models skip the console URL, IMC info and model-based vendor
                        // steps.
                        phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
                        node.ipmi.getSystemGuid(this);
                        break;
                    }
                    else if(model.equalsIgnoreCase("GIGABYTE - CNBH08-00"))
                    {
                        // This exact model match marks the device as an enclosure rather than a
                        // server.
                        this.nodeSysInfo.deviceType = "Enclosure";
                    }
                    this.nodeSysInfo.vendor = Vendor.getVendorForModelName(model);
                }

                // Both counters are reset so that a new URL read starts at selector 0 with nothing
                // copied.
                setSelector = 0;
                urlByteIndex = 0;
                phase = GetNodeSysInfoPhase.GET_MNG_CONSOLE_URL;
                // One executor serves both the URL block requests and the IMC info request that
                // follows them.
                idracCommand = new IdracCommandExecutor(node.ipmi, null);
                idracCommand.getMngConsoleURL(setSelector, this);
                break;
            case GET_MNG_CONSOLE_URL:
                byte[] data = ((IpmiPayloadResponse) result).getAddData();
                // data[1] echoes the reply's set selector. A mismatch abandons the URL and
                // continues with the GUID.
                if (setSelector != data[1])
                {
                    // The response belongs to a different set selector.
                    PluginLogger.error("[" + node.bmcAddress + "],the set selector is not expected, expected set selector:" + setSelector + ", gotten set selector:" + data[1]);
                    phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
                    node.ipmi.getSystemGuid(this);
                    break;
                }
                if (setSelector == 0)
                {
                    // Only encoding 0 in the low four bits of data[2] is accepted, and the bytes
                    // are later decoded as US-ASCII.
                    byte encoding = (byte) (data[2]&0x0f);
                    if (encoding != 0)
                    {
                        // not 7bit ASCII.
                        PluginLogger.error("[" + node.bmcAddress + "], current encoding is not supported: " + encoding);
                        phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
                        node.ipmi.getSystemGuid(this);
                        break;
                    }
                    // Masking with 0xff reads the length byte as 0 to 255 rather than as a
                    // negative signed byte.
                    urlLength = data[3] & 0xff;
                    urlByte = new byte[urlLength];
                    // Block 0's URL bytes start at data[4], and the copy stops at the end of the
                    // response or at urlLength. Example: urlLength 40 and a 20-byte response copy
                    // 16 bytes.
                    while(urlByteIndex < data.length -4 && urlByteIndex < urlLength)
                    {
                        urlByte[urlByteIndex] = data[urlByteIndex+4];
                        urlByteIndex ++;
                    }
                }
                else
                {
                    // Later blocks carry URL bytes from data[2]. Continuing the example, an
                    // 18-byte response adds 16 bytes for a total of 32, so a third block is
                    // requested for the last 8.
                    for(int i = 2;i < data.length && urlByteIndex < urlLength;i ++)
                    {
                        urlByte[urlByteIndex] = data[i];
                        urlByteIndex ++;
                    }
                }

                // Fewer bytes than urlLength so far means another block is needed under the next
                // set selector.
                if(urlByteIndex < urlLength)
                {
                    setSelector++;
                    // If the next block request is rejected, the partial URL is dropped and the
                    // GUID step follows.
                    try
                    {
                        idracCommand.getMngConsoleURL(setSelector, this);
                    } 
                    catch (PluginIllegalArgumentException e1)
                    {
                        PluginLogger.error("[" + node.bmcAddress + "], excetion: " + e1.toString());
                        phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
                        node.ipmi.getSystemGuid(this);
                    }
                    break;
                }

                // A zero length skips building the string and leaves mngConsoleURL unset; the IMC
                // info query follows either way.
                if (urlLength > 0)
                {
                    //Convert the URL bytes to an ASCII string.
                    try
                    {
                        this.nodeSysInfo.mngConsoleURL = new String(urlByte, 0, urlLength, "US-ASCII");
                    } 
                    catch (UnsupportedEncodingException e1)
                    {
                        PluginLogger.error("[" + node.bmcAddress + "], excetion: " + e1.toString());
                    }
                }                  
                phase = GetNodeSysInfoPhase.GET_IMC_INFO; 
                idracCommand.getImcInfo(this);
                break;
            case GET_IMC_INFO:
                data = ((IpmiPayloadResponse) result).getAddData();
                // Only an 11-byte reply is accepted, because byte 10 is read as the type code.
                if(data.length != 11)
                {
                    PluginLogger.error("[" + node.bmcAddress + "], get IMC INFO: Invalid response message length " + data.length);
                    phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID; 
                    node.ipmi.getSystemGuid(this);
                    break;
                }
                // Byte 10 is grouped into firmware type names by the table below; any unlisted
                // value gets the generic name.
                switch(data[10])
                {
                case 0x0A:
                case 0x0B:
                    this.nodeSysInfo.mngFirmwareType = "iDRAC6";
                    break;
                case 0x10:
                case 0x11:
                    this.nodeSysInfo.mngFirmwareType = "iDRAC7";
                    break;
                case 0x20:
                case 0x21:
                case 0x22:
                    this.nodeSysInfo.mngFirmwareType = "iDRAC8";
                    break;
                case 0x30:
                case 0x31:
                case 0x32:
                case 0x40:
                case 0x41:
                case 0x42:
                    this.nodeSysInfo.mngFirmwareType = "iDRAC9";
                    break;
                default:
                    this.nodeSysInfo.mngFirmwareType = "iDRAC";
                    break;
                }
                phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID; 
                node.ipmi.getSystemGuid(this);
                break;
            case GET_SYSTEM_GUID:
                String systemGuid = (String) result;
                // A null or empty GUID leaves systemGuid as it was.
                if (systemGuid != null && systemGuid.length() > 0)
                {
                    this.nodeSysInfo.systemGuid = systemGuid;
                }

                // When Ipmi20Config.guidAsPlatformId is set, the GUID becomes the platform ID;
                // otherwise the MAC address is used.
                if (Ipmi20Config.guidAsPlatformId)
                {
                    this.nodeSysInfo.nodePlatformId = this.nodeSysInfo.systemGuid;
                }
                else
                {
                    this.nodeSysInfo.nodePlatformId = this.nodeSysInfo.nodeMacAddress;
                }

                phase = GetNodeSysInfoPhase.GET_USER_DEFINED_TAG;
                node.ipmi.getFruProductAssetTag(this);
                break;
            case GET_USER_DEFINED_TAG:
                // The FRU product asset tag goes into userDefinedTag, while the product serial
                // from the next step goes into assetTag.
                this.nodeSysInfo.userDefinedTag = (String) result;
                phase = GetNodeSysInfoPhase.GET_PRODUCT_SERIAL;
                // Get Node Product Serial.
                node.ipmi.getProductSerialNumber(this);
                break;
            case GET_PRODUCT_SERIAL:
                this.nodeSysInfo.assetTag = (String) result;
                // Example: GUID "G1" and serial "S9" yield "[G1][S9]". If both are empty, the
                // platform ID becomes an empty string.
                if(node.ipmi.getPrivilegeLevel() != 4 && 
                        (this.nodeSysInfo.nodePlatformId == null || this.nodeSysInfo.nodePlatformId.isEmpty())
                  )
                {
                    // Below administrator privilege without a platform ID,
                    // build the platform ID from the system GUID and the asset tag
                    this.nodeSysInfo.nodePlatformId = "";
                    if (this.nodeSysInfo.systemGuid != null && this.nodeSysInfo.systemGuid.length() > 0) {
                        this.nodeSysInfo.nodePlatformId += "[" + this.nodeSysInfo.systemGuid + "]";
                    }
                    if (this.nodeSysInfo.assetTag != null && !this.nodeSysInfo.assetTag.isEmpty()) {
                        this.nodeSysInfo.nodePlatformId += "[" + this.nodeSysInfo.assetTag + "]";
                    }
                }
                
                // 1. Get the base board FRU device ID from the sensor data record list
                Byte fruDeviceId = getBaseBoardFruDeviceId();
                // Without a base-board FRU device, the result is delivered now and the FRU step is
                // skipped.
                if (fruDeviceId != null)
                {
                    // 2. read the FRU data to determine the vendor
                    phase = GetNodeSysInfoPhase.GET_FRU_DATA;
                    node.ipmi.getFruData(fruDeviceId, this);
                }
                else
                {
                    externalEventHandler.handleEvent(this.nodeSysInfo, null);
                }
                break;
            case GET_FRU_DATA:
                FruData frudata = (FruData)result;
                // The FRU-based vendor replaces the model-based vendor only when it resolves to
                // something other than OTHERS.
                if(frudata != null && Vendor.getVendorforFru(frudata)!=Vendor.OTHERS)
                {
                    this.nodeSysInfo.vendor = Vendor.getVendorforFru(frudata);
                }
                externalEventHandler.handleEvent(this.nodeSysInfo, null);
                break;
            default:
                break;
            }
        }
        catch (Exception ee)
        {
            PluginLogger.error("Get node system info failed with exception: " + ee.getMessage());
            externalEventHandler.handleEvent(null, ee);
        }
        return 0;
    }

    /**
     * Scans the node's sensor data records for a FRU device locator whose device string is
     * "BaseBoard", ignoring case, and returns its FRU device ID. Returns null when nothing matches
     * or when the scan throws, in which case the exception is logged.
     */
    private Byte getBaseBoardFruDeviceId() {
        try {
            for(IpmiSdr sdr : node.ipmi.getSdrHashSet())
            {
                // record type 17: FRU device locator
                if(sdr.getRecordType() == 17)
                {
                    if(sdr.getDeviceString().equalsIgnoreCase("BaseBoard"))
                    {
                        return sdr.getFruDeviceId();
                    }
                }
            }
       } catch (Exception e) {
            PluginLogger.error("Get Base Board Serial Number failed with exception: " + e.getMessage());
       }
        
        
        return null;
    }
}
