package solsato;

/**
 * @enum GetNodeSysInfoBhPhase IPMI20 get node IMM / ILOM info phase definition
 *
 */
enum GetNodeSysInfoBhPhase
{
    GET_IMM_VERSION,
    GET_ILOM_INFO
}
