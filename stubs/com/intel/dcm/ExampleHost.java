package com.intel.dcm;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.PluginNode;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the management server, its part that runs the plug-in and no more: starts the OSGi
 * framework with the server's packages exported, installs and starts the plug-in bundle, creates a node
 * from the command line (BMC address, user, password, then optionally in-band address, user, password,
 * OS type), asks it for system info, IMM/ILOM info and capabilities, prints each reply, and stops.
 */
public class ExampleHost
{
    private static final String HOST_PACKAGES = "com.intel.dcm.core,com.intel.dcm.intf.plugin,"
            + "com.intel.dcm.intf.plugin.helpers,com.intel.dcm.intf.plugin.helpers.pluginexceptions,"
            + "ni.ipmilib,ni.ipmilib.utils,ni.idraclib,com.jcraft.jsch";

    /**
     * @method launch
     * @param bundleJar the plug-in bundle
     * starts the framework and the plug-in bundle in it
     */
    public static Framework launch(String bundleJar) throws Exception
    {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
        config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new Felix(config);
        framework.start();
        framework.getBundleContext().installBundle(new File(bundleJar).toURI().toString()).start();
        return framework;
    }

    private static NodeCommEventHandler printer(String call)
    {
        return (result, e) ->
        {
            System.out.println(call + (e == null ? ": " + result : " failed: " + e));
            return 0;
        };
    }

    /**
     * @method createNode
     * @param settings BMC address, user, password, then optionally in-band address, user, password, OS type
     * creates a node through the plug-in's PluginMgmt service, a missing setting given as ""
     */
    public static PluginNode createNode(Framework framework, String... settings) throws PluginCommunicationException
    {
        String[] s = Arrays.copyOf(settings, 7);
        Arrays.setAll(s, i -> s[i] == null ? "" : s[i]);
        BundleContext context = framework.getBundleContext();
        PluginMgmt mgmt = context.getService(context.getServiceReference(PluginMgmt.class));
        return mgmt.createNode(s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
    }

    public static void main(String[] args) throws Exception
    {
        Framework framework = launch("target/solsato.jar");
        try
        {
            PluginNode node = createNode(framework, args);
            node.getNodeSysInfo(printer("system info"));
            node.getNodeSysInfoBh(printer("IMM/ILOM info"));
            node.getNodeCapabilities(printer("capabilities"), new NodeCapabilities());
        }
        catch (PluginCommunicationException e)
        {
            System.out.println("node not created: " + e.getMessage());
        }
        framework.stop();
        framework.waitForStop(0);
    }
}
