package solsato;

/**
 * @enum GetNodeSysInfoPhase IPMI20 get node system info phase definition
 *
 */
enum GetNodeSysInfoPhase
{
    /**
     * Handlers chain these phases in their own order, not in declaration order.
     */
    GET_MAC_ADDRESS,
    GET_DEVICE_MODEL,
    GET_SYSTEM_GUID,
    GET_PRODUCT_SERIAL,
    GET_USER_DEFINED_TAG,
    GET_MNG_CONSOLE_URL,
    GET_IMC_INFO,
    GET_FRU_DATA

}
