/*
 * Names the four VCN error kinds that the messaging model stamps onto its contents.
 */
package co.syvelix.data.model.pojo.vcn

enum class VCNErrorType {

    GENERAL, BUNDLED_ORDER, BLOCKED, UNSUPPORTED
}
