package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * @class Ipmi20HandleBase base of the IPMI 2.0 handlers, called back by the IPMI 2.0 module
 *
 */
public abstract class Ipmi20HandleBase implements NodeCommEventHandler
{
    protected NodeCommEventHandler externalEventHandler;
    protected SolsaToImpl node;

    /**
     * @constructor Ipmi20HandleBase
     * @param nceh callback interface use to return the handler's results
     * @param node ipmi 2.0 plugin instance
     */
    public Ipmi20HandleBase(NodeCommEventHandler nceh, SolsaToImpl node)
    {
        this.externalEventHandler = nceh;
        this.node = node;
    }

    /**
     * @method start
     * start the handler's request chain
     */
    public abstract int start();
}
