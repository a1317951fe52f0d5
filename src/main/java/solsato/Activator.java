/*
 * OSGi bundle entry point. start registers the plug-in's management singleton under the PluginMgmt
 * service name and then loads the IPMI configuration. stop clears the static context and withdraws
 * that registration.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * @class Activator Plugin instance open/close
 *
 */
public class Activator implements BundleActivator
{

    /**
     * Static so that getContext() can hand the bundle context to package code; it is null before
     * start and after stop.
     */
    private static BundleContext context;
    private ServiceRegistration reg;

    static BundleContext getContext()
    {
        return context;
    }

    /**
     * plugin start
     * @param bundleContext
     * @throws Exception
     */
    public void start(BundleContext bundleContext) throws Exception
    {
        context = bundleContext;
        reg = context.registerService(PluginMgmt.class.getName(), SolsaToMgmt.getInstance(), null);
        // The configuration is read only after the service has been registered, so the service is
        // published before the Ipmi20Config values are loaded.
        Ipmi20Config.readConfig();
        PluginLogger.info("IPMI 2.0 plug-in launched...!");
    }

    /**
     * plugin stop
     * @param bundleContext
     * @throws Exception
     */
    public void stop(BundleContext bundleContext) throws Exception
    {
        PluginLogger.info("IPMI 2.0 plug-in stopped...!");
        Activator.context = null;
        reg.unregister();
    }

}
