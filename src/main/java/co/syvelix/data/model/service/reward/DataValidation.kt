package co.syvelix.data.model.service.reward

/**
 * Lets a model report whether its own contents are usable.
 */
interface DataValidation {

    /**
     * Check if the data is valid.
     */
    fun isValidData(): Boolean
}
