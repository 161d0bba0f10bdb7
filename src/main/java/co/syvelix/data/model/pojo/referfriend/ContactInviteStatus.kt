package co.syvelix.data.model.pojo.referfriend

/**
 * Invite state of a contact; [weight] gives each state a relative priority.
 */
enum class ContactInviteStatus(val weight: Int) {
    CAN_INVITE(1),
    INVITED(5),
    JOINED(4),
    CREDITED(3),
    RE_INVITE(2),
    /**
     * These two share weight 6, so weight alone cannot tell them apart.
     */
    ALREADY_INVITED(6),
    ALREADY_ZIP_USER(6),
    /**
     * UNKNOWN takes the largest possible Int weight.
     */
    UNKNOWN(Int.MAX_VALUE)
}
