/*
 * Marks the no-deals case for the empty-state view.
 */
package co.syvelix.view.shop.deals.page

class DealsNoContentException : Exception()
