package solsato;

/**
 * @enum GetCapabilitiesPhase IPMI20 get node capabilities phase definition
 *
 */
enum GetCapabilitiesPhase
{
    GetIpmiCaps,
    GetPower
}
