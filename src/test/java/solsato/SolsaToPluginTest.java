/*
 * Runs the built bundle in a framework started once, with the SSH port and the simulated BMC
 * folder passed as system properties. Before each test, the optional settings are cleared and the
 * bundle is restarted, so every test starts from the default settings. bmc writes one properties
 * file per address, and node creates a node through the plug-in's service. The callers sysInfo, bh
 * and caps read the static result right after the call. They therefore see a reply only if the
 * node calls back before the call returns; otherwise they see the previous reply.
 */
package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.dcm.ExampleHost;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.PluginNode;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.Vendor;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The plug-in's jobs as the host runs them: the built bundle in the framework, its PluginMgmt service,
 * a node on a simulated BMC, the node's calls.
 */
class SolsaToPluginTest
{
    /**
     * Shared by all tests, so a bundle stopped in one test has to be started again before the
     * next.
     */
    static Framework framework;
    /**
     * Overwritten by every callback; a call that never calls back leaves the previous values here.
     */
    static Object result;
    static Throwable error;

    @BeforeAll
    static void launch() throws Exception
    {
        // Set before launch, because the plug-in reads ipmi20.* through its bundle context, which
        // in OSGi falls back to system properties.
        System.setProperty("ipmi20.sshPort", "2222");
        System.setProperty("bmc.dir", "target/bmc");
        framework = ExampleHost.launch("target/solsato.jar");
    }

    @AfterAll
    static void stop() throws Exception
    {
        framework.stop();
        // A timeout of 0 waits until the framework has fully stopped.
        framework.waitForStop(0);
    }

    @BeforeEach
    void defaultSettings() throws Exception
    {
        // The settings live in static fields of Ipmi20Config, so clearing the properties takes
        // effect only through the restart below.
        System.clearProperty("ipmi20.userPrivilege");
        System.clearProperty("ipmi20.guidAsPlatformId");
        restart();
    }

    static Bundle plugin()
    {
        // Bundle 0 is the OSGi system bundle, and launch installs just one other bundle, the
        // plug-in.
        return framework.getBundleContext().getBundles()[1];
    }

    static void restart() throws Exception
    {
        plugin().stop();
        plugin().start();
    }

    /** Writes the simulated BMC at address: a shipped one with keys changed, a null value removing one. */
    static String bmc(String address, String shipped, String... changes) throws Exception
    {
        Properties bmc = new Properties();
        try (Reader in = new FileReader("stubs/bmc/" + shipped + ".properties"))
        {
            bmc.load(in);
        }
        for (int i = 0; i < changes.length; i += 2)
        {
            if (changes[i + 1] == null)
            {
                bmc.remove(changes[i]);
            }
            else
            {
                bmc.setProperty(changes[i], changes[i + 1]);
            }
        }
        new File("target/bmc").mkdirs();
        // The file is named by the address, so writing the same address again replaces that BMC,
        // which bhOfOlderImmFailedLoginAndOtherModels uses to change a password after the node
        // exists.
        try (Writer out = new FileWriter("target/bmc/" + address + ".properties"))
        {
            bmc.store(out, null);
        }
        // Returns the address so that the call can nest inside node(...).
        return address;
    }

    static PluginNode node(String... settings) throws Exception
    {
        // ExampleHost pads missing settings to seven and gives them as "".
        return ExampleHost.createNode(framework, settings);
    }

    /**
     * Fits NodeCommEventHandler.handleEvent, so SolsaToPluginTest::record can serve as the
     * handler.
     */
    static int record(Object reply, Throwable e)
    {
        result = reply;
        error = e;
        return 0;
    }

    static NodeSysInfo sysInfo(PluginNode node)
    {
        node.getNodeSysInfo(SolsaToPluginTest::record);
        return (NodeSysInfo) result;
    }

    static NodeSysInfo bh(PluginNode node)
    {
        // Asks for system info first, so the node has read its BMC before the IMM/ILOM call.
        sysInfo(node);
        node.getNodeSysInfoBh(SolsaToPluginTest::record);
        return (NodeSysInfo) result;
    }

    static NodeCapabilities caps(PluginNode node)
    {
        // A new set each time, so no capability carries over from an earlier call.
        node.getNodeCapabilities(SolsaToPluginTest::record, new NodeCapabilities());
        return (NodeCapabilities) result;
    }

    // plug-in start and stop

    @Test
    void startRegistersServiceAndReadsSettingsStopUnregisters() throws Exception
    {
        // With this setting the platform id is the GUID, while sysInfoOfIdrac shows that the
        // default is the MAC address.
        System.setProperty("ipmi20.guidAsPlatformId", "true");
        restart();
        NodeSysInfo info = sysInfo(node(bmc("127.0.0.2", "127.0.0.2"), "root", "calvin"));
        assertEquals("4c4c4544-0039-3010-8052-b4c04f4b3232", info.nodePlatformId);
        // Stopping unregisters the PluginMgmt service, and starting registers it again.
        plugin().stop();
        assertNull(framework.getBundleContext().getServiceReference(PluginMgmt.class));
        plugin().start();
        assertNotNull(framework.getBundleContext().getServiceReference(PluginMgmt.class));
    }

    // node system information

    @Test
    void sysInfoOfIdrac() throws Exception
    {
        NodeSysInfo info = sysInfo(node(bmc("127.0.0.2", "127.0.0.2"), "root", "calvin"));
        assertEquals("2.05", info.nodeFirmwareVer);
        assertEquals("18:66:da:4e:02:10", info.nodeMacAddress);
        assertEquals("IPMI PowerEdge R740", info.deviceModel);
        assertEquals(Vendor.DELL, info.vendor);
        assertEquals("https://idrac-9r2kb22.lab.local:443/restgui/start.html", info.mngConsoleURL);
        assertEquals("iDRAC9", info.mngFirmwareType);
        assertEquals("4c4c4544-0039-3010-8052-b4c04f4b3232", info.systemGuid);
        assertEquals("18:66:da:4e:02:10", info.nodePlatformId);
        assertEquals("RACK12-U07", info.userDefinedTag);
        assertEquals("9R2KB22", info.assetTag);
        // The URL is 36 characters of host and port plus 100, 136 in all, and it must come back
        // whole.
        String url = "https://idrac-9r2kb22.lab.local:443/" + "x".repeat(100);
        assertEquals(url, sysInfo(node(bmc("127.0.1.15", "127.0.0.2", "url", url), "root", "calvin")).mngConsoleURL);
    }

    @Test
    void sysInfoGoesOnWithoutMacAndFallsBackToGuidAndSerialBelowAdministrator() throws Exception
    {
        // Without a MAC address, an administrator's node has no platform id, since the default id
        // is the MAC. A user below administrator gets "[guid][serial]" instead.
        String address = bmc("127.0.1.1", "127.0.0.2", "mac", null);
        NodeSysInfo info = sysInfo(node(address, "root", "calvin"));
        assertNull(info.nodeMacAddress);
        assertEquals("IPMI PowerEdge R740", info.deviceModel);
        assertNull(info.nodePlatformId);
        info = sysInfo(node(address, "monitor", "watch"));
        assertEquals("[4c4c4544-0039-3010-8052-b4c04f4b3232][9R2KB22]", info.nodePlatformId);
    }

    @Test
    void sysInfoDropsBadConsoleUrlAndImcReplies() throws Exception
    {
        // Each changed reply clears only the fields built from it: the GUID and asset tag stay,
        // and a changed imc reply keeps the URL but drops the firmware type.
        NodeSysInfo info = sysInfo(node(bmc("127.0.1.2", "127.0.0.2", "url.selector", "1"), "root", "calvin"));
        assertNull(info.mngConsoleURL);
        assertNull(info.mngFirmwareType);
        assertEquals("4c4c4544-0039-3010-8052-b4c04f4b3232", info.systemGuid);
        info = sysInfo(node(bmc("127.0.1.3", "127.0.0.2", "url.encoding", "1"), "root", "calvin"));
        assertNull(info.mngConsoleURL);
        assertEquals("9R2KB22", info.assetTag);
        info = sysInfo(node(bmc("127.0.1.4", "127.0.0.2", "imc", "01 40"), "root", "calvin"));
        assertEquals("https://idrac-9r2kb22.lab.local:443/restgui/start.html", info.mngConsoleURL);
        assertNull(info.mngFirmwareType);
    }

    @Test
    void sysInfoVendorFromModelUnlessBaseBoardFruNamesOne() throws Exception
    {
        // A FRU manufacturer naming no known vendor leaves the vendor to the model, while one
        // naming Oracle wins over the model.
        assertEquals(Vendor.DELL, sysInfo(node(bmc("127.0.1.5", "127.0.0.2", "fru.0", "BaseBoard,Acme"), "root", "calvin")).vendor);
        assertEquals(Vendor.ORACLE, sysInfo(node(bmc("127.0.1.6", "127.0.0.2", "fru.0", "BaseBoard,Oracle"), "root", "calvin")).vendor);
        assertEquals(Vendor.DELL, sysInfo(node(bmc("127.0.1.7", "127.0.0.2", "model", "R740"), "root", "calvin")).vendor);
    }

    // node capabilities

    @Test
    void capabilitiesOfIdrac() throws Exception
    {
        NodeCapabilities caps = caps(node(bmc("127.0.0.2", "127.0.0.2"), "root", "calvin"));
        // The stub set is an EnumSet, whose toString lists capabilities in NodeCapabilityType
        // declaration order, so this also checks that order.
        assertEquals("[POWER_ON, SOFT_POWER_OFF, HARD_POWER_OFF, INSTANT_POWER, THERMAL, OUTLET_THERMAL, AIRFLOW, "
                + "MONITORING_SYSTEM_ON_STATUS, MONITORING_SENSOR, MONITORING_TEMP_HEALTH_SENSOR, FAN_SPEED_MONITORING, "
                + "MONITORING_HEALTH_CAPABILITY]", caps.toString());
    }

    @Test
    void powerControlOnlyForAdministratorWithoutUserPrivilegeSetting() throws Exception
    {
        String address = bmc("127.0.0.2", "127.0.0.2");
        assertFalse(caps(node(address, "monitor", "watch")).isCapabilitySupported(NodeCapabilityType.POWER_ON));
        System.setProperty("ipmi20.userPrivilege", "true");
        restart();
        assertFalse(caps(node(address, "root", "calvin")).isCapabilitySupported(NodeCapabilityType.HARD_POWER_OFF));
    }

    @Test
    void instantPowerFromReadingOrPlatformAndCommunicationErrorEndsIt() throws Exception
    {
        // Without a power reading there is no INSTANT_POWER, unless system info was read first on
        // a model naming SL6500. A power reply of "no response" gives no capabilities and a
        // PluginCommunicationException.
        assertFalse(caps(node(bmc("127.0.1.8", "127.0.0.2", "power", null), "root", "calvin"))
                .isCapabilitySupported(NodeCapabilityType.INSTANT_POWER));
        PluginNode node = node(bmc("127.0.1.9", "127.0.0.2", "power", null, "model", "HP ProLiant SL6500"), "root", "calvin");
        sysInfo(node);
        assertTrue(caps(node).isCapabilitySupported(NodeCapabilityType.INSTANT_POWER));
        assertNull(caps(node(bmc("127.0.1.10", "127.0.0.2", "power", "no response"), "root", "calvin")));
        assertTrue(error instanceof PluginCommunicationException);
    }

    @Test
    void inbandCapabilitiesOnlyWithAllFourSettings() throws Exception
    {
        String address = bmc("127.0.0.2", "127.0.0.2");
        NodeCapabilities caps = caps(node(address, "root", "calvin", "10.1.0.5", "admin", "pw", "linux"));
        assertTrue(caps.isCapabilitySupported(NodeCapabilityType.MONITORING_NODE_CPU_UTIL));
        assertTrue(caps.isCapabilitySupported(NodeCapabilityType.MONITORING_NODE_DISK_IO));
        // The OS type is missing and so given as "", which leaves out both in-band capabilities.
        caps = caps(node(address, "root", "calvin", "10.1.0.5", "admin", "pw"));
        assertFalse(caps.isCapabilitySupported(NodeCapabilityType.MONITORING_NODE_CPU_UTIL));
    }

    // IMM / ILOM management info over SSH

    @Test
    void bhOfImm2() throws Exception
    {
        NodeSysInfo info = bh(node(bmc("127.0.0.3", "127.0.0.3"), "USERID", "PASSW0RD"));
        assertEquals("IMM2", info.mngFirmwareType);
        assertEquals("https://127.0.0.3:443", info.mngConsoleURL);
    }

    @Test
    void bhReadsIlomAndFallsBackToHttp() throws Exception
    {
        NodeSysInfo info = bh(node(bmc("127.0.0.4", "127.0.0.4"), "root", "changeme"));
        assertEquals("ILOM", info.mngFirmwareType);
        assertEquals("https://127.0.0.4:443", info.mngConsoleURL);
        // value splits "servicestate = disabled" on spaces and "=", which gives "disabled", so the
        // port is read from the http service instead.
        String https = "/SP/services/https\nport = 443\nservicestate = disabled";
        info = bh(node(bmc("127.0.1.11", "127.0.0.4", "cli.show /SP/services/https", https), "root", "changeme"));
        assertEquals("http://127.0.1.11:80", info.mngConsoleURL);
        // value strips the leading "-" and finds no https line, so the port is 8080 over http.
        info = bh(node(bmc("127.0.1.12", "127.0.0.3", "cli.ports", "-http 8080\n-ssh 22"), "USERID", "PASSW0RD"));
        assertEquals("http://127.0.1.12:8080", info.mngConsoleURL);
    }

    @Test
    void bhOfOlderImmFailedLoginAndOtherModels() throws Exception
    {
        // "Type" does not start with IMM, but the next line does, which gives "IMM"; this older
        // firmware gets no console URL.
        NodeSysInfo info = bh(node(bmc("127.0.1.13", "127.0.0.3", "cli.vpd imm", "Type Version\nIMM 1.42"), "USERID", "PASSW0RD"));
        assertEquals("IMM", info.mngFirmwareType);
        assertNull(info.mngConsoleURL);
        PluginNode node = node(bmc("127.0.1.14", "127.0.0.3"), "USERID", "PASSW0RD");
        // The password changes after the node is created, so the node logs in with the old
        // password. Its reply carries neither info nor an error.
        bmc("127.0.1.14", "127.0.0.3", "user.USERID", "changed 4");
        assertNull(bh(node));
        assertNull(error);
        assertNull(bh(node(bmc("127.0.0.2", "127.0.0.2"), "root", "calvin")));
    }
}
